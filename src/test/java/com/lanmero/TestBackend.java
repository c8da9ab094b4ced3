package com.lanmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.bratalor.tabs.WebviewActivity;
import com.bumptech.glide.request.target.ViewTarget;
import com.lanmero.backend.LocalBackend;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * One backend stand-in per test JVM, on a free loopback port. UrlConstants reads its base URL once, when it
 * loads, so this runs before the application starts. Also the host setup the test classes share.
 */
public final class TestBackend {

  private static LocalBackend backend;

  private TestBackend() {}

  public static synchronized String start() {
    if (backend == null) {
      try {
        backend = new LocalBackend();
        backend.start(0);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      System.setProperty("lanmero.backend.url", "http://127.0.0.1:" + backend.getPort() + "/");
    }
    return System.getProperty("lanmero.backend.url");
  }

  /** Every media source plays for a day (the screens' looping videos). */
  public static void mediaPlaysForADay() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  public static void allowGlideTagAgain() throws Exception {
    Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
    used.setAccessible(true);
    used.setBoolean(null, false);
  }

  /** Idles the main looper until the condition holds, giving the code's own threads 10 ms a round. */
  public static void waitUntil(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      pause();
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** As waitUntil, with the main looper's clock moving 20 ms a round (posted delays run). */
  public static void waitUntilClockMoves(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      pause();
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Long work on the code's own threads: the clock moves 20 ms a round, for at most 90 s. */
  public static void idleUntil(BooleanSupplier done) {
    long deadline = System.currentTimeMillis() + 90_000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.yield();
    }
    assertTrue(done.getAsBoolean());
  }

  /** The view shows on the screen (shown, with a size, not clipped away); its place in the window. */
  public static Rect onScreen(View view) {
    Rect place = new Rect();
    assertTrue(view + " does not show", view.isShown() && view.getGlobalVisibleRect(place) && !place.isEmpty());
    return place;
  }

  /**
   * The user clicks the "Watch tutorial" link the screen shows under the view; with no YouTube app and no custom-tab
   * browser the video opens in the app's web view: its URL.
   */
  public static String watchTutorial(Activity screen, View under) {
    TextView link = under.findViewById(R.id.txtWatchTutorial);
    onScreen(link);
    assertEquals("Watch tutorial", link.getText().toString());
    link.performClick();
    Intent web = shadowOf(screen).getNextStartedActivity();
    assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
    return web.getStringExtra("extra.url");
  }

  private static void pause() {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
