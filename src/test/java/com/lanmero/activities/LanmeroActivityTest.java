/*
 * Robolectric tests that drive the launcher activity through first-run onboarding and the home
 * tabs, image intake from a share or a path extra, the double back press, the templatizer flow
 * through the gallery, and a cancelled template store. Each test builds the activity on a
 * simulated screen and advances the main looper, either with idle or with bounded waits, before
 * asserting. Because Robolectric never launches requested activities, follow-on screens are built
 * by hand from the intents the launcher asked for, and results are fed back with receiveResult.
 * Most tests first mark onboarding done so the launcher opens on home. The shown and shownCutout
 * helpers read the home's visible child fragment and search a view tree for a filled cutout image.
 */
package com.lanmero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.batch.BatchEditFragment;
import app.core.HomeSettings;
import app.core.ImageCache;
import app.filter.ui.ProjectListFragment;
import app.gallery.GalleryFragmentTest;
import app.onboarding.OnboardFragment;
import app.screens.HomeFragment2;
import app.screens.HomeFragment;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.LanmeroFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers fix a 360x640dp xhdpi screen, so layouts measure the same on every run. Native
 * graphics mode makes Bitmap compress, decode and getPixel work on real pixels, and the colour and
 * width assertions depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanmeroActivityTest {
  static {
    // A static initializer runs once, when the class is loaded, before any test method, so the
    // backend is started once for every test in the class.
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    // An @After method runs even when the test fails, so one failing test cannot leave the next
    // test's application unable to set the tag.
    TestBackend.allowGlideTagAgain();
  }

  /**
   * Nulling HomeSettings' static prefs field before each test keeps a value held from an earlier
   * test's application from carrying over, so the first-run test starts with the onboarding flag
   * unset.
   */
  @Before
  public void freshSettings() {
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
    // the host's media player plays any source (the onboarding videos)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  /**
   * First run: onboarding; its tutorial link opens the page's video (in the app's web view, with no YouTube app); its
   * last Next marks it done and opens home, whose tabs show their screens.
   */
  @Test
  public void firstRunOnboardsThenHomeTabsShowTheirScreens() {
    // setup() takes the activity through create, start and resume. No onboarding flag has been
    // stored, so the launcher is expected to show onboarding.
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    // idle() runs the posted tasks, such as fragment transactions, so getActiveFragment sees the
    // committed fragment.
    idle();
    assertTrue(activity.getActiveFragment() instanceof OnboardFragment);
    assertEquals("http://www.youtube.com/watch?v=-_gA6zHSisk", TestBackend.watchTutorial(activity, activity.getWindow().getDecorView()));
    // the web view opens on the video's page, with its bar's back
    Intent video = new Intent(activity, com.bratalor.tabs.WebviewActivity.class).putExtra("extra.url", "http://www.youtube.com/watch?v=-_gA6zHSisk");
    // Robolectric does not start the activity the link asked for, so the web view activity is
    // built directly from an intent that carries the same URL under extra.url.
    com.bratalor.tabs.WebviewActivity web = Robolectric.buildActivity(com.bratalor.tabs.WebviewActivity.class, video).setup().get();
    assertEquals("http://www.youtube.com/watch?v=-_gA6zHSisk", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    assertTrue(web.getSupportActionBar().isShowing());
    // At most four Next clicks, stopping as soon as onboarding is gone. If onboarding still shows
    // after four clicks, the cast to HomeFragment2 below throws ClassCastException.
    for (int page = 0; page < 4 && activity.getActiveFragment() instanceof OnboardFragment; page++) {
      activity.findViewById(R.id.txtNext).performClick();
      idle();
    }
    // The key is read exactly as written. A different spelling would return the default false.
    assertTrue(HomeSettings.getBoolean(activity, "PREF_ONBORADING_DONE", false));
    HomeFragment2 home = (HomeFragment2) activity.getActiveFragment();
    assertTrue(shown(home) instanceof HomeFragment);
    // Each card click swaps the child fragment in home's container, and idle lets that transaction
    // commit before shown() reads it.
    activity.findViewById(R.id.cardProject).performClick();
    idle();
    assertTrue(shown(home) instanceof ProjectListFragment);
    activity.findViewById(R.id.cardBatch).performClick();
    idle();
    assertTrue(shown(home) instanceof BatchEditFragment);
    activity.findViewById(R.id.cardEdit).performClick();
    idle();
    assertTrue(shown(home) instanceof HomeFragment);
    // After returning to Edit, only the current card's title is selected: Edit is true and Batch
    // is false.
    assertTrue(activity.findViewById(R.id.cardEdit).findViewById(R.id.title).isSelected());
    assertFalse(activity.findViewById(R.id.cardBatch).findViewById(R.id.title).isSelected());
  }

  /** An image shared to the app (SEND image/*) opens the photo editor on that image. */
  @Test
  public void sharedImageOpensTheEditorOnIt() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    // Writing the shared image to the editor's storage is expected to need this permission, so it
    // is granted up front.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
    // A 30x50 solid blue image. PNG is lossless, so the quality argument is ignored and the
    // decoded pixel stays exactly Color.BLUE, while the width of 30 identifies this image.
    Bitmap picture = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.BLUE);
    try (FileOutputStream out = new FileOutputStream(png)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class, share).setup().get();
    idle();
    assertTrue(activity.getActiveFragment() instanceof LanmeroFragment);
    // The bitmap loads asynchronously. The loop polls up to 500 times, advancing the clock 20 ms
    // each time, which is at most 10 seconds of simulated time. If no bitmap ever arrives, opened
    // is null and getWidth throws NullPointerException.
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
    // newIntent delivers the intent to the running activity through onNewIntent. A web link to
    // another site must leave home in place.
    c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/page")));
    idle();
    assertTrue(activity.getActiveFragment() instanceof HomeFragment2);
    // The first back press must not finish the activity. idle runs any work it posted, and only
    // the second press finishes.
    activity.onBackPressed();
    idle();
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());

    // A fresh activity is built because the first one is already finishing.
    c = Robolectric.buildActivity(LanmeroActivity.class).setup();
    idle();
    // The path in "param" reaches the editor fragment as IMAGE_URI, equal to Uri.fromFile of that
    // path.
    c.newIntent(new Intent().putExtra("param", "/sdcard/a.png"));
    idle();
    assertEquals(Uri.fromFile(new File("/sdcard/a.png")),
        c.get().getActiveFragment().getArguments().getParcelable("IMAGE_URI"));
  }

  /**
   * Home's Templatizer card: the photo picked in the gallery opens in the editor, which writes it as the first undo
   * state; the cutout then runs on that file and the templatizer opens on the photo. Every time, on two photos.
   */
  @Test
  public void templatizerCardOpensTheTemplatizerOnThePickedPhoto() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
    // Two gallery rows whose files sit in the app's external DCIM folder, so the picked photo can
    // be read back from disk.
    GalleryFragmentTest.addPhotos(new Object[] {1L, new File(dir, "beach.png").getPath(), 200L, "beach.png", "10", "Camera"},
        new Object[] {2L, new File(dir, "dog.png").getPath(), 100L, "dog.png", "20", "Pets"});
    for (int photo = 1; photo <= 2; photo++) {
      // Each pass builds a new launcher inside try-with-resources, and the controller is closed at
      // the end of the pass.
      try (ActivityController<LanmeroActivity> launch = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
        LanmeroActivity activity = launch.get();
        GalleryFragmentTest.startupMessageShown(activity);
        GalleryFragmentTest.toolCard(activity, R.id.drawer_creative_templatiser).performClick();
        ShadowActivity.IntentForResult request = GalleryFragmentTest.started(activity, GalleryActivity.class.getName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.photosList);
        int cell = photo; // after the camera tile, newest first
        TestBackend.waitUntil(() -> grid.findViewHolderForAdapterPosition(cell) != null);
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        TestBackend.waitUntil(gallery::isFinishing);
        // The gallery was built separately, so its result code and intent are handed to the
        // launcher by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // A one-element array, because the lambda can only capture effectively final locals. The
        // loop drains every started activity and keeps the first templatizer intent, skipping any
        // others such as the editor.
        Intent[] templatizer = new Intent[1];
        TestBackend.waitUntilClockMoves(() -> {
          for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && templatizer[0] == null;
              next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TemplatizerActivity.class.getName())) templatizer[0] = next;
          }
          return templatizer[0] != null;
        });
        // the cutout ran on the editor's first undo state, which holds the picked photo
        File undo = ImageCache.getCurrentUndoFile();
        // The application's first URI must be the current undo file, which shows the cutout ran on
        // the editor's saved state.
        assertEquals(undo.getPath(), LanmeroApplication.getInstance().getFirstUri().getPath());
        Bitmap source = BitmapFactory.decodeFile(undo.getPath());
        assertEquals(40, source.getWidth());
        // The red channel is 40 times the photo index: 40 for the first photo and 80 for the
        // second. This tells which pick was written.
        assertEquals(40 * photo, Color.red(source.getPixel(20, 15)));
        // the templatizer places the photo's cutout in the backend's templates
        TemplatizerActivity opened = Robolectric.buildActivity(TemplatizerActivity.class, templatizer[0]).setup().get();
        ImageView[] cutout = new ImageView[1];
        // The assignment inside the condition stores the found view for the checks that follow.
        TestBackend.waitUntilClockMoves(() -> (cutout[0] = shownCutout(opened.getWindow().getDecorView())) != null);
        Bitmap placed = ((BitmapDrawable) cutout[0].getDrawable()).getBitmap();
        assertEquals(40 * photo, Color.red(placed.getPixel(placed.getWidth() / 2, placed.getHeight() / 2)));
        assertFalse(opened.isFinishing());
        // The See all check runs only on the first pass.
        if (photo == 1) {
          // a section's See all lists that section's templates, each with the photo's cutout
          RecyclerView sections = ((com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView) opened.findViewById(R.id.recyclerView)).getRecyclerView();
          // The first section row's tvPrice view is clicked as its See all.
          sections.getChildAt(0).findViewById(R.id.tvPrice).performClick();
          TestBackend.waitUntilClockMoves(() -> opened.getSupportFragmentManager().getFragments().stream().anyMatch(
              f -> f instanceof app.filter.ui.TemplatizerViewAllFragment && f.isVisible() && shownCutout(f.getView()) != null));
        }
      }
    }
  }

  /** The template store opened from home (openTemplateStorePage, 1018) and left without a pick keeps the home. */
  @Test
  public void storeLeftWithoutAPickKeepsTheHome() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    GalleryFragmentTest.startupMessageShown(activity);
    // Cancelling the store's result must leave the active fragment on home.
    activity.openTemplateStorePage();
    Intent store = GalleryFragmentTest.started(activity, TemplateStoreActivity.class.getName()).intent;
    shadowOf(activity).receiveResult(store, android.app.Activity.RESULT_CANCELED, null);
    idle();
    assertTrue(activity.getActiveFragment() instanceof HomeFragment2);
  }

  /** A template card's cutout image that is shown with a picture in it. */
  public static ImageView shownCutout(View view) {
    // A view matches when it has the cutout id, is shown, and holds a BitmapDrawable. A view with
    // that id is assumed to be an ImageView, so the cast would fail on any other type.
    if (view.getId() == R.id.imageViewCutout && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
      return (ImageView) view;
    }
    // Depth-first search over the children in order, returning the first match. A leaf that is not
    // a group skips the loop and returns null.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      ImageView found = shownCutout(((ViewGroup) view).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  static Fragment shown(HomeFragment2 home) {
    // Reads home's child fragment manager, not the activity's, because the tabs live inside home.
    return home.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
  }

  static void idle() {
    // idle() runs every main-looper task that is due now, without advancing the clock. Delayed
    // work needs idleFor or the wait helpers.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
