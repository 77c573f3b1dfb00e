// Stand-in for Facebook's AccessToken (a sign-in service, not run here): a token string and the /me answer a test or run gives with it.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final JSONObject me;

    /** Stand-in only: the token and the profile fields (id, name, email, ...) that /me returns for it. */
    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me == null ? new JSONObject() : me;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    static AccessToken getCurrent() {
        return current;
    }

    public String getToken() {
        return token;
    }

    JSONObject getMe() {
        return me;
    }
}
