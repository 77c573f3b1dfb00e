package com.quadanix.eui.basis;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells a screen whether any of the permissions it needs is still not granted.
 */
public class PermissionChecker {

    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when at least one of the permissions is not granted.
     */
    public boolean hasDeniedPermission(String... permissions) {
        for (String permission : permissions) {
            if (isDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as hasDeniedPermission; screens call it under either name.
     */
    public boolean isPermissionDenied(String... permissions) {
        return hasDeniedPermission(permissions);
    }

    private boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }
}
