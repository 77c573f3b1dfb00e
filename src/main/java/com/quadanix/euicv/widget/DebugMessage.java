package com.quadanix.euicv.widget;

/**
 * Debug messages from the scanning code. It runs on the camera frame thread, so the message only
 * goes to the log and never touches the UI.
 */
public class DebugMessage {

    public static void show(String msg) {
        Logger.logDebug(msg);
    }
}
