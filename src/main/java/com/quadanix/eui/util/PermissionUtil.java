package com.quadanix.eui.util;

import android.app.Activity;

import com.quadanix.eui.basis.PermissionsActivity;

/**
 * Both requests use request code 999, so results must be matched against that code.
 */
public class PermissionUtil {

    public static void requestPermissions(Activity activity, String[] permissions) {
        PermissionsActivity.startForPermissions(activity, 999, permissions);
    }

    public static void requestPermissionsAll(Activity activity, String[] permissions) {
        PermissionsActivity.startForAllPermissions(activity, 999, permissions);
    }
}
