package com.quadanix.eui.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.request.LocationTransferRequest;
import com.quadanix.eui.request.TransferRequest;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * All state is static, so only one tracking session exists at a time. A new start replaces the
 * listener and context of the previous one.
 */
public class LocationTracker {

    private static Context appContext;
    private static LocationUpdateListener locationCallback;
    private static LocationManager locationManager;
    private static LocationTransferRequest apiClient;
    private static TransferRequest userSession;
    private static boolean useLegacyApi;
    private static boolean locationStarted;

    /**
     * Sets locationStarted before any fix arrives, so fixes from this call are stored but not
     * uploaded.
     */
    public static void startLocationUpdates(Context context) {
        appContext = context;
        locationStarted = true;
        locationCallback = new LocationUpdateListener();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Below API 23 permissions are granted at install, so the runtime check is skipped.
            // Either fine or coarse permission is enough to register.
            if (Build.VERSION.SDK_INT < 23 ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // GPS and network share one listener with a 1000 ms interval and no distance
                // filter, so the first fix from either provider ends both.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationCallback);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationCallback);
            }
        } catch (Exception e) {
            // A SecurityException from requestLocationUpdates lands here and is only logged.
            Logger.logError(e.toString());
        }
    }

    /**
     * useLegacyApi chooses which request object carries the coordinates, and that object must be
     * set before this runs. Request failures are ignored in both branches.
     */
    private static void uploadLocation(String latitude, String longitude) {
        String endpoint;
        String payload;
        ApiCallback.StringCallback callback;
        if (useLegacyApi) {
            userSession.setLat(latitude);
            userSession.setLng(longitude);
            endpoint = userSession.getEndpoint();
            payload = userSession.toJsonString();
            callback = new ApiCallback.StringCallback() {
                @Override
                public void onSuccess(String responseBody) {

                }

                @Override
                public void onFailure(Call call, Exception e) {

                }
            };
        } else {
            apiClient.setLat(latitude);
            apiClient.setLng(longitude);
            endpoint = apiClient.getEndpoint();
            payload = apiClient.toPayload();
            callback = new ApiCallback.StringCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    JSONObject jsonResponse;
                    try {
                        jsonResponse = new JSONObject(responseBody);
                        // Only a status of 1 counts as success. A body that is not JSON or lacks
                        // status is logged.
                        if (jsonResponse.getInt("status") == 1) {
                            if (appContext == MainAty.currentActivity) {
                                Logger.logDebug("SAME");
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {

                }
            };
        }
        HttpApi.post(endpoint, payload, callback);
    }

    /**
     * Needs locationManager and locationCallback from startLocationUpdates, and uses the same
     * permission check as the start.
     */
    private static void stopLocationUpdates(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 23 ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationManager.removeUpdates(locationCallback);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    private static class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) return;
            if (String.valueOf(location.getLatitude()).equals("") && String.valueOf(location.getLongitude()).equals("")) return;
            Logger.logDebug("LAT:" + String.valueOf(location.getLatitude()));
            Logger.logDebug("Long:" + String.valueOf(location.getLongitude()));
            // Coordinates are kept as decimal strings, so later readers see the last fix even when
            // no upload happens.
            AppUtils.savePreference(appContext, "data_Latitude", String.valueOf(location.getLatitude()));
            AppUtils.savePreference(appContext, "data_Longitude", String.valueOf(location.getLongitude()));
            // After startLocationUpdates the fix is only stored, not uploaded
            if (locationStarted) {
                stopLocationUpdates(appContext);
            } else {
                uploadLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                stopLocationUpdates(appContext);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
