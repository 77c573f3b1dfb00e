package com.quadanix.eui.net;

import android.os.Handler;
import android.os.Looper;

import com.quadanix.eui.util.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's calls to its server: a JSON body in, the reply's text out through
 * ApiCallback.StringCallback on the main thread.
 */
public class HttpApi {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private static Handler mainHandler;

    public static void post(String url, String json, ApiCallback.StringCallback callback) {
        post(url, RequestBody.create(json == null ? "" : json, JSON), callback);
    }

    public static void post(String url, RequestBody body, ApiCallback.StringCallback callback) {
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /**
     * As post, with the call's whole time limited to timeoutSeconds.
     */
    public static void post(String url, String json, ApiCallback.StringCallback callback, int timeoutSeconds) {
        post(url, RequestBody.create(json == null ? "" : json, JSON), callback, timeoutSeconds);
    }

    public static void post(String url, RequestBody body, ApiCallback.StringCallback callback, int timeoutSeconds) {
        OkHttpClient timed = client.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        enqueue(timed, new Request.Builder().url(url).post(body).build(), callback);
    }

    /**
     * GET with the JSON text in the query parameter "data".
     */
    public static void get(String url, String json, ApiCallback.StringCallback callback) {
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder().addQueryParameter("data", json == null ? "" : json).build();
        enqueue(new Request.Builder().url(httpUrl).get().build(), callback);
    }

    /**
     * One file under partName, and each key of the JSON object params as a form field.
     */
    public static void postMultipart(String url, File file, String partName, String mimeType, String params,
                                     ApiCallback.StringCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFields(body, params);
        if (file != null && file.exists()) {
            body.addFormDataPart(partName, file.getName(), RequestBody.create(file, MediaType.parse(mimeType)));
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Each file under its key, each key of the JSON object params as a form field, then the
     * fields of extraParams (may be null).
     */
    public static void postMultipart(String url, Map<String, File> files, String mimeType, String params,
                                     Map<String, String> extraParams, ApiCallback.StringCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFields(body, params);
        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                if (file != null && file.exists()) {
                    body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, MediaType.parse(mimeType)));
                }
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private static void addFields(MultipartBody.Builder body, String params) {
        // A multipart body needs at least one part, so "data" always carries the whole object.
        body.addFormDataPart("data", params == null ? "{}" : params);
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.addFormDataPart(key, json.isNull(key) ? "" : json.get(key).toString());
            }
        } catch (Exception e) {
            Logger.logDebug("postMultipart params: " + e);
        }
    }

    private static void enqueue(Request request, ApiCallback.StringCallback callback) {
        enqueue(client, request, callback);
    }

    private static void enqueue(OkHttpClient httpClient, Request request, final ApiCallback.StringCallback callback) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    final String text = response.body() == null ? "" : response.body().string();
                    final int code = response.code();
                    response.close();
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onSuccess(text);
                            } else {
                                callback.onFailure(call, new IOException("HTTP " + code));
                            }
                        }
                    });
                } catch (final IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static synchronized void deliver(Runnable runnable) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
