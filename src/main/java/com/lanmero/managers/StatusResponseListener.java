/*
 * Decides what happens after each status reply. An unsuccessful reply ends polling as FAIL. A body
 * status of "active" updates the cached usage counts, sets SUCCESS and passes the result to
 * onSuccess. "init" schedules another poll with the same backoff. Any other status, or a missing
 * body, ends as FAIL.
 */
package com.lanmero.managers;

import com.android.volley.Response;
import com.lanmero.ai.modelphotoshoot.ModelPersonShootView;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.ApiUsageDetails;
import com.lanmero.models.ImageFromTextStatusData;

class StatusResponseListener implements Response.Listener<ImageFromTextStatusData> {

    /**
     * Supplies the attempt count, backoff, asset id and callbacks that are reused for the next
     * poll or for reporting the outcome.
     */
    final StatusPollTask owner;

    StatusResponseListener(StatusPollTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ImageFromTextStatusData data) {

        if (!data.isSuccess()) {
            FileUploadManager.generationMode = ModelPersonShootView.GenerationModes.FAIL;
            owner.onFailure.onFailure(new Exception(data.getDescription()));

            // Usage figures are refreshed only when the application reports that they should be.
            if (LanmeroApplication.getInstance().shouldRefreshApiUsage())
                LanmeroApplication.getInstance().refreshApiUsage();

        } else {

            // Status values are compared ignoring case; a reply with a null body skips both
            // branches and ends in the final else.
            if ( (data.getBody() != null) && data.getBody().getStatus().equalsIgnoreCase("active") && data.isSuccess() ) {

                ApiUsageDetails apiUsageDetails = LanmeroApplication.getInstance().getApiUsageDetails();
                // The counts are copied only if usage details are already cached; otherwise they
                // are skipped.
                if ( apiUsageDetails != null ) {
                    apiUsageDetails.setPurchasedQuota(data.getBody().getPurchasedQuota());
                    apiUsageDetails.setConsumedCalls(data.getBody().getConsumedCalls());
                    apiUsageDetails.setPurchasedQuota(data.getBody().getPurchasedQuota());
                }

                FileUploadManager.generationMode = ModelPersonShootView.GenerationModes.SUCCESS;

                // onSuccess may be null, in which case the result is dropped after the mode is set
                // to SUCCESS.
                if ( owner.onSuccess != null )
                    owner.onSuccess.onSuccess(data.getBody().getResult());

            } else if ( (data.getBody() != null) && data.getBody().getStatus().equalsIgnoreCase("init") ) {
                // Still processing: poll again.
                FileUploadManager.scheduleRetry(owner.attempt+1, owner.delayMs, owner.maxAttempts, owner.assetId, owner.onSuccess, owner.onFailure);
            } else {

                // Reached for any status other than "active" or "init", and for a null body.
                FileUploadManager.generationMode = ModelPersonShootView.GenerationModes.FAIL;
                owner.onFailure.onFailure(new Exception(data.getDescription()));

                if (LanmeroApplication.getInstance().shouldRefreshApiUsage())
                    LanmeroApplication.getInstance().refreshApiUsage();
            }
        }
    }
}
