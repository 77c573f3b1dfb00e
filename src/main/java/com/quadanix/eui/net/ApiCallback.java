package com.quadanix.eui.net;

import okhttp3.Call;

/**
 * Callbacks of HttpApi. Every method is called on the main thread.
 */
public class ApiCallback {

    public static abstract class StringCallback {
        /**
         * The body of a reply with HTTP status 2xx, as text. Hands it to parseResponse unless
         * overridden.
         */
        public void onSuccess(String response) {
            parseResponse(response);
        }

        public void parseResponse(String response) {
        }

        /**
         * No reply, or a reply with another HTTP status. The exception's message is "timeout" when
         * the call timed out.
         */
        public abstract void onFailure(Call call, Exception exception);
    }
}
