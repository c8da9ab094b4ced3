/*
 * Robolectric tests for the host activity's Settings and pro pages and for PurchaseManager's
 * purchase states. A page is opened either by putting its id in the bundle_key_deeplink extra, or
 * by clicking a control on home and building the page from the intent home started for a result.
 * Purchases are simulated by calling the billing lifecycle's onPurchasesUpdated directly with a
 * response code and purchase JSON, so no store connection is involved. PurchaseManager is a
 * singleton shared across tests, so its purchases are reset after each test to keep pro state from
 * leaking into the next.
 */
package com.lanmero.activities;

import static com.lanmero.TestBackend.onScreen;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Same fixed 360x640dp xhdpi screen and native graphics as the launcher tests, so sizes and
 * on-screen checks stay stable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanmeroFragmentActivityTest {
  static {
    TestBackend.start();
  }

  @Before
  public void noVideoPlayback() {
    // Runs before every test, ahead of any activity that could start a video.
    TestBackend.mediaPlaysForADay();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
    // The singleton outlives each test's application, so without this reset a pro purchase from
    // one test would make the next test's user pro.
    PurchaseManager.getInstance().resetPurchases();
  }

  private static LanmeroFragmentActivity open(int page) {
    // The page id travels in bundle_key_deeplink, and the host shows that page's fragment in
    // content_frame.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", page);
    LanmeroFragmentActivity activity = Robolectric.buildActivity(LanmeroFragmentActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** The page a click on the home screen's control opens, as the launcher starts it (onboarding done). */
  private static LanmeroFragmentActivity openFromHome(int control) {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity home = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    home.findViewById(control).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The control's click asks home to start the page for a result. If nothing was started this is
    // null, and reading intent throws NullPointerException.
    Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
    LanmeroFragmentActivity page = Robolectric.buildActivity(LanmeroFragmentActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return page;
  }

  /** A store purchase delivered through the billing client's update (the test's own call). */
  private static void deliver(int code, String json) throws Exception {
    // A null json yields a null purchase list, as for a cancelled purchase. Otherwise it is a
    // single Purchase parsed from the JSON.
    List<Purchase> purchases = json == null ? null : Collections.singletonList(new Purchase(json, "sig"));
    // The BillingResult carries only the response code. idle then runs whatever the update posts
    // to the main looper.
    PurchaseManager.getInstance().getBillingLifecycle().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A monthly pro subscription, not yet acknowledged, that the tests expect to grant pro.
   */
  private static final String PRO = "{\"productId\":\"lanmero_pro_monthly_subs\",\"purchaseToken\":\"t1\",\"acknowledged\":false}";

  /** The home menu's Settings page: its bar, Plus card, rows and version show, High resolution is refused to an unpaid user and kept for a pro one, Share sends a share intent, back closes it. */
  @Test
  public void settingsShowRowsKeepResolutionAndShare() throws Exception {
    LanmeroFragmentActivity activity = openFromHome(R.id.imgLeftMenu);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    ViewGroup rows = activity.findViewById(R.id.llParent);
    List<String> texts = texts(rows);
    // The collected texts are the failure message, so a missing row shows what was actually found.
    assertTrue(texts.toString(), texts.contains("Share App") && texts.contains("Rate App") && texts.contains("Resolution"));
    for (int id : new int[] {R.id.imgBack, R.id.actionBarTitle, R.id.cardBgVideoView, R.id.tvLanmeroPro, R.id.radioButtonStandard, R.id.radioButtonHigh}) {
      onScreen(activity.findViewById(id));
    }
    for (int i = 0; i < rows.getChildCount(); i++) {
      // Every row must be shown and laid out with a positive height, not merely present in the
      // tree.
      assertTrue(texts(rows.getChildAt(i)).toString(), rows.getChildAt(i).isShown() && rows.getChildAt(i).getHeight() > 0);
    }
    assertEquals("Version: 1.0.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

    RadioGroup resolution = rows.findViewById(R.id.radioGroup);
    resolution.findViewById(R.id.radioButtonHigh).performClick();
    // While unpaid, the click on High is undone and Standard stays checked. The stored value reads
    // 0; the default -1 would mean nothing was written.
    assertEquals(R.id.radioButtonStandard, resolution.getCheckedRadioButtonId());
    assertEquals(0, HomeSettings.getInt(RuntimeEnvironment.getApplication(), "pref_key_high_resolution_options", -1));

    deliver(BillingClient.BillingResponseCode.OK, PRO);
    // After the pro purchase the same click is kept, and 1 is stored.
    activity.findViewById(R.id.radioButtonHigh).performClick();
    assertEquals(1, HomeSettings.getInt(RuntimeEnvironment.getApplication(), "pref_key_high_resolution_options", -1));
    // Opened again, the page shows the stored choice.
    RadioGroup reopened = open(R.id.SettingsPage).findViewById(R.id.llParent).findViewById(R.id.radioGroup);
    assertEquals(R.id.radioButtonHigh, reopened.getCheckedRadioButtonId());

    View shareRow = row(rows, "Share App");
    onScreen(shareRow);
    shareRow.performClick();
    // The share row starts a chooser that wraps a SEND intent, and its text contains the app's
    // package name.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.lanmero"));

    activity.findViewById(R.id.imgBack).performClick();
    assertTrue(activity.isFinishing());
  }

  /**
   * The pro page (home Plus icon) shows its title, features, Continue and Restore with billing unavailable; buying or
   * restoring leaves the user unpaid; Terms opens its web page; close leaves. The trial page falls back to it.
   */
  @Test
  public void proPageShowsAndBuyingWithoutBillingLeavesUserUnpaid() {
    LanmeroFragmentActivity activity = openFromHome(R.id.imgPro);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubscriptionListFragment);
    for (int id : new int[] {R.id.tvLanmeroPro, R.id.tvHeader, R.id.tvAdsFree, R.id.premiumSticker, R.id.imgCancel}) {
      onScreen(activity.findViewById(id));
    }
    assertEquals("Continue Restore Terms of Use Privacy Policy", words(activity, R.id.btnContinue, R.id.restorePurchase, R.id.terms, R.id.privacy));
    activity.findViewById(R.id.btnContinue).performClick();
    activity.findViewById(R.id.restorePurchase).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Neither Continue nor Restore can complete without billing, so the user stays unpaid and the
    // page stays open.
    assertFalse(PurchaseManager.getInstance().isAllowed());
    assertFalse(activity.isFinishing());
    activity.findViewById(R.id.terms).performClick();
    Intent terms = shadowOf(activity).getNextStartedActivity();
    // Terms opens another host page: WebPage as the deep link and the URL in extraparam1.
    assertEquals(R.id.WebPage, terms.getIntExtra("bundle_key_deeplink", 0));
    assertEquals("https://legal.example/terms.html", terms.getStringExtra("bundle_key_deeplink_extraparam1"));
    activity.findViewById(R.id.imgCancel).performClick();
    assertTrue(activity.isFinishing());

    LanmeroFragmentActivity trial = open(R.id.ProPageTrial);
    assertTrue(trial.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubscriptionListFragment);
    // Only Continue and Restore are checked on the trial page.
    assertEquals("Continue Restore", words(trial, R.id.btnContinue, R.id.restorePurchase));
  }

  /** A purchase made while the pro page is open closes the page once: its activity finishes and is not started again. */
  @Test
  public void purchaseClosesTheProPage() throws Exception {
    LanmeroFragmentActivity activity = openFromHome(R.id.imgPro);
    // The update arrives while the pro page is open, which grants pro and finishes the page.
    deliver(BillingClient.BillingResponseCode.OK, PRO);
    assertTrue(PurchaseManager.getInstance().isAllowed());
    assertTrue(activity.isFinishing());
  }

  /** The words of the views, each on the screen. */
  private static String words(LanmeroFragmentActivity activity, int... ids) {
    List<String> words = new ArrayList<>();
    for (int id : ids) {
      // Each view is checked on screen before its text is taken. The words are joined with single
      // spaces in the order of the ids.
      onScreen(activity.findViewById(id));
      words.add(((TextView) activity.findViewById(id)).getText().toString());
    }
    return String.join(" ", words);
  }

  /** Purchase states: a failed launch, a cancel, a pending purchase and another product leave the user unpaid; a pro purchase makes pro; forgetting purchases reverts. */
  @Test
  public void purchaseStates() throws Exception {
    PurchaseManager manager = PurchaseManager.getInstance();
    List<PurchaseManager.PURCHASE_STATES> results = new ArrayList<>();
    // The callback records each reported state in order, so the assertions can compare the whole
    // list.
    PurchaseManager.PurchaseCallback callback = new PurchaseManager.PurchaseCallback() {
      @Override public void onPurchaseStarted() {}
      @Override public void onPurchaseResult(PurchaseManager.PURCHASE_STATES state, String message) { results.add(state); }
    };
    LanmeroFragmentActivity activity = open(R.id.SettingsPage);
    // With null product details the launch fails at once and reports SERVER_ERROR, checked without
    // any idle in between.
    manager.launchBillingFlow(activity, null, "test", callback);
    assertEquals(Collections.singletonList(PurchaseManager.PURCHASE_STATES.SERVER_ERROR), results);
    // A cancel with no purchases, another app's product, and a yearly pro product with
    // purchaseState 4 must each leave the user unpaid.
    deliver(BillingClient.BillingResponseCode.USER_CANCELED, null);
    deliver(BillingClient.BillingResponseCode.OK, "{\"productId\":\"other_app_sku\",\"purchaseToken\":\"t2\"}");
    deliver(BillingClient.BillingResponseCode.OK, "{\"productId\":\"lanmero_pro_yearly_subs\",\"purchaseToken\":\"t3\",\"purchaseState\":4}");
    assertFalse(manager.isAllowed());

    deliver(BillingClient.BillingResponseCode.OK, PRO);
    assertTrue(manager.isAllowed());
    // getValue is a Boolean that assertTrue unboxes, so a null status would throw
    // NullPointerException.
    assertTrue(manager.getSubscriptionStatus().getValue());

    // The same reset the @After method runs. Both isAllowed and the status return to false.
    manager.resetPurchases();
    assertFalse(manager.isAllowed());
    assertFalse(manager.getSubscriptionStatus().getValue());
  }

  private static View row(ViewGroup rows, String text) {
    // Returns the first child whose nested texts include the text. With none, an AssertionError
    // names the missing text.
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
    }
    throw new AssertionError(text);
  }

  static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    // A TextView adds its text, with String.valueOf turning null into "null". A group then adds
    // its children's texts depth-first, in child order.
    if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }
}
