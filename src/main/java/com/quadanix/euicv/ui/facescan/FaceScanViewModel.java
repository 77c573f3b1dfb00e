/*
 * Holds the face-scan state shared between the camera screen and the per-frame callback. That
 * state is the scan area and scale the screen sets, the ARC details sent with each check, and
 * LiveData for the cropped face, full image, similarity and success flag. detectFace wraps each
 * preview frame and hands it to the face detector together with a FaceScanCallback. The callback
 * reads the area and scale back and calls computeSimilarity through a static accessor.
 * computeSimilarity posts the saved face photo and the ARC fields as a multipart form and turns
 * the JSON reply into a score.
 */
package com.quadanix.euicv.ui.facescan;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.face.frame.ArcInfoVerify;
import app.face.frame.FrameWrapper;
import app.ocr.YuvToRgbConverter;
import app.face.core.scan.FaceDetector;

import timber.log.Timber;

import io.fotoapparat.preview.Frame;

import java.io.File;
import java.io.IOException;

import com.quadanix.eui.util.AppConstants;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class FaceScanViewModel extends AndroidViewModel {

    private final MutableLiveData<Bitmap> faceImage = new MutableLiveData();

    private final MutableLiveData<Bitmap> fullImage = new MutableLiveData();

    /**
     * Starts at -2.0 until the first accepted frame posts a score. success likewise starts false.
     */
    private final MutableLiveData<Double> similarity = new MutableLiveData(-2.0);

    private final MutableLiveData<Boolean> success = new MutableLiveData(false);

    private final FaceDetector faceDetector;

    private final YuvToRgbConverter fullFrameConverter;

    private final YuvToRgbConverter faceFrameConverter;

    private Rect scanArea;

    /**
     * Divisor for the scan-area ratio in FaceScanCallback. It stays 0.0 until setScale is called.
     */
    private double scale;

    private boolean outOfRange;

    /**
     * May stay null, in which case no ARC fields are added to the request.
     */
    private ArcInfoVerify arcInfo;

    public FaceScanViewModel(Application application) {
        super(application);
        faceDetector = new FaceDetector(application);
        fullFrameConverter = new YuvToRgbConverter(application);
        faceFrameConverter = new YuvToRgbConverter(application);
    }

    /**
     * These static accessors let FaceScanCallback reach the private request method and both
     * private converters.
     */
    public static final double computeSimilarityOf(FaceScanViewModel viewModel, File photoPath) {
        return viewModel.computeSimilarity(photoPath);
    }

    public static final YuvToRgbConverter getFullFrameConverter(FaceScanViewModel viewModel) {
        return viewModel.fullFrameConverter;
    }

    public static final YuvToRgbConverter getFaceFrameConverter(FaceScanViewModel viewModel) {
        return viewModel.faceFrameConverter;
    }

    public final void setScale(double scale){
        this.scale = scale;
    }


    public final void setScanArea(Rect scanArea){
        this.scanArea = scanArea;
    }

    public final void setArcInfo(ArcInfoVerify arcInfo){
        this.arcInfo = arcInfo;
    }

    /**
     * synchronized serializes calls on this instance. Each call builds a callback bound to its own
     * wrapped frame, so results are never matched to a different frame.
     */
    public final synchronized void detectFace(Frame frame) {
        FrameWrapper frameWrapper = FrameWrapper.companion.fromFrame(frame);
        Timber.d("detectFace");
        faceDetector.detect(frameWrapper, new FaceScanCallback(frameWrapper, this));
    }

    private final double computeSimilarity(File photoPath) {
        // A new client is built for every check. execute() below runs synchronously on the calling
        // thread.
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("lang", "zh-TW");
        // ARC fields follow the lang part and precede the photo part in the form.
        MultipartArcInfoKt.addArcInfo(requestBodyBuilder, arcInfo);
        requestBodyBuilder.addPart(MultipartBody.Part.createFormData("photo", photoPath.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photoPath)));
        MultipartBody requestBody = requestBodyBuilder.build();
        String url = AppConstants.SERVER_URL + "mobile/users/account/migrate/validation";
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // 0.0 is the answer for every failure: a network error, an unsuccessful HTTP status, a
        // missing body, unparsable JSON, or a status other than 1.
        double result = 0.0D;

        String bodyString = null;
        try {
            Response response = client.newCall(request).execute();

            long receivedResponseTime = response.receivedResponseAtMillis() - response.sentRequestAtMillis();

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                bodyString = responseBody.string();
            }
            if(!response.isSuccessful() || bodyString == null){
                return result;
            }
            Timber.d("bodyString:" + bodyString);
        }catch (IOException e){
            e.printStackTrace();
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            // Only status 1 carries a score, read from data.similarity. For example, a reply with
            // status 1 and data.similarity 0.87 yields 0.87.
            if (jsonObject.getInt("status") == 1) {
                result = jsonObject.getJSONObject("data").getDouble("similarity");
            }
        }catch (Exception e){
            // an unreadable response leaves the similarity at 0.0
        }

        return result;
    }

    /**
     * FaceScanCallback sets this on every handled frame, and it is read back through isOutOfRange.
     */
    public final void setOutOfRange(boolean outOfRange){
        this.outOfRange = outOfRange;
    }

    public final MutableLiveData<Bitmap> getFullImage() {
        return this.fullImage;
    }
    public final MutableLiveData<Bitmap> getFaceImage() {
        return this.faceImage;
    }

    public final Rect getScanArea(){
        return this.scanArea;
    }

    public final MutableLiveData<Double> getSimilarity(){
        return this.similarity;
    }

    public final double getScale(){
        return this.scale;
    }

    public final boolean isOutOfRange() {
        return this.outOfRange;
    }

    public final MutableLiveData<Boolean> getSuccess() {
        return this.success;
    }
}
