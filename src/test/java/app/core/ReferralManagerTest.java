package app.core;

import static com.lanmero.TestBackend.waitUntil;
import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.gallery.GalleryFragmentTest;
import app.home.sections.ReferralHolder;
import app.screens.HomeFragment2;
import app.tools.HomeToolRepository;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.backend.LocalBackend;
import com.lanmero.constants.Constants;
import com.lanmero.constants.UrlConstants;
import com.lanmero.models.BranchFreshInstallData;
import com.lanmero.models.GenerateReferralCodeResponseModel;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.view.ReferralBottomSheet;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferralManagerTest {
  static {
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /** On start the referral history comes from the backend; the referral sheet shares the link it holds. */
  @Test
  public void startLoadsHistoryAndSheetSharesTheLink() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntil(() -> ReferralManager.getInstance().getSubscriptionHistory() != null);
    ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
    assertTrue(history.body.referralLink.contains("/r/"));
    assertNotNull(HomeSettings.getString(activity, "PREF_REFER_EARN_HISTORY"));
    // Branch reports no session: no install is captured
    assertNull(HomeSettings.getString(activity, "PREFERENCE_REFERRAL_INSTALL_CAPTURED"));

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
    assertNull(HomeSettings.getString(RuntimeEnvironment.getApplication(), "PREFERENCE_REFERRAL_INSTALL_CAPTURED"));
  }

  /** A referral earned while the home shows pops up the Plus message; the screen rotated then, the home comes back. */
  @Test
  public void rotationWithTheEarnedReferralPopUpShownKeepsTheHome() {
    freshProcess();
    org.robolectric.android.controller.ActivityController<LanmeroActivity> home = Robolectric.buildActivity(LanmeroActivity.class).setup();
    waitUntil(() -> ReferralManager.getInstance().getSubscriptionHistory() != null);
    ReferralManager.getInstance().getReferralEarnedObservable().setValue(true);
    String earned = RuntimeEnvironment.getApplication().getString(R.string.promo_referral_earned);
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && earned.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
    home.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.get().getActiveFragment() instanceof HomeFragment2);
  }

  /** A fresh process: the launcher reads the remote settings once per process (AppInitializer), home rows likewise. */
  private static void freshProcess() {
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
    ReflectionHelpers.setStaticField(AppInitializer.class, "instance", null);
    ReflectionHelpers.setStaticField(HomeToolRepository.class, "instance", null);
    Constants.analyticsEnabled = false;
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    TestBackend.mediaPlaysForADay();
  }

  /**
   * The backend's remote settings turn referrals on: for an unpaid user the launcher's home shows the referral card and
   * settings the Refer & Earn row; each opens the referral sheet on the backend's history, which shares the link.
   */
  @Test
  public void remoteSettingsShowTheReferralEntries() {
    freshProcess();
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    View card = homeReferralCard(activity, true);
    card.performClick();
    sharesTheLink(activity);

    activity.findViewById(R.id.imgLeftMenu).performClick();
    Intent settingsPage = GalleryFragmentTest.started(activity, LanmeroFragmentActivity.class.getName()).intent;
    LanmeroFragmentActivity settings = Robolectric.buildActivity(LanmeroFragmentActivity.class, settingsPage).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    View row = referEarnRow(settings.getWindow().getDecorView());
    row.performClick();
    sharesTheLink(settings);
  }

  /**
   * Remote settings that turn referrals off take the entries away, also when an earlier run left them on; a fetch that
   * can't reach the backend fails and leaves the earlier value in effect.
   */
  @Test
  public void referralEntriesFollowTheRemoteValueAndSurviveAFailedFetch() throws Exception {
    File data = Files.createTempDirectory("backend-off").toFile();
    Path shipped = new File(System.getProperty("lanmero.backend.data", "stubs/backend-data")).toPath();
    try (Stream<Path> files = Files.walk(shipped)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Path target = data.toPath().resolve(shipped.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(target); else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Files.write(new File(data, "remote_config.json").toPath(), "{\"is_referral_enabled\": false, \"homeVersion\": 100}".getBytes("UTF-8"));
    LocalBackend off = new LocalBackend(data);
    off.start(0);
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    String backend = UrlConstants.BASE_URL; // the app's own requests stay on the shared backend
    try {
      // referrals were on in an earlier run; now the remote settings say off
      freshProcess();
      HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREFF_REFERRAL_ENABLED", true);
      System.setProperty("lanmero.backend.url", off.getBaseUrl());
      LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
      waitUntil(() -> !HomeSettings.getBoolean(activity, "PREFF_REFERRAL_ENABLED", true));
      assertNull(homeReferralCard(activity, false));
      activity.findViewById(R.id.imgLeftMenu).performClick();
      Intent settingsPage = GalleryFragmentTest.started(activity, LanmeroFragmentActivity.class.getName()).intent;
      LanmeroFragmentActivity settings = Robolectric.buildActivity(LanmeroFragmentActivity.class, settingsPage).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(referEarnRow(settings.getWindow().getDecorView()));

      // on again in an earlier run; now the backend can't be reached: the earlier value stays
      freshProcess();
      HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREFF_REFERRAL_ENABLED", true);
      System.setProperty("lanmero.backend.url", "http://127.0.0.1:" + closedPort + "/");
      LanmeroActivity offline = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
      assertNotNull(homeReferralCard(offline, true));
      assertTrue(Constants.analyticsEnabled);
    } finally {
      System.setProperty("lanmero.backend.url", backend);
      off.stop();
      try (Stream<Path> files = Files.walk(data.toPath())) {
        files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
  }

  /** The home list's referral card, scrolled into view once the home rows are in; with expected false, null when absent. */
  private static View homeReferralCard(LanmeroActivity activity, boolean expected) {
    View[] card = new View[1];
    BooleanSupplier found = () -> {
      if (!(activity.getActiveFragment() instanceof HomeFragment2)) return false;
      Fragment home = activity.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
      if (home == null || home.getView() == null) return false;
      RecyclerView rows = ((SwipeRefreshRecyclerView) home.getView().findViewById(R.id.recyclerView)).getRecyclerView();
      if (rows.getAdapter() == null || rows.getAdapter().getItemCount() < 7) return false; // tools, portrait, the feed
      rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < rows.getChildCount(); i++) {
        if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof ReferralHolder) card[0] = rows.getChildAt(i);
      }
      return card[0] != null || !expected;
    };
    waitUntilClockMoves(found);
    return card[0];
  }

  /** Settings' Refer & Earn row, or null. */
  private static View referEarnRow(View view) {
    if (view.getTag() != null && "REFER_EARN".equals(String.valueOf(view.getTag()))) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = referEarnRow(((ViewGroup) view).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  /** The referral sheet opens on the backend's history; its share button shares the history's link. */
  private static void sharesTheLink(Activity host) {
    waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReferralBottomSheet && ShadowDialog.getLatestDialog().isShowing());
    ReferralBottomSheet sheet = (ReferralBottomSheet) ShadowDialog.getLatestDialog();
    ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
    String link = history.body.referralLink;
    assertTrue(link, link.startsWith(System.getProperty("lanmero.backend.url") + "r/"));
    String reward = ((TextView) sheet.findViewById(R.id.txtView)).getText().toString();
    assertTrue(reward, reward.contains(String.valueOf(history.body.deviceReferralConfig.maxDaysBenefitsForReferrer)));
    sheet.findViewById(R.id.share_referral_link).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent chooser = shadowOf(host).getNextStartedActivity();
    assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    sheet.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static BranchFreshInstallData install(String link, String deviceId) {
    return new com.google.gson.Gson().fromJson("{\"+clicked_branch_link\":true,\"~referring_link\":\"" + link
        + "\",\"current_device_id\":\"" + deviceId + "\"}", BranchFreshInstallData.class);
  }

  /** A history with subscriptions but no referral config: the sheet shows its history view with the default reward days. */
  @Test
  public void historyWithoutConfigShowsTheDefaultDays() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntil(() -> ReferralManager.getInstance().getSubscriptionHistory() != null);
    // the history stored by an earlier run, read before the backend answers
    HomeSettings.putString(activity, "PREF_REFER_EARN_HISTORY", "{\"body\":{\"subscriptions\":[{}],\"successfulReferrals\":1}}");
    int session = com.lanmero.application.BaseApplication.sessionValue;
    com.lanmero.application.BaseApplication.sessionValue = 1; // a later session shows the cached history at once
    try {
      ReferralBottomSheet sheet = new ReferralBottomSheet(activity);
      sheet.loadReferralHistory();
      assertTrue(sheet.isShowing());
      assertEquals("1", ((TextView) sheet.findViewById(R.id.count_referrals)).getText().toString());
      String reward = ((TextView) sheet.findViewById(R.id.txtView)).getText().toString();
      assertTrue(reward, reward.contains(String.valueOf(ReferralBottomSheet.defaultDays)));
    } finally {
      com.lanmero.application.BaseApplication.sessionValue = session;
    }
  }
}
