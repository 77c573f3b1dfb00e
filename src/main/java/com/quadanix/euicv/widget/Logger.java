/*
 * Sends debug and error messages to android.util.Log, each gated by its own flag. The tag names
 * the calling class, method and line, with tag as a prefix when it is set.
 */
package com.quadanix.euicv.widget;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static String tag = "";
    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;

    private static String getCallerTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String fullClassName = caller.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        String s = "%s.%s(L:%d)";
        String tagPrefix = String.format(s, className, methodName, lineNumber);
        if (!TextUtils.isEmpty(tag)) {
            tagPrefix = tag + ":" + tagPrefix;
        }
        return tagPrefix;
    }

    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(getCallerTag(), msg);
        }
    }

    public static void logError(String msg) {
        if (errorEnabled) {
            Log.e(getCallerTag(), msg);
        }
    }
}
