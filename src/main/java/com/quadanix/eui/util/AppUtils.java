package com.quadanix.eui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.quadanix.euicv.widget.PreferenceUtil;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    // ---- Preferences (stored AES-encrypted by PreferenceUtil) ----

    public static void savePreference(Context context, String key, String value) {
        PreferenceUtil.putPref(context, key, value);
    }

    /**
     * Returns "" when the key was never saved, so callers can use equals("") directly.
     */
    public static String getDecryptedPreference(Context context, String key) {
        return PreferenceUtil.getPref(context, key);
    }

    public static String getPreference(Context context, String key) {
        return getDecryptedPreference(context, key);
    }

    public static void saveStoredValue(Context context, String key, String value) {
        savePreference(context, key, value);
    }

    /**
     * Flags are saved as "1" or "0". Only "1" is true; a missing key is false.
     */
    public static boolean getBooleanPreference(Context context, String key) {
        return getDecryptedPreference(context, key).equals("1");
    }

    /**
     * The token saved at login or registration, or "" when logged out.
     */
    public static String getToken(Context context) {
        return getDecryptedPreference(context, "token");
    }

    public static String getAuthToken(Context context) {
        return getToken(context);
    }

    /**
     * The "lang" value sent to the server and appended to web page URLs, such as "zh-TW". Its
     * characters 3 and 4 are the country code used for the flag.
     */
    public static String getLanguageName(Context context) {
        switch (LanguageUtil.getCurrentLanguage(context)) {
            case "vi":
                return "vi-VN";
            case "en":
                return "en-PH";
            case "th":
                return "th-TH";
            case "in":
            case "id":
                return "id-ID";
            default:
                return "zh-TW";
        }
    }

    // ---- Text ----

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes. Passwords are sent only in this form.
     */
    public static String sha1Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(e.toString());
            return "";
        }
    }

    /**
     * Drops one leading 0 from a phone number, so "0912345678" gives "912345678".
     */
    public static String stripLeadingZero(String phone) {
        if (phone.startsWith("0")) {
            return phone.substring(1);
        }
        return phone;
    }

    private static String format(double value, String pattern) {
        // US symbols keep "," and "." even while the app runs in the Indonesian locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Up to two decimals, shown only when present: 10000 gives "10,000" and 1234.5 gives
     * "1,234.5". Without separators the same value gives "1234.5".
     */
    public static String formatAmount(double amount, boolean withSeparator) {
        return format(amount, withSeparator ? "#,##0.##" : "0.##");
    }

    /**
     * Two to four decimals, for rates and converted amounts: 0 gives "0.00" and 1.7845 gives
     * "1.7845".
     */
    public static String formatDecimal(double value, boolean withSeparator) {
        return format(value, withSeparator ? "#,##0.00##" : "0.00##");
    }

    /**
     * Thousands separators and exactly decimalPlaces decimals: (1234, 0) gives "1,234".
     */
    public static String formatNumber(double value, int decimalPlaces) {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimalPlaces > 0) {
            pattern.append('.');
            for (int i = 0; i < decimalPlaces; i++) {
                pattern.append('0');
            }
        }
        return format(value, pattern.toString());
    }

    /**
     * Percent-encodes characters that are not allowed in a URL, such as spaces and non-ASCII
     * file names, while keeping the URL structure.
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, ":/?&=#%@+,;!$*'()-_.~");
    }

    /**
     * "0aff" gives {0x0a, 0xff}. The length must be even.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // ---- JSON lists ----

    public static ArrayList<String> jsonToStringList(String jsonText) {
        return JsonUtil.jsonToStringList(jsonText);
    }

    public static ArrayList<String> parseList(String jsonText) {
        return JsonUtil.jsonToStringList(jsonText);
    }

    public static ArrayList<String> toStringList(String jsonText) {
        return JsonUtil.jsonToStringList(jsonText);
    }

    // ---- Bitmaps ----

    public static Bitmap decodeResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return decodeResourceBitmap(context, resId);
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return decodeResourceBitmap(context, resId);
    }

    /**
     * Halves the size while both sides stay at least requiredSize, so the result is never
     * smaller than requiredSize on either side unless the file already was.
     */
    public static Bitmap decodeFileScaled(File file, int requiredSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Decodes a content Uri, halving until it fits within maxWidth × maxHeight. Returns null when
     * the Uri cannot be read.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int scale = 1;
            while (bounds.outWidth / scale > maxWidth || bounds.outHeight / scale > maxHeight) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Logger.logError(e.toString());
            return null;
        }
    }

    /**
     * JPEG at full quality, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Takes plain Base64; a "data:image/jpeg;base64," prefix must be cut off by the caller.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Center-crops to a square and masks it to a circle. The source is recycled when
     * recycleSource is true, so it must not be used afterwards.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, boolean recycleSource) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        if (recycleSource) {
            bitmap.recycle();
        }
        return output;
    }

    public static void saveBitmap(Bitmap bitmap, Uri imageUri) {
        ImageFileUtil.saveBitmap(bitmap, imageUri);
    }

    /**
     * Rotation in degrees (0, 90, 180 or 270) from the file's EXIF orientation. 0 when it cannot
     * be read.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.logError(e.toString());
            return 0;
        }
    }

    /**
     * The file path behind a media store Uri, or null when it has none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    // ---- Barcodes (zxing) ----

    private static Bitmap encodeBarcode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                pixels[y * matrixWidth + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /**
     * Draws a wide 800 × 200 code, meant for one-dimensional formats such as CODE_39. Throws
     * when the content cannot be encoded in that format.
     */
    public static Bitmap createQrCode(String content, BarcodeFormat format) throws WriterException {
        return encodeBarcode(content, format, 800, 200);
    }

    /**
     * Draws a square code of size × size pixels, for example a QR_CODE.
     */
    public static Bitmap createBarcodeBitmap(String content, BarcodeFormat format, int size) throws WriterException {
        return encodeBarcode(content, format, size, size);
    }

    // ---- Device ----

    /**
     * "" when the READ_PHONE_STATE permission is missing, which is always the case for
     * ordinary apps from Android 10.
     */
    public static String getDeviceImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.logError(e.toString());
            return "";
        }
    }

    /**
     * Same permission rule as getDeviceImei.
     */
    public static String getSimImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            Logger.logError(e.toString());
            return "";
        }
    }

    /**
     * The first non-loopback IPv4 address of any interface, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.logError(e.toString());
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reverse-geocodes to the administrative area, such as a city or province. Falls back to the
     * country name, and gives "" when the lookup fails or finds nothing.
     */
    public static String getRegionName(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return address.getAdminArea() != null ? address.getAdminArea() : address.getCountryName();
            }
        } catch (IOException e) {
            Logger.logError(e.toString());
        }
        return "";
    }

    /**
     * Lists the packages of all launcher apps as a JSON array, and records in "isHasMessenger"
     * ("1" or "0") whether Facebook Messenger is among them.
     */
    public static String getLauncherAppsJson(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        JSONArray packages = new JSONArray();
        boolean hasMessenger = false;
        for (ResolveInfo app : apps) {
            String packageName = app.activityInfo.packageName;
            packages.put(packageName);
            if (packageName.equals("com.facebook.orca")) {
                hasMessenger = true;
            }
        }
        savePreference(context, "isHasMessenger", hasMessenger ? "1" : "0");
        return packages.toString();
    }

    /**
     * Sets the launcher icon badge through the BADGE_COUNT_UPDATE broadcast. Launchers that do
     * not listen for it ignore the call.
     */
    public static void updateBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    // ---- Views and resources ----

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static int getColorCompat(Context context, int colorResId) {
        return getColor(context, colorResId);
    }

    /**
     * In pixels, or 0 when the system does not define status_bar_height.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Has no effect unless the view's layout params are MarginLayoutParams.
     */
    public static void setMargins2(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Sizes a ListView to the sum of its rows and dividers so it can sit inside a ScrollView.
     * Must run after setAdapter.
     */
    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message) {
        showShortToast(context, message);
    }

    /**
     * Intentionally empty.
     */
    public static void doNothing() {
    }
}
