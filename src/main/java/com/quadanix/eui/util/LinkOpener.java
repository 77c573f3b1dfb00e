package com.quadanix.eui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.HomeEventReceivePrizeAty;
import com.quadanix.eui.activity.HomeEventWebAty;
import com.quadanix.eui.activity.HomeUpComingInfoAty;

public class LinkOpener {

    /**
     * linkType is mapped to a code first, and the code picks the screen. A null linkType throws in
     * the switch.
     */
    public static void openLink(Activity activity, String linkType, String linkContent) {
        Intent intent = new Intent();
        // 0 external, 1 internal, 2 news, 3 activity, 4 prize event; other codes open nothing
        int linkTypeCode = -1;
        switch (linkType) {
            case "EXTER_LINK":
                linkTypeCode = 0;
                break;
            case "INTER_LINK":
                linkTypeCode = 1;
                break;
            case "ACTIVITY":
                linkTypeCode = 3;
                break;
            case "NEWS":
                linkTypeCode = 2;
                break;
            case "NONE":
                // NONE maps to 6, which no case below handles, so like an unknown type it opens
                // nothing.
                linkTypeCode = 6;
                break;
            case "PRIZE_EVENT":
                linkTypeCode = 4;
                break;
            default:
                break;
        }
        switch (linkTypeCode) {
            case 0:
                // linkContent is parsed as a URI and handed to any app that can view it. If none
                // can, startActivity throws.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkContent));
                activity.startActivity(intent);
                // overridePendingTransition must follow startActivity to affect that transition.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case 1:
                intent.setClass(activity, HomeEventWebAty.class);
                intent.putExtra("WEB_URL", linkContent);
                intent.putExtra("WEB_URL_IS_ACTIVITY", false);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case 2:
                intent.setClass(activity, HomeUpComingInfoAty.class);
                intent.putExtra("NEWS_ID", linkContent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            // ACTIVITY opens the same web screen with the same extras as INTER_LINK.
            case 3:
                intent.setClass(activity, HomeEventWebAty.class);
                intent.putExtra("WEB_URL", linkContent);
                intent.putExtra("WEB_URL_IS_ACTIVITY", false);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case 4:
                intent.setClass(activity, HomeEventReceivePrizeAty.class);
                intent.putExtra("NOTIFY_EVENT_ID", linkContent);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            default:
                break;
        }
    }
}
