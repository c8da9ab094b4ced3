// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (the retired YouTube
// Android Player API), which the registry does not serve. The YouTube service is missing here and
// nothing can install it, so the error is not user-recoverable.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new Dialog(activity);
    }
}
