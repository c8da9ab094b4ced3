package app.callback;

import com.lanmero.models.ReferralSubscriptionHistory;

/**
 * Receives the loaded referral subscription history.
 */
public interface HistoryCallback {
    void onHistoryUpdated(ReferralSubscriptionHistory history);
}
