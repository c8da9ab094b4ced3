package app.core;

import static com.lanmero.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.models.BranchFreshInstallData;
import com.lanmero.models.GenerateReferralCodeResponseModel;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.view.ReferralBottomSheet;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReferralManagerTest {
  static {
    TestBackend.start();
  }

  /** On start the referral history comes from the backend; the referral sheet shares the link it holds. */
  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  @Test
  public void startLoadsHistoryAndSheetSharesTheLink() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntil(() -> ReferralManager.getInstance().getSubscriptionHistory() != null);
    ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
    assertTrue(history.body.referralLink.contains("/r/"));
    assertNotNull(HomeSettings.getString2(activity, "PREF_REFER_EARN_HISTORY"));
    // Branch reports no session: no install is captured
    assertNull(HomeSettings.getString2(activity, "PREFERENCE_REFERRAL_INSTALL_CAPTURED"));

    new ReferralBottomSheet(activity).loadReferralHistory();
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReferralBottomSheet && ShadowDialog.getLatestDialog().isShowing());
    ShadowDialog.getLatestDialog().findViewById(R.id.share_referral_link).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(ReferralManager.getInstance().getSubscriptionHistory().body.referralLink, share.getStringExtra(Intent.EXTRA_TEXT));
  }

  /** An install through this device's link earns the referral and refreshes the history; a repeat earns nothing. */
  @Test
  public void installThroughALinkEarnsOnce() {
    AtomicReference<GenerateReferralCodeResponseModel> code = new AtomicReference<>();
    ReferralManager referrals = ReferralManager.getInstance();
    referrals.fetchReferralCode(code::set, error -> { throw new AssertionError(error); }, false);
    waitUntil(() -> code.get() != null);
    assertFalse(referrals.getReferralEarnedObservable().getValue());

    referrals.sendReferralRequest(install(code.get().body.referralLink, "friend-1"));
    waitUntil(() -> referrals.getReferralEarnedObservable().getValue());
    assertEquals(1, referrals.getSubscriptionHistory().body.successfulReferrals);

    // the same friend again is answered but not earned; the capture is cleared all the same
    HomeSettings.putString(RuntimeEnvironment.getApplication(), "PREFERENCE_REFERRAL_INSTALL_CAPTURED", "{}");
    referrals.getReferralEarnedObservable().setValue(true);
    referrals.setSubscriptionHistory(null);
    referrals.sendReferralRequest(install(code.get().body.referralLink, "friend-1"));
    waitUntil(() -> referrals.getSubscriptionHistory() != null);
    assertFalse(referrals.getReferralEarnedObservable().getValue());
    assertNull(HomeSettings.getString2(RuntimeEnvironment.getApplication(), "PREFERENCE_REFERRAL_INSTALL_CAPTURED"));
  }

  static BranchFreshInstallData install(String link, String deviceId) {
    return new com.google.gson.Gson().fromJson("{\"+clicked_branch_link\":true,\"~referring_link\":\"" + link
        + "\",\"current_device_id\":\"" + deviceId + "\"}", BranchFreshInstallData.class);
  }
}
