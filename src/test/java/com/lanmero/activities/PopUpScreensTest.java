package com.lanmero.activities;

import static com.lanmero.TestBackend.onScreen;
import static com.lanmero.OnScreen.tap;
import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.core.HomeSettings;
import app.gallery.GalleryFragmentTest;
import com.lanmero.OnScreen;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.tutorials.TutorialsManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PopUpScreensTest {
  static {
    TestBackend.start();
  }

  @Before
  public void noVideoPlayback() {
    TestBackend.mediaPlaysForADay();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /**
   * Start-up in-app message: the launcher fetches it from the backend and shows it in the pop-up (1232): its picture,
   * title, text, button and close show apart, the picture and close from the top of the screen; the close ends it,
   * its button routes the launcher to the templates deep link (the gallery opens).
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void inAppPopUpShowsTheBackendMessageAndRoutesItsAction() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity launcher = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    Intent request = GalleryFragmentTest.started(launcher, InappPopUpActivity.class.getName()).intent;

    InappPopUpActivity closed = shown(request);
    tap(closed.findViewById(R.id.btnCancel));
    assertTrue(closed.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

    InappPopUpActivity popUp = shown(request);
    OnScreen.shot(popUp, "inapp-popup");
    // its picture and close reach the top of the screen: no empty toolbar strip above them
    assertEquals(0, OnScreen.rect(popUp.findViewById(R.id.bgImage)).top);
    assertTrue(OnScreen.rect(popUp.findViewById(R.id.btnCancel)).top < 56 * popUp.getResources().getDisplayMetrics().density);
    View picture = ((ViewPager) popUp.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.imgMain);
    TextView title = popUp.findViewById(R.id.onboard_text);
    TextView text = popUp.findViewById(R.id.onboard_subText);
    TextView button = popUp.findViewById(R.id.tv_get_started);
    assertEquals("Fresh templates", title.getText().toString());
    assertEquals("Sale and birthday templates are in the store.", text.getText().toString());
    assertEquals("Open templates", button.getText().toString());
    OnScreen.apart(popUp.findViewById(R.id.btnCancel), picture);
    OnScreen.apart(picture, title);
    OnScreen.apart(title, text);
    OnScreen.apart(text, button);
    tap(button);
    assertTrue(popUp.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());

    shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, shadowOf(popUp).getResultIntent());
    GalleryFragmentTest.started(launcher, GalleryActivity.class.getName());
  }

  /** A message item with no link and no media type shows its page; its button closes the pop-up as a cancel. */
  @Test
  public void inAppItemWithoutLinkOrMediaTypeShowsAndCancels() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity launcher = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    Intent request = GalleryFragmentTest.started(launcher, InappPopUpActivity.class.getName()).intent;
    com.lanmero.models.InAppNotificationData.NotificationItem item =
        com.lanmero.application.LanmeroApplication.getInstance().getPendingNotification().getBody().getNotifications().get(0).items.get(0);
    item.deeplinkUrl = null;
    item.contentType = null;
    InappPopUpActivity popUp = shown(request);
    tap(popUp.findViewById(R.id.tv_get_started));
    assertTrue(popUp.isFinishing());
    assertEquals("cancel", shadowOf(popUp).getResultIntent().getStringExtra("param2"));
  }

  /** The pop-up the launcher asked for, once its page shows the backend's picture. */
  private static InappPopUpActivity shown(Intent request) {
    InappPopUpActivity popUp = Robolectric.buildActivity(InappPopUpActivity.class, request).setup().visible().get();
    ViewPager pager = popUp.findViewById(R.id.viewPager);
    waitUntilClockMoves(() -> pager.getChildCount() > 0
        && ((ImageView) pager.getChildAt(0).findViewById(R.id.imgMain)).getDrawable() != null);
    return popUp;
  }

  /** A tool's tutorial (launchTutorial) shows its page and its link; with no YouTube app and no custom-tab browser the video opens in the app's web view. */
  @Test
  public void tutorialShowsItsPageAndFallsBackToTheWebView() {
    Activity host = Robolectric.buildActivity(LanmeroFragmentActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.SettingsPage)).setup().get();
    TutorialsManager.getInstance().launchTutorial(host, TutorialsManager.Type.FILTER);
    Intent started = shadowOf(host).getNextStartedActivity();
    VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    ViewPager pager = player.findViewById(R.id.viewPager);
    assertEquals(1, pager.getAdapter().getCount());
    assertEquals(host.getString(R.string.string_instant_filter), ((TextView) pager.findViewById(R.id.txtTitle)).getText().toString());
    assertEquals("http://www.youtube.com/watch?v=X-qBWa4mAgw", TestBackend.watchTutorial(player, pager));
    onScreen(player.findViewById(R.id.btnCancel));
    player.findViewById(R.id.btnCancel).performClick();
    assertTrue(player.isFinishing());
  }

  /**
   * An in-app message page in the web view (its bridge returns the message's action): its own pages open there, a
   * link or redirect to another site opens in the browser, where the page can't reach the bridge.
   */
  @Test
  public void messagePageKeepsOnlyItsOwnSiteInTheWebView() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
        .putExtra("param", "https://news.example/offer").putExtra("param1", "Offer").putExtra("param2", true);
    WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    android.webkit.WebView web = page.findViewById(R.id.webView);
    android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
    assertFalse(client.shouldOverrideUrlLoading(web, "https://news.example/offer/terms"));
    assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
    Intent browser = shadowOf(page).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://other.example/page", browser.getDataString());
  }

  /** With a browser that serves custom tabs (and no YouTube app), a tutorial's watch link opens the video in that browser's tab. */
  @Test
  public void tutorialOpensInTheCustomTabBrowser() {
    android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
    browser.activityInfo = new android.content.pm.ActivityInfo();
    browser.activityInfo.packageName = "org.browser.example";
    browser.activityInfo.name = "org.browser.example.Main";
    browser.serviceInfo = new android.content.pm.ServiceInfo();
    browser.serviceInfo.packageName = browser.activityInfo.packageName;
    browser.serviceInfo.name = "org.browser.example.Tabs";
    org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://")), browser);
    packages.addResolveInfoForIntent(new Intent(androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        .setPackage(browser.activityInfo.packageName), browser);
    Activity host = Robolectric.buildActivity(LanmeroFragmentActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.SettingsPage)).setup().get();
    TutorialsManager.getInstance().launchTutorial(host, TutorialsManager.Type.FILTER);
    VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    player.findViewById(R.id.txtWatchTutorial).performClick();
    Intent tab = shadowOf(player).getNextStartedActivity();
    assertEquals(browser.activityInfo.packageName, tab.getPackage());
    assertEquals("http://www.youtube.com/watch?v=X-qBWa4mAgw", tab.getDataString());
    // Android starts a custom tab only in a browser: the intent must not ask for a non-browser app
    assertEquals(0, tab.getFlags() & Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
  }

  /** The template editor's video button opens the cross-promotion card (TemplateOptionsView.openCrossPromotion); its close button closes it. */
  @Test
  public void crossPromotionShowsItsCardAndCloses() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPromotionActivity.class).putExtra("video_url_key", R.raw.vmx_cross);
    CrossPromotionActivity card = Robolectric.buildActivity(CrossPromotionActivity.class, intent).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(card.findViewById(R.id.cardContainer).getHeight() > 0);
    card.findViewById(R.id.closeImg).performClick();
    assertTrue(card.isFinishing());
  }
}
