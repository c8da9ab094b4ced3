/*
 * Uploads images for the app's image features and polls the status of generated results. The
 * presigned path goes through uploadWithPresignedUrl, which describes one file as JSON, posts that
 * description with a feature type, and reads back upload slots. It then hands the matching slot to
 * dispatchUpload, which calls postImageBytes to PUT the raw bytes, and reports the slot's content
 * URL to the caller. requestImageUpload and requestImageGeneration instead send one multipart POST
 * and parse the reply into an ImageGenerationResponse. scheduleRetry starts a StatusPollTask on
 * the main looper, and the static generationMode is shared with StatusResponseListener, which sets
 * it when polling ends.
 */
package com.lanmero.managers;

import helpers.AppUtils;

import callbacks.FailureCallback;
import callbacks.SuccessCallback;

import app.tools.FileUtils;

import requests.RawStringRequest;

import network.MultipartRequest;
import network.NetworkHeaders;

import responses.ByteResponse;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmero.ai.modelphotoshoot.ModelPersonShootView;
import com.lanmero.application.BaseApplication;
import com.lanmero.constants.UrlConstants;
import com.lanmero.databinding.ObservableInt;
import com.lanmero.feed.FeedRequest;
import com.lanmero.feed.FeedRequestQueue;
import com.lanmero.models.ImageGenerationResponse;
import com.lanmero.models.PresignedUrlData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadManager {

    /**
     * The constant's name is sent as assetType, and it also picks the content type: MASKED_IMG
     * gives image/png and IMG gives image/jpeg.
     */
    public enum FILE_TYPE {
        IMG, MASKED_IMG;
    }

    /**
     * The constant's name is sent exactly as declared, lower case included, as featureType in the
     * presign request body.
     */
    public enum FEATURE_TYPE {
        inpaint, avatar, aireplace, photoshoot, aifilter, rembg, modelphotoshoot;
    }

    /**
     * Package-visible and static, so one value is shared by all callers; it starts at NOT_STARTED
     * and StatusResponseListener sets it to SUCCESS or FAIL when a poll reaches a final status.
     */
    static ModelPersonShootView.GenerationModes generationMode = ModelPersonShootView.GenerationModes.NOT_STARTED;

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static FileUploadManager instance;

    /**
     * Keyed by file path; a second upload of the same path replaces the earlier ObservableInt,
     * because HashMap.put overwrites.
     */
    private HashMap<String, ObservableInt> progressByPath = new HashMap<>();

    private FileUploadManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FileUploadManager getInstance() {
        if (instance == null) {
            instance = new FileUploadManager();
        }
        return instance;
    }

    // Sends the raw file bytes to the given (presigned) URL.
    private void postImageBytes(final Uri imageFileUri, String url, final String contentType,
                                final Response.Listener<String> listener, final Response.ErrorListener errorListener) {

        // The wrapping listeners only forward to the caller's listeners. The k override reads the
        // whole file into a byte array through FileUtils.readBytes each time it is called.
        RawStringRequest volleyIoStream = new RawStringRequest(Request.Method.PUT, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                listener.onResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                errorListener.onErrorResponse(volleyError);
            }
        }) {

            @Override
            public String l() {
                return contentType;
            }

            @Override
            public byte[] k() throws AuthFailureError {
                return FileUtils.readBytes(imageFileUri);
            }

            @Override
            public Map<String, String> p() throws AuthFailureError {
                // Adds the app's auth token under the key "auth" to the header map returned by
                // NetworkHeaders.
                Map<String, String> params = NetworkHeaders.getInstance().getHeaders();
                params.put("auth" , BaseApplication.getInstance().getAuthToken(null));
                return params;
            }
        };
        // The request runs on the application's shared Volley queue, so the callbacks arrive from
        // that queue and not from this call.
        BaseApplication.getInstance().getRequestQueue().add(volleyIoStream);
    }

    /**
     * Builds {"featureType": name, "contents": [items in list order]}. For example, inpaint with
     * one item gives {"featureType":"inpaint","contents":[{...}]}, and an empty list gives an
     * empty array. A JSONException is rethrown unchecked.
     */
    private String buildRequestBody(ArrayList<JSONObject> list, FEATURE_TYPE featureType) {
        JSONObject mainObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            mainObject.put("featureType",featureType.toString());
            for (JSONObject object: list)
                array.put(object);

            mainObject.put("contents", array);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return mainObject.toString();
    }

    /**
     * Makes two requests in a chain: first the presign request, then a PUT of the file to the
     * returned URL. On success the caller receives the content URL, not the PUT reply. Errors from
     * either step, and a presign reply that is not successful, all reach errorListener.
     */
    public void uploadWithPresignedUrl(String filePath, FILE_TYPE fileType, FEATURE_TYPE featureType, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        ObservableInt progressObj = new ObservableInt();
        // Registers a fresh progress holder for this path before any request starts.
        progressByPath.put(filePath, progressObj);

        Calendar calendar = Calendar.getInstance();
        // The start time is kept only to log the total upload duration when the PUT succeeds.
        long startTime = calendar.getTimeInMillis();

        ArrayList<JSONObject> contents = new ArrayList<>();

        File file = new File(filePath);
        JSONObject jsonObject = new JSONObject();
        try {
            // The size is the byte length of the whole file, read synchronously on the calling
            // thread before anything is sent.
            jsonObject.put("size", FileUtils.readBytes(Uri.fromFile(file)).length);
            // The PUT below applies the same masked-or-not rule, so both requests declare the same
            // content type.
            jsonObject.put("contentType", fileType == FILE_TYPE.MASKED_IMG ? "image/png" : "image/jpeg");
            jsonObject.put("assetType", fileType.toString());
            // This fixed reference "1" is the key used to find this file's entry in the presign
            // reply.
            jsonObject.put("assetRefId", "1");
            jsonObject.put("name", file.getName());
            contents.add(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Requests presigned URLs first, then uploads the file to the matching one.
        FeedRequest presignRequest = new FeedRequest<>
                (UrlConstants.PRESIGNED_UPLOAD_URL, PresignedUrlData.class,
                new Response.Listener<PresignedUrlData>() {

                    private void deliverError(Response.ErrorListener listener, VolleyError error) {
                        listener.onErrorResponse(error);
                    }

                    @Override
                    public void onResponse(PresignedUrlData data) {

                        // Every returned entry whose assetRefId equals "1", ignoring case, starts
                        // an upload. If no entry matches, neither listener is called; if several
                        // match, several uploads and callbacks follow.
                        if (data.isSuccess()) {
                            List<PresignedUrlData.PresignedUrlContent> contents = data.getBody().contents;

                            for (PresignedUrlData.PresignedUrlContent content : contents) {
                                if (content.assetRefId.equalsIgnoreCase("1")) {
                                    dispatchUpload(FileUploadManager.this, Uri.fromFile(file),
                                            content.presignedUrl, fileType == FILE_TYPE.MASKED_IMG ? "image/png" : "image/jpeg",
                                            new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            Calendar calendar = Calendar.getInstance();
                                            long stopTime = calendar.getTimeInMillis();

                                            Log.d("Morgan", "Upload Success Time taken : "+(stopTime - startTime) + " ms");
                                            // Passes contentUrl from the presign reply to the
                                            // caller; the PUT's response body s is not used.
                                            listener.onResponse(content.contentUrl);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            deliverError(errorListener, volleyError);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Turns an unsuccessful reply into a VolleyError so the caller handles
                            // one error type for every failure.
                            errorListener.onErrorResponse(new VolleyError(""));
                        }
                    }
                },
                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorListener.onErrorResponse(volleyError);
                    }
                });
        presignRequest.setMethod(1);
        // Caching is turned off, so every call asks the server for new upload URLs.
        presignRequest.setCacheEnabled(false);

        // The body holds the single file description built above, tagged with the feature type.
        FeedRequestQueue.getInstance().addRequest(presignRequest, buildRequestBody(contents, featureType));
    }

    // Polls the generation status after a delay derived from the backoff value.
    public static void scheduleRetry(int attempts, float iniBackoff, int maxAttempts, String assetId,
                               final SuccessCallback onSuccess, final FailureCallback onFailure) {

        long timeSpent = System.currentTimeMillis();

        Handler handler1 = new Handler(Looper.getMainLooper());
        // The wait is iniBackoff times ten, truncated to whole milliseconds; for example, 300
        // gives 3000 ms. StatusResponseListener passes the same backoff to every retry, so each
        // poll waits the same time. Note that attempts is passed to the task after maxAttempts.
        handler1.postDelayed(new StatusPollTask(maxAttempts, attempts, onFailure, assetId, onSuccess, iniBackoff), (long) (iniBackoff * 10.0f));

    }

    /**
     * Sends a multipart POST to IMAGE_UPLOAD_URL with a form field generateImageRequest that
     * carries requestJson, plus the bitmap as a JPEG part named "file". The reply bytes are parsed
     * with the app's Gson into an ImageGenerationResponse, and errors go straight to
     * errorListener.
     */
    public void requestImageUpload(final String requestJson, final Bitmap bitmap, final Response.Listener<ImageGenerationResponse> listener, final Response.ErrorListener errorListener) {
        MultipartRequest postRequest = new MultipartRequest(Request.Method.POST, UrlConstants.IMAGE_UPLOAD_URL, new Response.Listener<ByteResponse>() {
            @Override
            public void onResponse(ByteResponse response) {
                // new String(byte[]) decodes with the platform default charset before the JSON is
                // parsed.
                String loginData = new String(response.data);
                Gson gson = AppUtils.getGson();
                ImageGenerationResponse serverResponse = (ImageGenerationResponse) gson.fromJson(loginData, ImageGenerationResponse.class);
                listener.onResponse(serverResponse);
            }
        }, errorListener) {
            @Override
            public Map<String, String> p() {
                Map<String, String> headers = NetworkHeaders.getInstance().getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> t() {
                Map<String, String> params = new HashMap<>();
                params.put("generateImageRequest", requestJson);
                return params;
            }


            @Override
            protected Map<String, MultipartRequest.DataPart> getByteData() {
                Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                // With a null bitmap the request still goes out, carrying only the JSON field.
                if (bitmap != null) {
                    byte[] bytes = FileUtils.bitmapToBytes(bitmap);
                    params.put("file", new MultipartRequest.DataPart("file_avatar.jpg", bytes, "image/jpeg"));
                }
                return params;
            }

        };

        postRequest.b0(false);
        BaseApplication.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Works like requestImageUpload, but posts to MASK_UPLOAD_URL and names the image part
     * "imageFile"; the file name sent is still "file_avatar.jpg".
     */
    public void requestImageGeneration(final String requestJson, final Bitmap bitmap, final Response.Listener<ImageGenerationResponse> listener, final Response.ErrorListener errorListener) {
        MultipartRequest postRequest = new MultipartRequest(Request.Method.POST, UrlConstants.MASK_UPLOAD_URL, new Response.Listener<ByteResponse>() {
            @Override
            public void onResponse(ByteResponse response) {
                String loginData = new String(response.data);
                Gson gson = AppUtils.getGson();
                ImageGenerationResponse serverResponse = (ImageGenerationResponse) gson.fromJson(loginData, ImageGenerationResponse.class);
                listener.onResponse(serverResponse);
            }
        }, errorListener) {
            @Override
            public Map<String, String> p() {
                Map<String, String> headers = NetworkHeaders.getInstance().getHeaders();

                return headers;
            }

            @Override
            protected Map<String, String> t() {
                Map<String, String> params = new HashMap<>();
                params.put("generateImageRequest", requestJson);
                return params;
            }


            @Override
            protected Map<String, MultipartRequest.DataPart> getByteData() {
                Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                // With a null bitmap only the generateImageRequest field is sent.
                if (bitmap != null) {
                    byte[] bytes = FileUtils.bitmapToBytes(bitmap);
                    params.put("imageFile", new MultipartRequest.DataPart("file_avatar.jpg", bytes, "image/jpeg"));
                }
                return params;
            }

        };

        postRequest.b0(false);
        BaseApplication.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Forwards to the given instance's private postImageBytes; the presign listener uses it to
     * start the PUT.
     */
    static void dispatchUpload(FileUploadManager obj, Uri fileUri, String fileUrl, String contentType, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        obj.postImageBytes(fileUri, fileUrl, contentType, listener, errorListener);
    }


}
