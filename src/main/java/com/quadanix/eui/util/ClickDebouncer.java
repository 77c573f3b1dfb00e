package com.quadanix.eui.util;

public class ClickDebouncer {

    private static long lastClickTime = 0;
    private static int intervalMs = 300;

    /**
     * The time is updated even on rejected clicks, so taps 300 ms apart or less keep being
     * rejected.
     */
    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        boolean rapid = (now - lastClickTime) <= intervalMs;
        lastClickTime = now;
        return rapid;
    }
}
