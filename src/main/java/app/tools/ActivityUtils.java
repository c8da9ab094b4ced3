/*
 * Answers whether an Activity can still be used and whether the user has paid access. Since
 * isNewCheckEnabled returns true, isActivityValid rejects null, destroyed and finishing activities
 * alike; hasPaidAccess accepts a purchase first, then a referral.
 */
package app.tools;

import android.app.Activity;

import com.lanmero.payment.PurchaseManager;

import app.core.ReferralCountHolder;

public class ActivityUtils {

    public static boolean isActivityValid(Activity activity) {
        if (activity == null) return false;
        final boolean isNewCheckEnabled = isNewCheckEnabled();
        boolean isValid = false;
        if (isNewCheckEnabled) {
            isValid = isActivityUsable(activity);
        } else {
            // Reached only if isNewCheckEnabled returns false; this check ignores the destroyed
            // state.
            isValid = !activity.isFinishing();
        }
        return isValid;
    }

    public static boolean hasPaidAccess() {
        final boolean isAllowed = PurchaseManager.getInstance().isAllowed();
        if (isAllowed)
            return isAllowed;
        return ReferralCountHolder.getInstance().hasReferral();
    }

    public static final boolean isNewCheckEnabled() {
        return true;
    }

    private static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }
}
