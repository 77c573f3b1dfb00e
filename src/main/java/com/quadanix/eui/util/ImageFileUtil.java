package com.quadanix.eui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtil {

    /**
     * Builds a path under the EUI album folder named from the current time in milliseconds, as
     * "EUI/<millis>.<extension>". Two calls in the same millisecond get the same path. The file
     * itself is not created here.
     */
    public static File createTimestampedFile(Context context, String extension) {
        // The folder must exist before a caller opens a stream on the returned path.
        ensureAlbumDir(context);
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "EUI/" + String.valueOf(System.currentTimeMillis()) + "." + extension);
    }

    /**
     * Asks the media scanner to index the EUI folder. Any failure is only logged.
     */
    public static void scanAlbumFolder(Context context) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI"));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Writes the bitmap as JPEG at full quality to the local path of imageUri, so the URI must map
     * to a file path. Errors are printed, not thrown, so callers cannot tell whether the write
     * succeeded.
     */
    public static void saveBitmap(Bitmap bitmap, Uri imageUri) {
        try {
            FileOutputStream out = new FileOutputStream(imageUri.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveBitmap, but the caller picks the JPEG quality, which Bitmap.compress takes in
     * the range 0–100.
     */
    public static void saveBitmapWithQuality(Bitmap bitmap, Uri imageUri, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(imageUri.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file is a no-op, and the result of delete is ignored.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each type maps to one fixed file name, so saving again overwrites the earlier file. The
     * _TEMP variants give a second slot. Unknown types return null, and a null type throws in the
     * switch.
     */
    public static File getPhotoFileByType(Context context, String photoType) {
        ensureAlbumDir(context);
        switch (photoType) {
            case "PERSON_PROFILE":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Member_Personal_Photo.jpg");
            case "PERSON_PROFILE_TEMP":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Member_Personal_Photo_Temp.jpg");
            case "PHOTO_TYPE_BANNER":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Member_Personal_Banner.jpg");
            case "PHOTO_TYPE_BANNER_TEMP":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Member_Personal_Banner_Temp.jpg");
            case "PHOTO_TYPE_VIDEO":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verification_Video.mp4");
            case "PHOTO_TYPE_VIDEO_TEMP":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verification_Video_Temp.mp4");
            case "PHOTO_TYPE_SPEED_TEST":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/SpeedTest.jpg");
            case "PHOTO_TYPE_PERSON":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Personal.jpg");
            case "PHOTO_TYPE_FRONT":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Front.jpg");
            case "PHOTO_TYPE_FRONT2":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Front2.jpg");
            case "PHOTO_TYPE_FRONT3":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Front3.jpg");
            case "PHOTO_TYPE_BACK":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Back.jpg");
            case "PHOTO_TYPE_BACK2":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Back2.jpg");
            case "PHOTO_TYPE_BACK3":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Back3.jpg");
            case "PHOTO_TYPE_PASSPORT":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Passport.jpg");
            case "PHOTO_TYPE_SIGN":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Sign.jpg");
            case "PHOTO_TYPE_ADDRESS":
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Event_Address.jpg");
            default:
                return null;
        }
    }

    /**
     * Bytes are divided by 1000 for KB, but KB by 1024 for MB. 1,500 bytes gives "1.5 KB" and
     * 2,048,000 bytes gives "2.0 MB". Values are not rounded.
     */
    public static String formatFileSize(File file) {
        long sizeBytes = file.length();
        double sizeKb = sizeBytes / 1000.0;
        return sizeKb >= 1024.0 ? (sizeKb / 1024.0) + " MB" : sizeKb + " KB";
    }

    /**
     * mkdir creates only the EUI level, so the pictures directory above it must already exist. Its
     * result is ignored.
     */
    public static void ensureAlbumDir(Context context) {
        File albumDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI");
        if (!albumDir.exists()) {
            albumDir.mkdir();
        }
    }
}
