package com.quadanix.euicv.widget;

/**
 * Debug log line (see Logger).
 */
public class LogUtil {

    public static void log(String msg) {
        Logger.logDebug(msg);
    }
}
