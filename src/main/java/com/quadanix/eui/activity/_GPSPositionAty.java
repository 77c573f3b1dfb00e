/*
 * Opens a blank screen that asks for location updates from both the GPS and network providers as
 * soon as it is created, posts the first location it receives to the server and then closes
 * itself. onCreate sets the layout, stores this instance in the static currentActivity, runs the
 * empty onLoadData hook and calls startGps. From there the shared GpsLocationListener drives
 * removeGpsUpdates and sendGpsData, and the HTTP callback ends the flow through the static
 * finishCurrent. The LocationManager, listener and request object are fields set in startGps and
 * read by every later step, so startGps has to run before any of them.
 */
package com.quadanix.eui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.quadanix.eui.R;
import com.quadanix.eui.request.LocationTransferRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import okhttp3.Call;

import org.json.JSONObject;

/*
        GPS 取得客戶端現在位置
        頁面開啟後馬上取得，取得到後馬上回傳再關閉
     */
public class _GPSPositionAty extends Activity {
    /**
     * Context passed to startGps; removeGpsUpdates checks permissions against it again, including
     * when called from onDestroy.
     */
    private Context context;
    private LocationManager locationManager;
    private GpsLocationListener locationListener;
    /**
     * 目前開啟的Activity
     */
    private static Activity currentActivity;
    /**
     * Created once per startGps call and given latitude and longitude only when a location
     * arrives; its endpoint and payload are what sendGpsData posts.
     */
    private LocationTransferRequest apiRequest;


    /**
     * Empty hook that onCreate runs after registerActivity and before the location request starts.
     */
    protected void onLoadData(Bundle savedInstanceState) {
    }
    protected void startGpsDefault() {
        // Passes the application context, so the permission checks and the LocationManager lookup
        // use it rather than the activity.
        startGps(getApplicationContext());
    }

    public void startGps(final Context context) {
        Logger.logDebug("getAndSendGPS Begin");
        this.context = context;
        apiRequest = new LocationTransferRequest(context);
        apiRequest.setTransferId("");
        locationListener = new GpsLocationListener();
        locationManager = (LocationManager)
                ((Context) context).getSystemService(LOCATION_SERVICE);
        Logger.logDebug("getAndSendGPS After Regis GPS");

        try {
            // Below API 23 permissions are granted at install, so the request goes ahead without a
            // check; from 23 on, either fine or coarse location is enough. When neither is held,
            // no updates are requested, so no location, no post and no finishCurrent call follow
            // from this method.
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(((Context) context), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(((Context) context), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Register the listener with the Location Manager to receive location updates
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                // Both providers feed the same listener with at least 1000 ms between updates and
                // no minimum distance, so whichever provider reports first supplies the position
                // that is sent.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            }

        } catch (Exception ex) {
            // A registration failure, such as an unknown provider, is only logged and the screen
            // stays open.
            Logger.logError("getAndSendGPS:" + ex.toString());
        }

    }

    /**
     * Receives updates from both providers; only onLocationChanged acts, and the other callbacks
     * just log.
     */
    private class GpsLocationListener implements LocationListener {
        //** called when the listener is notified with a location update from the GPS
        @Override
        public void onLocationChanged(Location location) {
            Logger.logDebug("getAndSendGPS onLocationChanged");
            if (location != null && (!String.valueOf(location.getLatitude()).equals("") || !String.valueOf(location.getLongitude()).equals(""))) {

                Logger.logDebug("getAndSendGPS Listener In");
                // The listener is removed from both providers before the post is made, which keeps
                // the other provider from starting a second post after the first has reported.
                removeGpsUpdates(context);
                // Coordinates go out as the decimal text from String.valueOf, so a latitude of
                // 25.03 is sent as "25.03".
                sendGpsData(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            }
        }

        //** called when the provider is disabled by the user
        @Override
        public void onProviderDisabled(String s) {
            Logger.logDebug("getAndSendGPS onProviderDisabled");

        }

        //** called when the provider is enabled by the user
        @Override
        public void onProviderEnabled(String s) {
            Logger.logDebug("getAndSendGPS onProviderEnabled");
        }

        //** called when the provider status changes. status can be one of AVAILABLE, TEMPORARILY_UNAVAILABLE or OUT_OF_SERVICE.
        //** If status is OUT_OF_SERVICE, the provider must specify the time at which the service is expected to be available again.
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Logger.logDebug("getAndSendGPS onStatusChanged");
        }
    }

    /**
     * Removes the one listener from every provider it was registered with, behind the same
     * permission test as startGps; any exception is logged and not rethrown, so a failure here
     * does not propagate into onDestroy.
     */
    private void removeGpsUpdates(Context context) {
        Logger.logDebug("getAndSendGPS Listener removeGPS");
        try {
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }
    }

    private void sendGpsData(String lat, String lng) {
        Logger.logDebug("getAndSendGPS Send");
        apiRequest.setLat(lat);
        apiRequest.setLng(lng);

        // Both callbacks end in finishCurrent, so the screen closes after one round trip whether
        // the call succeeds, fails or returns a body that is not JSON.
        HttpApi.post(
                apiRequest.getEndpoint(),
                apiRequest.toPayload(),
                new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject object = new JSONObject(body);
                            int status = object.getInt("status");
                            // Status 1 only adds a debug log; any other value, or a body without
                            // an integer status, still reaches finishCurrent below.
                            if (status == 1) {
                                Logger.logDebug("getAndSendGPS Response");
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.toString());
                        }
                        finishCurrent();
                    }

                    @Override
                    public void onFailure(Call call, Exception ex) {
                        Logger.logDebug("getAndSendGPS onFailure:" + ex.toString());
                        finishCurrent();
                    }
                },
                100);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // locationManager is still null if startGps never ran, and removeGpsUpdates dereferences
        // it.
        if (locationManager != null) {
            removeGpsUpdates(context);
        }
        super.onDestroy();
    }

    public void onClick(View view) {

    }

    protected void registerActivity() {
        // Static, so finishCurrent closes whichever instance registered last, even when called
        // from callbacks that hold no reference to it.
        currentActivity = this;
    }

    public static void finishCurrent() {
        // Null only until the first instance registers; until then the call does nothing.
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gps_position);
        // Registration comes before startGpsDefault, so a fast HTTP reply already finds this
        // instance in currentActivity.
        registerActivity();
        onLoadData(savedInstanceState);
        startGpsDefault();
    }
}
