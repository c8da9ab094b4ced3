/*
 * Drives the app from a first launch through onboarding, home's tabs, settings and its Terms page,
 * the pro page, a store, the template editor and a tool card's gallery into the photo editor,
 * checking at each screen that the listed controls show inside the window. The test method carries
 * the walk and calls row, open, shown, find and idle. Screens started by a tap are caught as
 * intents on the calling activity's shadow and built by hand, so each open must follow the tap
 * that started it. Time moves only through the main looper's clock, 400 ms per idle or 20 ms per
 * round inside the waits.
 */
package com.lanmero;

import static com.lanmero.OnScreen.rect;
import static com.lanmero.OnScreen.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.batch.BatchEditFragmentTest;
import app.core.HomeSettings;
import app.gallery.GalleryFragmentTest;
import app.gallery.StoreFeedsTest;
import app.home.sections.StoreSectionHolder;
import app.home.sections.TemplateSectionHolder;
import app.onboarding.OnboardFragment;
import app.screens.HomeFragment2;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.InappPopUpActivity;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.activities.TemplateStoreActivity;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.view.TemplatizerRecyclerView;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The walk from the start on a phone of 360 by 740 dp: each screen within three touches of the first one is reached
 * by touch, and the controls its code uses show with room inside the window ({@link OnScreen#rect}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartWalkTest {
  static {
    // The static block runs when the class loads, before Robolectric builds any application, so
    // the backend's URL property is set first; start makes only one backend per JVM.
    TestBackend.start();
  }

  @Before
  public void freshSettings() {
    // A static field outlives the per-test application Robolectric makes, so it is set to null
    // here to drop whatever an earlier test in the same JVM left in it.
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
    // Every media source gets a default MediaInfo, so the screens' videos can be prepared under
    // ShadowMediaPlayer without per-source setup.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  @After
  public void allowGlideTagAgain() throws Exception {
    // Clears Glide's once-per-process view-tag flag so the next test's new application can set it
    // again.
    TestBackend.allowGlideTagAgain();
  }

  /**
   * First run: onboarding, the start-up message, home's tabs (Batch's Let's go opens the gallery), settings and its
   * Terms page, the pro page, a store's See all, a template in the template editor, a tool card's gallery and the
   * picked photo in the photo editor.
   */
  @Test
  public void screensWithinThreeTouchesOfTheStartShowTheirControlsAndTakeTouches() throws Exception {
    // Storage permissions are granted before any activity starts, so screens that read or write
    // external storage do not stop to ask.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    File dcim = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
    // Adds one photo under the app's DCIM dir so the gallery opened at the end has a photo to
    // pick.
    GalleryFragmentTest.addPhotos(new Object[] {1L, new File(dcim, "beach.png").getPath(), 200L, "beach.png", "10", "Camera"});
    LanmeroActivity home = Robolectric.buildActivity(LanmeroActivity.class).setup().visible().get();
    idle();
    // Next is tapped until home replaces onboarding; the cap of four rounds lets a stuck pager
    // fall through to the assertion below instead of looping forever.
    for (int page = 0; page < 4 && home.getActiveFragment() instanceof OnboardFragment; page++) {
      shown(home, R.id.txtWatchTutorial, R.id.viewPager);
      tap(home.findViewById(R.id.txtNext));
      idle();
    }
    assertTrue(home.getActiveFragment() instanceof HomeFragment2);

    // the start-up message over home
    InappPopUpActivity message = open(InappPopUpActivity.class, home);
    shown(message, R.id.viewPager, R.id.tv_get_started);
    tap(message.findViewById(R.id.btnCancel));
    assertTrue(message.isFinishing());

    // home's bar and tabs
    shown(home, R.id.imgLeftMenu, R.id.pro_container, R.id.cardEdit, R.id.cardProject, R.id.cardBatch);
    OnScreen.apart(home.findViewById(R.id.top_layout), home.findViewById(R.id.recyclerView));
    OnScreen.apart(home.findViewById(R.id.recyclerView), home.findViewById(R.id.bottomLayout));
    tap(home.findViewById(R.id.cardProject));
    idle();
    shown(home, R.id.btn_enable_lib_access);
    tap(home.findViewById(R.id.cardBatch));
    String letsGo = home.getString(R.string.lets_go);
    // Batch's page fills in later, so the clock moves in 20 ms rounds until a view showing Let's
    // go exists before it is tapped.
    TestBackend.waitUntilClockMoves(() -> BatchEditFragmentTest.withText(home.getWindow().getDecorView(), letsGo) != null);
    shown(home, R.id.cardVideoView);
    tap(BatchEditFragmentTest.withText(home.getWindow().getDecorView(), letsGo));
    GalleryFragmentTest.started(home, GalleryActivity.class.getName());
    tap(home.findViewById(R.id.cardEdit));
    idle();
    assertTrue(home.findViewById(R.id.cardEdit).findViewById(R.id.title).isSelected());

    // settings, and its Terms page
    tap(home.findViewById(R.id.imgLeftMenu));
    LanmeroFragmentActivity settings = open(LanmeroFragmentActivity.class, home);
    shown(settings, R.id.imgBack, R.id.cardBgVideoView, R.id.radioButtonStandard, R.id.radioButtonHigh);
    // The Terms row is found by its tag; String.valueOf turns a null tag into "null", so untagged
    // views are compared without failing.
    tap(BatchEditFragmentTest.withTag(settings.getWindow().getDecorView(), tag -> "TERMS_OF_USE".equals(String.valueOf(tag))));
    LanmeroFragmentActivity terms = open(LanmeroFragmentActivity.class, settings);
    shown(terms, R.id.imgBack);
    // the host lays a web view out at 0 by 0; the room its frame gives it is measured
    assertTrue(terms.findViewById(R.id.webView).getMeasuredHeight() > 0);

    // the pro page
    tap(home.findViewById(R.id.imgPro));
    LanmeroFragmentActivity pro = open(LanmeroFragmentActivity.class, home);
    shown(pro, R.id.imgCancel, R.id.tvLanmeroPro, R.id.restorePurchase, R.id.terms, R.id.privacy);
    tap(pro.findViewById(R.id.imgCancel));
    assertTrue(pro.isFinishing());

    // a store strip's See all: the store's pack and its cells
    RecyclerView rows = ((SwipeRefreshRecyclerView) home.findViewById(R.id.recyclerView)).getRecyclerView();
    tap(row(rows, StoreSectionHolder.class).findViewById(R.id.tv_see_all));
    TemplateStoreActivity store = open(TemplateStoreActivity.class, home);
    // Store cells load from the local backend, so the wait holds until a shown view with the image
    // id exists.
    TestBackend.waitUntilClockMoves(() -> find(store.getWindow().getDecorView(), v -> v.getId() == R.id.image) != null);
    shown(store, R.id.backIcon, R.id.title, R.id.albumList);
    rect(find(store.getWindow().getDecorView(), v -> v.getId() == R.id.image));

    // a template strip's first design in the template editor, and its Add panel
    RecyclerView strip = StoreFeedsTest.find(row(rows, TemplateSectionHolder.class), TemplatizerRecyclerView.class);
    tap(strip.getChildAt(0));
    TemplateActivity editor = open(TemplateActivity.class, home);
    // A canvas wider than 0 means the editor has been laid out, so the control checks below
    // measure real places.
    TestBackend.waitUntilClockMoves(() -> editor.getCanvasView() != null && editor.getCanvasView().getWidth() > 0);
    shown(editor, R.id.imgBack, R.id.imgUndo, R.id.imgRedo, R.id.imgThreeDot, R.id.imgExport, R.id.backgroundView,
        R.id.resizeView, R.id.editVideoView);
    OnScreen.apart(editor.getCanvasView(), editor.findViewById(R.id.addView));
    tap(editor.findViewById(R.id.addView));
    idle();
    shown(editor, R.id.imgText, R.id.imgImage, R.id.imgIllustrations, R.id.imgShape, R.id.imgSticker);

    // a tool card: the gallery, and the photo picked there in the photo editor
    rows.scrollToPosition(0);
    idle();
    tap(GalleryFragmentTest.toolCard(home, R.id.drawer_instant_filter));
    ShadowActivity.IntentForResult pick = GalleryFragmentTest.started(home, GalleryActivity.class.getName());
    // The gallery is built from the same intent home sent, so its result can be handed back to
    // home against that intent below.
    GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().visible().get();
    RecyclerView grid = gallery.findViewById(R.id.photosList);
    TestBackend.waitUntilClockMoves(() -> grid.findViewHolderForAdapterPosition(1) != null);
    shown(gallery, R.id.actionBarBack, R.id.albumList);
    tap(grid.findViewHolderForAdapterPosition(1).itemView);
    TestBackend.waitUntilClockMoves(gallery::isFinishing);
    // Robolectric does not carry results between activities built by hand, so the gallery's result
    // code and intent are passed to home here.
    shadowOf(home).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    TestBackend.waitUntilClockMoves(() -> home.getActiveFragment() instanceof LanmeroFragment
        && ((LanmeroFragment) home.getActiveFragment()).getEditorView() != null);
    tap(home.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    idle();
    shown(home, R.id.btnOpen, R.id.btnCrop, R.id.btnSave, R.id.gpuimage, R.id.btnUndo, R.id.btnRedo, R.id.toolbar);
  }

  /** The home list's first row of this kind, scrolled whole into view. */
  static View row(RecyclerView rows, Class<?> kind) {
    // A one-element array holds the result because the lambda cannot assign a local variable.
    View[] found = new View[1];
    TestBackend.waitUntilClockMoves(() -> {
      // Each position is scrolled into view so its holder is bound; the outer wait repeats the
      // scan while the clock moves, since rows arrive after loading.
      for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount() && found[0] == null; i++) {
        rows.scrollToPosition(i);
        idle();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
        found[0] = kind.isInstance(holder) ? holder.itemView : null;
      }
      return found[0] != null;
    });
    // A row cut off at the bottom is scrolled up by the overhang: bottom 900 in a list 700 high
    // scrolls 200 px, so the whole row lies inside the list.
    if (found[0].getBottom() > rows.getHeight()) {
      rows.scrollBy(0, found[0].getBottom() - rows.getHeight());
      idle();
    }
    return found[0];
  }

  /** The activity of this type that the screen started last, built and shown. */
  static <T extends Activity> T open(Class<T> type, Activity from) {
    Intent[] next = new Intent[1];
    TestBackend.waitUntilClockMoves(() -> {
      // Every started intent is drained, and the last one naming the type wins; intents for other
      // screens are discarded along the way.
      for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
        if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
      }
      return next[0] != null;
    });
    T screen = Robolectric.buildActivity(type, next[0]).setup().visible().get();
    idle();
    return screen;
  }

  /**
   * Each id's view is checked by OnScreen.rect.
   */
  static void shown(Activity screen, int... ids) {
    for (int id : ids) {
      rect(screen.findViewById(id));
    }
  }

  /**
   * Depth-first and in child order, the first match wins; isShown is false under any hidden
   * ancestor, so a hidden subtree never yields a match.
   */
  static View find(View view, java.util.function.Predicate<View> test) {
    if (view.isShown() && test.test(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), test);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  static void idle() {
    // Runs main-looper work due within the next 400 ms of looper time; unlike the waits it never
    // sleeps, so work on other threads may still be running.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
  }
}
