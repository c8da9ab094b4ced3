/*
 * Runs one poll of an asset's generation status. When run, it first checks whether the attempt
 * count has reached maxAttempts and, if so, fails with the server_error string. Otherwise it posts
 * {"assetId": id} to the status endpoint and leaves the reply to StatusResponseListener. That
 * listener starts the next poll through FileUploadManager.scheduleRetry with attempt plus one.
 */
package com.lanmero.managers;

import callbacks.FailureCallback;
import callbacks.SuccessCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.constants.UrlConstants;
import com.lanmero.feed.FeedRequest;
import com.lanmero.feed.FeedRequestQueue;
import com.lanmero.models.ImageFromTextStatusData;

class StatusPollTask implements Runnable {


    final int maxAttempts;
    final int attempt;
    final FailureCallback onFailure;
    final String assetId;
    final SuccessCallback onSuccess;
    /**
     * Holds the backoff value, not the actual wait; scheduleRetry waits ten times this value in
     * milliseconds.
     */
    final float delayMs;

    StatusPollTask(int maxAttempts, int attempt, FailureCallback onFailure, String assetId, SuccessCallback onSuccess, float delayMs) {
        this.maxAttempts = maxAttempts;
        this.attempt = attempt;
        this.onFailure = onFailure;
        this.assetId = assetId;
        this.onSuccess = onSuccess;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {

        // The check is exact equality, so attempt must start at or below maxAttempts. For example,
        // with a maximum of 5 and a start of 0, attempts 0 to 4 send requests and attempt 5 fails
        // without sending one.
        if (maxAttempts == attempt) {
            onFailure.onFailure(new Exception(BaseApplication.getInstance().getString(R.string.server_error)));
            return;
        }

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("assetId", assetId);

        FeedRequest request = new FeedRequest<>
                (UrlConstants.IMAGE_FROM_TEXT_STATUS, ImageFromTextStatusData.class,
                        new StatusResponseListener(this),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Any network error is reported with the generic server_error
                                // message, and the VolleyError's details are dropped.
                                onFailure.onFailure(new Exception(BaseApplication.getInstance().getString(R.string.server_error)));
                            }
                        });

        request.setCacheEnabled(false);
        request.setMethod(1);
        FeedRequestQueue.getInstance().addRequest(request, requestBody.toString());
    }

}
