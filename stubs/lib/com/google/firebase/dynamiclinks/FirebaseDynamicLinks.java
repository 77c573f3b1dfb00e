// Stand-in for Firebase Dynamic Links (resolves links through Google Play services, not run here): reads the deep link from the intent's data.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No link service: the deep link is the intent's data URL itself, or, for a long dynamic link
 * (https://x.page.link/?link=DEEP_LINK&...), its "link" query parameter. No intent or no data
 * gives a task whose result is null, as when the app was not opened from a link.
 */
public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri link = data;
        if (data.isHierarchical()) {
            String deepLink = data.getQueryParameter("link");
            if (deepLink != null && !deepLink.isEmpty()) {
                link = Uri.parse(deepLink);
            }
        }
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }
}
