package com.quadanix.eui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.LocationTransferRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

/**
 * Device location and network facts sent with requests, and the ARC date and number checks.
 * Dates are "yyyy/MM/dd".
 */
public class LocationReporter {

    /** How far ahead an ARC expiry date may lie: three years. */
    private static final int MAX_DAYS_AHEAD = 3 * 365;
    /** Letter values of the Taiwan ID check: A=10 … Z=33. */
    private static final String ID_LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    /**
     * Takes one location fix from GPS or network and stores it in "data_Latitude" and
     * "data_Longitude". With upload, the fix is also sent for transferId. Without a fix the
     * updates stop when the activity is destroyed.
     */
    public static void startGpsUpload(Activity activity, final String transferId, final boolean upload) {
        final Context context = activity.getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                AppUtils.savePreference(context, "data_Latitude", lat);
                AppUtils.savePreference(context, "data_Longitude", lng);
                if (upload) {
                    uploadLocation(context, transferId, lat, lng);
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
        };
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.logError(e.toString());
        }
        ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    manager.removeUpdates(listener);
                }
            }
        });
    }

    private static void uploadLocation(Context context, String transferId, String lat, String lng) {
        LocationTransferRequest request = new LocationTransferRequest(context);
        request.setTransferId(transferId);
        request.setLat(lat);
        request.setLng(lng);
        HttpApi.post(request.getEndpoint(), request.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Logger.logDebug("location upload: " + responseBody);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Logger.logError(e.toString());
            }
        });
    }

    /** The mobile network operator's name, "" when there is none. */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static String getLocalIpAddress() {
        return AppUtils.getLocalIpAddress();
    }

    /**
     * A Taiwan resident number: a letter, then a digit 1/2/8/9 (or A–D in the old ARC form),
     * then 8 digits, with a valid check digit.
     */
    public static boolean isValidNationalId(String id) {
        if (id == null || !id.matches("[A-Z][1289A-D][0-9]{8}")) {
            return false;
        }
        int first = ID_LETTERS.indexOf(id.charAt(0)) + 10;
        char c = id.charAt(1);
        int second = Character.isDigit(c) ? c - '0' : (ID_LETTERS.indexOf(c) + 10) % 10;
        int sum = first / 10 + (first % 10) * 9 + second * 8;
        for (int i = 2; i < 9; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        sum += id.charAt(9) - '0';
        return sum % 10 == 0;
    }

    public static boolean isAtLeast16YearsOld(String birthday) {
        Date date = parse(birthday);
        if (date == null) {
            return false;
        }
        Calendar limit = today();
        limit.add(Calendar.YEAR, -16);
        return !date.after(limit.getTime());
    }

    /** Today or earlier. */
    public static boolean isDateNotAfterToday(String day) {
        Date date = parse(day);
        return date != null && !date.after(today().getTime());
    }

    /** Today or later. */
    public static boolean isDateNotBeforeToday(String day) {
        Date date = parse(day);
        return date != null && !date.before(today().getTime());
    }

    /** No more than MAX_DAYS_AHEAD days after today. */
    public static boolean isWithinDaysAhead(String day) {
        Date date = parse(day);
        if (date == null) {
            return false;
        }
        Calendar limit = today();
        limit.add(Calendar.DAY_OF_YEAR, MAX_DAYS_AHEAD);
        return !date.after(limit.getTime());
    }

    private static Date parse(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setLenient(false);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar today() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
