package com.quadanix.eui.callback;

/**
 * A callback handed to a CallbackHolder; it declares no methods of its own.
 */
public interface Callback2 {
}
