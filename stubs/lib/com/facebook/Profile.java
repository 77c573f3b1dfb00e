// Stand-in for Facebook's Profile (a sign-in service, not run here): the signed-in user, from the /me fields given with the access token.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private final String id;

    private Profile(String id) {
        this.id = id;
    }

    /** The user of the current access token, if its /me fields have an "id"; else null. */
    public static Profile getCurrentProfile() {
        AccessToken token = AccessToken.getCurrent();
        String id = token == null ? "" : token.getMe().optString("id");
        return id.isEmpty() ? null : new Profile(id);
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
