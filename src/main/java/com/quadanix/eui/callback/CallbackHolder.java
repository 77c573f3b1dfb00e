package com.quadanix.eui.callback;

/**
 * Holds one Callback2 until it is reset.
 */
public class CallbackHolder {

    private Callback2 callback;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Drops the held callback.
     */
    public void reset() {
        callback = null;
    }
}
