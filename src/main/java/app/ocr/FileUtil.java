/*
 * Keeps the app's temporary capture files in one EUI folder under the app-specific external
 * Pictures directory. getPhotoFile maps a type key to a fixed file there, ensureDirectory creates
 * the folder, saveBitmap writes a JPEG to a file Uri, and formatFileSize renders a file's length
 * for display. getPhotoFile calls ensureDirectory itself, so a path it returns can be written to
 * at once.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 파일관리 유틸클래스
 *  임시 사진 파일 관리는 이 클래스를 통해서 한다.
 */
public class FileUtil {
    public static File getPhotoFile(Context context, String photoType) {
        // mkdir in ensureDirectory creates only the EUI level, so this relies on
        // getExternalFilesDir having produced its parent.
        ensureDirectory(context);

        File photoFile;

        // A switch on a String throws NullPointerException for a null key, so callers must pass a
        // non-null type.
        switch (photoType) {
            case "PHOTO_TYPE_SPEED_TEST":
                // Each key maps to one fixed file name, so a second capture of the same type gets
                // the same path rather than a new file; the two video keys also sit in the
                // Pictures folder but end in .mp4.
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/SpeedTest.jpg");
                break;
            case "PHOTO_TYPE_PERSON":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Personal.jpg");
                break;
            case "PERSON_PROFILE":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Member_Personal_Photo.jpg");
                break;
            case "PHOTO_TYPE_BANNER":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Member_Personal_Banner.jpg");
                break;
            case "PHOTO_TYPE_FRONT":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Front.jpg");
                break;
            case "PHOTO_TYPE_FRONT2":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Front2.jpg");
                break;
            case "PHOTO_TYPE_FRONT3":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Front3.jpg");
                break;
            case "PHOTO_TYPE_BACK":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Back.jpg");
                break;
            case "PHOTO_TYPE_BACK2":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Back2.jpg");
                break;
            case "PHOTO_TYPE_BACK3":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Back3.jpg");
                break;
            case "PHOTO_TYPE_PASSPORT":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Passport.jpg");
                break;
            case "PHOTO_TYPE_SIGN":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verify_Arc_Sign.jpg");
                break;
            case "PHOTO_TYPE_VIDEO":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verification_Video.mp4");
                break;
            case "PHOTO_TYPE_VIDEO_TEMP":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Verification_Video_Temp.mp4");
                break;
            case "PHOTO_TYPE_ADDRESS":
                photoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI/Event_Address.jpg");
                break;
            default:
                // Any unrecognised key yields null rather than a default file, so callers have to
                // check the result before using it.
                photoFile = null;
                break;
        }

        return photoFile;
    }

    /**
     *
     * @param file 크기를 구할 파일
     * @return KB 또는 MB 단위의 파일크기 문자열
     */
    public static String formatFileSize(File file) {
        // File.length() is 0 for a missing file, giving "0.0 KB". Bytes are divided by 1000 for KB
        // and then by 1024 for MB, without rounding: 500000 bytes gives "500.0 KB", and 2048000
        // bytes gives 2048.0 KB and so "2.0 MB".
        double sizeBytes = file.length();
        double sizeKb = sizeBytes / 1000.0;
        String formattedSize;
        // The switch to MB therefore happens at 1,024,000 bytes.
        if (sizeKb >= 1024) {
            formattedSize = sizeKb / 1024 + " MB";
        } else {
            formattedSize = sizeKb + " KB";
        }

        return formattedSize;
    }

    public static void ensureDirectory(Context context) {
        // If the folder exists nothing happens; the result of mkdir is not checked, so a failure
        // only shows when a later write into EUI fails.
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EUI");
        if (!path.exists()) {
            path.mkdir();
        }
    }

    /**
     * (비트맵 이미지를 지정된 위치로 저장한다.)
     */
    public static void saveBitmap(Bitmap bitmap, Uri saveFile, int compressPercent){
        try{

            // Only the Uri's path component is opened as a plain file path, so saveFile should be
            // a file Uri such as one from Uri.fromFile; compressPercent is the JPEG quality passed
            // to Bitmap.compress, 0 to 100.
            FileOutputStream out = new FileOutputStream(saveFile.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressPercent, out);

            try {
                out.flush();
                out.close();
            } catch (IOException er) {
                er.printStackTrace();
            }
        }catch (FileNotFoundException e){
            // Errors are printed and swallowed, so the caller gets no signal that nothing was
            // saved.
            e.printStackTrace();
        }
    }
}
