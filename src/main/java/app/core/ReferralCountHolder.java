/*
 * Reads the stored referral count once, when the singleton is first created, and reports whether
 * at least one referral exists; later changes to the preference are not seen by that instance.
 */
package app.core;

import com.lanmero.application.LanmeroApplication;

public class ReferralCountHolder {

    private static ReferralCountHolder instance;
    private int referralCount = 0;

    private ReferralCountHolder() {
        referralCount = HomeSettings.getInt(LanmeroApplication.getInstance(), "PREFF_REFERRAL_COUNT", 0);
    }

    public static ReferralCountHolder getInstance() {
        if (instance == null) {
            instance = new ReferralCountHolder();
        }
        return instance;
    }

    public boolean hasReferral() {
        return referralCount >= 1;
    }
}
