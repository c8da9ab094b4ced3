package com.lanmero.activities;

import static com.lanmero.TestBackend.onScreen;
import static com.lanmero.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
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
import org.robolectric.shadows.ShadowActivity;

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

  /** Start-up in-app message: fetched from the backend, shown in the pop-up (1232); its button routes the caller to the templates deep link (the gallery opens). */
  @Test
  public void inAppPopUpShowsTheBackendMessageAndRoutesItsAction() {
    Intent settings = new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.SettingsPage);
    LanmeroFragmentActivity caller = Robolectric.buildActivity(LanmeroFragmentActivity.class, settings).setup().get();
    caller.fetchInAppNotifications();
    ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
    waitUntil(() -> request[0] != null || (request[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
    assertEquals(InappPopUpActivity.class.getName(), request[0].intent.getComponent().getClassName());

    InappPopUpActivity popUp = Robolectric.buildActivity(InappPopUpActivity.class, request[0].intent).setup().visible().get();
    waitUntil(() -> ((ViewPager) popUp.findViewById(R.id.viewPager)).getAdapter() != null);
    TextView button = popUp.findViewById(R.id.tv_get_started);
    assertEquals("Fresh templates", ((TextView) popUp.findViewById(R.id.onboard_text)).getText().toString());
    assertEquals("Open templates", button.getText().toString());
    button.performClick();
    assertTrue(popUp.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());

    shadowOf(caller).receiveResult(request[0].intent, Activity.RESULT_OK, shadowOf(popUp).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
    assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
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
