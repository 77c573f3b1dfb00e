// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (needs Google Play services, not run here): the deep link read from an intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
