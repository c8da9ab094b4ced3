package com.lanmero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.batch.BatchEditFragment;
import app.core.HomeSettings;
import app.filter.ui.ProjectListFragment;
import app.onboarding.OnboardFragment;
import app.screens.HomeFragment;
import app.screens.HomeFragment2;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.LanmeroFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LanmeroActivityTest {
  static {
    TestBackend.start();
    // the host's media player plays any source (the onboarding videos)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  @Before
  public void freshSettings() {
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
  }

  /**
   * First run: onboarding; its tutorial link opens the page's video (in the app's web view, with no YouTube app); its
   * last Next marks it done and opens home, whose tabs show their screens.
   */
  @Test
  public void firstRunOnboardsThenHomeTabsShowTheirScreens() {
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    idle();
    assertTrue(activity.getActiveFragment() instanceof OnboardFragment);
    assertEquals("http://www.youtube.com/watch?v=-_gA6zHSisk", TestBackend.watchTutorial(activity, activity.getWindow().getDecorView()));
    for (int page = 0; page < 4 && activity.getActiveFragment() instanceof OnboardFragment; page++) {
      activity.findViewById(R.id.txtNext).performClick();
      idle();
    }
    assertTrue(HomeSettings.getBoolean(activity, "PREF_ONBORADING_DONE", false));
    HomeFragment2 home = (HomeFragment2) activity.getActiveFragment();
    assertTrue(shown(home) instanceof HomeFragment);
    activity.findViewById(R.id.cardProject).performClick();
    idle();
    assertTrue(shown(home) instanceof ProjectListFragment);
    activity.findViewById(R.id.cardBatch).performClick();
    idle();
    assertTrue(shown(home) instanceof BatchEditFragment);
    activity.findViewById(R.id.cardEdit).performClick();
    idle();
    assertTrue(shown(home) instanceof HomeFragment);
    assertTrue(activity.findViewById(R.id.cardEdit).findViewById(R.id.title).isSelected());
    assertFalse(activity.findViewById(R.id.cardBatch).findViewById(R.id.title).isSelected());
  }

  /** An image shared to the app (SEND image/*) opens the photo editor on that image. */
  @Test
  public void sharedImageOpensTheEditorOnIt() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
    Bitmap picture = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.BLUE);
    try (FileOutputStream out = new FileOutputStream(png)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class, share).setup().get();
    idle();
    assertTrue(activity.getActiveFragment() instanceof LanmeroFragment);
    for (int i = 0; i < 500 && LanmeroApplication.getInstance().getCurrentBitmap() == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
    Bitmap opened = LanmeroApplication.getInstance().getCurrentBitmap();
    assertEquals(30, opened.getWidth());
    assertEquals(Color.BLUE, opened.getPixel(3, 3));
  }

  /** On home: a file path in "param" opens the editor, a web link does not; back needs a second press to leave. */
  @Test
  public void homeIntakeAndExit() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup();
    LanmeroActivity activity = c.get();
    idle();
    c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/page")));
    idle();
    assertTrue(activity.getActiveFragment() instanceof HomeFragment2);
    activity.onBackPressed();
    idle();
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());

    c = Robolectric.buildActivity(LanmeroActivity.class).setup();
    idle();
    c.newIntent(new Intent().putExtra("param", "/sdcard/a.png"));
    idle();
    assertEquals(Uri.fromFile(new File("/sdcard/a.png")),
        c.get().getActiveFragment().getArguments().getParcelable("IMAGE_URI"));
  }

  static Fragment shown(HomeFragment2 home) {
    return home.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
