// Stand-in for io.branch.referral.Branch (the Branch SDK), which the registry does not serve. There
// is no Branch server: the instance exists, and no session or referral data ever arrives.
package io.branch.referral;

import android.content.Context;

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

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
