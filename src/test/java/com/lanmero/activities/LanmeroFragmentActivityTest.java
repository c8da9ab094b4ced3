package com.lanmero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import app.core.HomeSettings;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.fragments.SettingsFragment;
import com.lanmero.fragments.SubscriptionListFragment;
import com.lanmero.payment.PurchaseManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanmeroFragmentActivityTest {

  @Before
  public void noVideoPlayback() {
    TestBackend.mediaPlaysForADay();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
    PurchaseManager.getInstance().resetPurchases();
  }

  private static LanmeroFragmentActivity open(int page) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", page);
    LanmeroFragmentActivity activity = Robolectric.buildActivity(LanmeroFragmentActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** A store purchase delivered through the billing client's update (the test's own call). */
  private static void deliver(int code, String json) throws Exception {
    List<Purchase> purchases = json == null ? null : Collections.singletonList(new Purchase(json, "sig"));
    PurchaseManager.getInstance().getBillingLifecycle().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static final String PRO = "{\"productId\":\"lanmero_pro_monthly_subs\",\"purchaseToken\":\"t1\",\"acknowledged\":false}";

  /** The home menu's Settings page: its rows show, High resolution is refused to an unpaid user and kept for a pro one, Share sends a share intent. */
  @Test
  public void settingsShowRowsKeepResolutionAndShare() throws Exception {
    LanmeroFragmentActivity activity = open(R.id.SettingsPage);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    ViewGroup rows = activity.findViewById(R.id.llParent);
    List<String> texts = texts(rows);
    assertTrue(texts.toString(), texts.contains("Share App") && texts.contains("Rate App") && texts.contains("Resolution"));

    RadioGroup resolution = rows.findViewById(R.id.radioGroup);
    resolution.findViewById(R.id.radioButtonHigh).performClick();
    assertEquals(R.id.radioButtonStandard, resolution.getCheckedRadioButtonId());
    assertEquals(0, HomeSettings.getInt(RuntimeEnvironment.getApplication(), "pref_key_high_resolution_options", -1));

    deliver(BillingClient.BillingResponseCode.OK, PRO);
    activity.findViewById(R.id.radioButtonHigh).performClick();
    assertEquals(1, HomeSettings.getInt(RuntimeEnvironment.getApplication(), "pref_key_high_resolution_options", -1));
    // Opened again, the page shows the stored choice.
    RadioGroup reopened = open(R.id.SettingsPage).findViewById(R.id.llParent).findViewById(R.id.radioGroup);
    assertEquals(R.id.radioButtonHigh, reopened.getCheckedRadioButtonId());

    row(rows, "Share App").performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.lanmero"));
  }

  /** The pro page (openProPage) shows with billing unavailable; buying or restoring leaves the user unpaid; the trial page falls back to it. */
  @Test
  public void proPageShowsAndBuyingWithoutBillingLeavesUserUnpaid() {
    LanmeroFragmentActivity activity = open(R.id.ProPage);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubscriptionListFragment);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLanmeroPro).getVisibility());
    activity.findViewById(R.id.btnContinue).performClick();
    activity.findViewById(R.id.restorePurchase).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(PurchaseManager.getInstance().isAllowed());
    assertFalse(activity.isFinishing());

    LanmeroFragmentActivity trial = open(R.id.ProPageTrial);
    assertTrue(trial.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubscriptionListFragment);
  }

  /** Purchase states: a failed launch, a cancel, a pending purchase and another product leave the user unpaid; a pro purchase makes pro; forgetting purchases reverts. */
  @Test
  public void purchaseStates() throws Exception {
    PurchaseManager manager = PurchaseManager.getInstance();
    List<PurchaseManager.PURCHASE_STATES> results = new ArrayList<>();
    PurchaseManager.PurchaseCallback callback = new PurchaseManager.PurchaseCallback() {
      @Override public void onPurchaseStarted() {}
      @Override public void onPurchaseResult(PurchaseManager.PURCHASE_STATES state, String message) { results.add(state); }
    };
    LanmeroFragmentActivity activity = open(R.id.SettingsPage);
    manager.launchBillingFlow(activity, null, "test", callback);
    assertEquals(Collections.singletonList(PurchaseManager.PURCHASE_STATES.SERVER_ERROR), results);
    deliver(BillingClient.BillingResponseCode.USER_CANCELED, null);
    deliver(BillingClient.BillingResponseCode.OK, "{\"productId\":\"other_app_sku\",\"purchaseToken\":\"t2\"}");
    deliver(BillingClient.BillingResponseCode.OK, "{\"productId\":\"lanmero_pro_yearly_subs\",\"purchaseToken\":\"t3\",\"purchaseState\":4}");
    assertFalse(manager.isAllowed());

    deliver(BillingClient.BillingResponseCode.OK, PRO);
    assertTrue(manager.isAllowed());
    assertTrue(manager.getSubscriptionStatus().getValue());

    manager.resetPurchases();
    assertFalse(manager.isAllowed());
    assertFalse(manager.getSubscriptionStatus().getValue());
  }

  private static View row(ViewGroup rows, String text) {
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
    }
    throw new AssertionError(text);
  }

  static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }
}
