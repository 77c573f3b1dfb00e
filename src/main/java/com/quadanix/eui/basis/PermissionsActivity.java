package com.quadanix.eui.basis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions it was started with and answers the caller's request code:
 * RESULT_OK once all are granted, RESULT_FIRST_USER (1) when the user refuses, on which the
 * callers close themselves. Started through startForPermissions, a refusal answers at once;
 * through startForAllPermissions, a refusal first offers the app's settings page (checked again
 * on return) or quitting.
 */
public class PermissionsActivity extends BaseScreenActivity {

    private static final String EXTRA_PERMISSIONS = "PERMISSIONS";
    private static final String EXTRA_REQUIRE_ALL = "REQUIRE_ALL";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private String[] permissions;
    private boolean requireAll;
    /** True when the next onResume should check and ask; false while a request or dialog is open. */
    private boolean checkOnResume = true;
    private ConfirmDialog deniedDialog;

    public static void startForPermissions(Activity activity, int requestCode, String[] permissions) {
        start(activity, requestCode, permissions, false);
    }

    public static void startForAllPermissions(Activity activity, int requestCode, String[] permissions) {
        start(activity, requestCode, permissions, true);
    }

    private static void start(Activity activity, int requestCode, String[] permissions, boolean requireAll) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUIRE_ALL, requireAll);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The permissions not granted yet. */
    private String[] missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    private void answer(int resultCode) {
        setResult(resultCode);
        finish();
    }

    private void showDeniedDialog() {
        deniedDialog = new ConfirmDialog(this);
        deniedDialog.setTitleText(getString(R.string.tools_notice))
                .setContentText(getString(R.string.permissions_denied_content))
                .setOkButton(getString(R.string.permissions_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deniedDialog.dismiss();
                        checkOnResume = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .setCancelButton(getString(R.string.permissions_quit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deniedDialog.dismiss();
                        answer(RESULT_FIRST_USER);
                    }
                })
                .setDismissible(false)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        requireAll = getIntent().getBooleanExtra(EXTRA_REQUIRE_ALL, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkOnResume) {
            String[] missing = missingPermissions();
            if (missing.length == 0) {
                answer(RESULT_OK);
            } else {
                checkOnResume = false;
                ActivityCompat.requestPermissions(this, missing, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty result means the request was interrupted; it counts as a refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            answer(RESULT_OK);
        } else if (requireAll) {
            showDeniedDialog();
        } else {
            answer(RESULT_FIRST_USER);
        }
    }
}
