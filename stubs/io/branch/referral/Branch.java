// Stand-in for io.branch.referral.Branch (the Branch SDK), which the registry does not serve. There
// is no Branch server: the instance exists, and no session starts and no referral data ever arrives.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * The session cannot start without the Branch server: the listener gets no parameters and an
     * error, on the main looper.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(null, new BranchError(
                            "Trouble initializing Branch. Check network connectivity or that your branch key is valid.",
                            BranchError.ERR_BRANCH_NO_CONNECTIVITY));
                }
            });
        }
        return false;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
