package com.quadanix.eui.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static String tag = "";
    /**
     * All flags start false, so nothing is logged until they are enabled.
     */
    public static boolean debugEnabled;
    public static boolean infoEnabled;
    public static boolean errorEnabled;
    public static boolean verboseEnabled;

    private static String callerTag() {
        // Index 4 skips the stack-trace frames themselves, callerTag and the public log method, so
        // callerTag must be called directly from a log method. The tag reads like "Foo.bar(L:42)",
        // with tag as a prefix when it is set.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String className = caller.getClassName();
        int dotIndex = className.lastIndexOf(".");
        String result = String.format("%s.%s(L:%d)",
                className.substring(dotIndex + 1),
                caller.getMethodName(),
                caller.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            result = tag + ":" + result;
        }
        return result;
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(callerTag(), message);
        }
    }

    public static void logDebugWithThrowable(String message, Throwable throwable) {
        if (debugEnabled) {
            Log.d(callerTag(), message, throwable);
        }
    }

    public static void logError(String message) {
        if (errorEnabled) {
            Log.e(callerTag(), message);
        }
    }

    public static void logInfo(String message) {
        if (infoEnabled) {
            Log.i(callerTag(), message);
        }
    }
}
