package com.lanmero.activities;

import static com.lanmero.TestBackend.waitUntil;
import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.RectF;
import androidx.recyclerview.widget.RecyclerView;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.OnScreen;
import app.callback.UriTextCallback;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.application.LanmeroApplication;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CutoutOrOriginalActivityTest {
  static {
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @org.junit.After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /** The templatizer's cutout (openCutoutActivity, 2117): the subject is segmented automatically, confirming returns the cutout and its mask. */
  @Test
  public void cutoutSegmentsTheSubjectAndReturnsIt() throws Exception {
    File file = subjectPhoto();
    Intent settings = new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.SettingsPage);
    LanmeroFragmentActivity caller = Robolectric.buildActivity(LanmeroFragmentActivity.class, settings).setup().get();
    final Uri[] picked = new Uri[1];
    caller.openCutoutActivity(new UriTextCallback() {
      @Override public void onUriSelected(Uri uri, String type) { picked[0] = uri; }
      @Override public void onTextChanged(String text) {}
      @Override public void onBitmapSelected(Bitmap bitmap) {}
    }, file.getPath(), false, null, true);
    ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
    assertEquals(CutoutOrOriginalActivity.class.getName(), request.intent.getComponent().getClassName());

    CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, request.intent).setup().visible().get();
    waitUntil(() -> cutout.findViewById(R.id.btnDoubleTick) != null && cutout.findViewById(R.id.btnConfirm).isClickable());
    cutout.findViewById(R.id.btnDoubleTick).performClick();
    waitUntil(cutout::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(cutout).getResultCode());
    Bitmap mask = LanmeroApplication.getInstance().getSourceBitmap2();
    assertNotNull(mask);
    // The mask keeps the red subject and drops the white background.
    assertEquals(Color.WHITE, mask.getPixel(100, 100));
    assertEquals(Color.BLACK, mask.getPixel(2, 2));

    shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cutout).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(file.getPath(), picked[0].getPath());
  }

  /** A red square on white, written to the cache dir. */
  private static File subjectPhoto() throws Exception {
    TestBackend.mediaPlaysForADay();
    Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.WHITE);
    for (int x = 60; x < 140; x++) for (int y = 60; y < 140; y++) photo.setPixel(x, y, Color.RED);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "subject.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /**
   * The template editor's cutout of a photo (TemplateActivity.openCutoutEditor, plain mode): with the cutout
   * switched on, the binding's save (btnDone, saveCutoutToGallery) keeps the cut picture in the user's collection,
   * the collection table the store's collection list reads (StoreManager). btnDone is hidden by its binding, so it is
   * clicked through its bound view.
   */
  @Test
  public void cutoutSavedToTheCollectionIsReadBackFromIt() throws Exception {
    File file = subjectPhoto();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutOrOriginalActivity.class)
        .putExtra("param", file.getPath()).putExtra("param4", false);
    CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, intent).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    // the switch tapped on: the subject is found
    View swipe = cutout.findViewById(R.id.start);
    long t = android.os.SystemClock.uptimeMillis();
    swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    waitUntil(() -> cutout.findViewById(R.id.btnConfirm).isClickable());
    app.databinding.ActivityCutoutLeftBinding binding = ReflectionHelpers.getField(cutout, "binding");
    binding.btnDone.performClick();
    waitUntil(() -> app.database.StoreManager.getInstance().getCollections().size() == 1);
    app.model2.CollectionItem saved = app.database.StoreManager.getInstance().getCollections().get(0);
    // the masked picture as the renderer gave it (the stand-in draws no mask blend): the subject at its middle
    Bitmap kept = android.graphics.BitmapFactory.decodeFile(saved.getImgUrl());
    assertEquals(Color.RED, kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
  }

  /**
   * Refine on the photo of a template whose photo sits behind its design (Birthday Wishes, isImgBehind 1): the
   * launcher's birthday card opens the template editor, the photo's Refine opens this screen in refine mode, a brush
   * stroke changes the mask, and done hands the refined photo back to the editor's item; Refine again opens with that mask.
   */
  @Test
  public void refineOfATemplatePhotoBrushesItsMaskAndReturnsToTheEditor() throws Exception {
    TemplateActivity template = openBirthdayWishes();

    // Refine of the backend's photo opens this screen in plain mode; kept as it is, the photo is the user's own file
    app.math.TemplateEditor editor = app.math.TemplateEditor.getInstance();
    ShadowActivity.IntentForResult first = keepTheBackendPhoto(template);
    assertFalse(first.intent.getBooleanExtra("param4", true));
    // its Refine now opens this screen in refine mode
    ShadowActivity.IntentForResult request = refine(template);
    assertEquals(CutoutOrOriginalActivity.class.getName(), request.intent.getComponent().getClassName());
    assertTrue(request.intent.getBooleanExtra("param4", false));

    // the cutout switched on finds the subject; a brush stroke across the photo changes the mask
    CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, request.intent).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    OnScreen.tap(cutout.findViewById(R.id.start));
    waitUntil(() -> cutout.findViewById(R.id.btnConfirm).isClickable());
    Bitmap stroked = stroke(ReflectionHelpers.getField(cutout, "editor"), 0.5f);

    // done: the refined photo is the editor's item
    done(cutout, template, request.intent);
    String cutouts = com.lanmero.template.project.TemplateProject.getImageCutoutDir(editor.getProject().getProjectId());
    TestBackend.idleUntil(() -> photoPath(editor).startsWith(cutouts));

    // Refine again opens with the first stroke's mask
    Intent reopen = refine(template).intent;
    CutoutOrOriginalActivity second = Robolectric.buildActivity(CutoutOrOriginalActivity.class, reopen).setup().visible().get();
    com.lanmero.view.MaskEditorView2 reopened = ReflectionHelpers.getField(second, "editor");
    waitUntil(() -> reopened.getMaskBitmap() != null && reopened.getMaskBitmap().getPixel(0, 0) == stroked.getPixel(0, 0)
        && Color.WHITE == reopened.getMaskBitmap().getPixel(stroked.getWidth() / 2, stroked.getHeight() / 4));
    for (int x = 0; x < stroked.getWidth(); x += 8) for (int py = 0; py < stroked.getHeight(); py += 8) {
      assertEquals(stroked.getPixel(x, py), reopened.getMaskBitmap().getPixel(x, py));
    }
    // it edits that cutout: the switch is on; a second stroke and done give the design a cutout holding both strokes
    OnScreen.shot(second, "refine-second");
    assertTrue(((com.lanmero.view.SwipeableButton) second.findViewById(R.id.start)).isChecked());
    Bitmap both = stroke(reopened, 0.3f);
    String firstCutout = photoPath(editor);
    Intent again = done(second, template, reopen);
    assertTrue(again.getBooleanExtra("param_cutout", false));
    TestBackend.idleUntil(() -> !photoPath(editor).equals(firstCutout));
    assertTrue(photoPath(editor).startsWith(cutouts));
    Bitmap saved = android.graphics.BitmapFactory.decodeFile(new File(com.lanmero.template.project.TemplateProject.getCutoutMaskDir(editor.getProject().getProjectId()),
        com.lanmero.util.Utils.hashString(again.getStringExtra("param") + again.getStringExtra("param_cutout_mask_path"))).getPath());
    for (int x = 0; x < both.getWidth(); x += 8) for (int py = 0; py < both.getHeight(); py += 8) {
      assertEquals(both.getPixel(x, py), saved.getPixel(x, py));
    }
    // switched off, done returns the original photo
    Intent last = refine(template).intent;
    CutoutOrOriginalActivity third = Robolectric.buildActivity(CutoutOrOriginalActivity.class, last).setup().visible().get();
    waitUntil(() -> ((com.lanmero.view.SwipeableButton) third.findViewById(R.id.start)).isChecked());
    OnScreen.tap(third.findViewById(R.id.start));
    assertFalse(done(third, template, last).getBooleanExtra("param_cutout", true));
    TestBackend.idleUntil(() -> photoPath(editor).equals(again.getStringExtra("param")));
  }

  /** Refine whose stored mask file can't be read opens on the photo, without a stored cutout. */
  @Test
  public void refineWithAnUnreadableStoredMaskOpensWithoutIt() throws Exception {
    TemplateActivity template = openBirthdayWishes();
    app.math.TemplateEditor editor = app.math.TemplateEditor.getInstance();
    keepTheBackendPhoto(template);

    // the stored mask of this photo is a broken file
    Intent request = refine(template).intent;
    assertTrue(request.getBooleanExtra("param4", false));
    String mask = request.getStringExtra("param_cutout_mask_path");
    File stored = new File(com.lanmero.template.project.TemplateProject.getCutoutMaskDir(editor.getProject().getProjectId()),
        com.lanmero.util.Utils.hashString(request.getStringExtra("param") + (mask == null ? "" : mask)));
    stored.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(stored)) {
      out.write(new byte[] {1, 2, 3, 4});
    }
    CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, request).setup().visible().get();
    waitUntil(() -> cutout.findViewById(R.id.btnDoubleTick) != null);
    assertFalse(cutout.isFinishing());
    assertFalse(((com.lanmero.view.SwipeableButton) cutout.findViewById(R.id.start)).isChecked());
  }

  /** A brush stroke across the photo at the height fraction; the mask it leaves. */
  private static Bitmap stroke(com.lanmero.view.MaskEditorView2 brush, float at) {
    Bitmap before = brush.getMaskBitmap().copy(Bitmap.Config.ARGB_8888, false);
    long t = android.os.SystemClock.uptimeMillis();
    float y = brush.getHeight() * at;
    brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, brush.getWidth() * 0.2f, y, 0));
    for (int step = 1; step <= 10; step++) {
      brush.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, brush.getWidth() * (0.2f + step * 0.06f), y, 0));
    }
    brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, brush.getWidth() * 0.8f, y, 0));
    waitUntil(() -> !before.sameAs(brush.getMaskBitmap()));
    return brush.getMaskBitmap().copy(Bitmap.Config.ARGB_8888, false);
  }

  /** Refine of the backend's photo, kept as it is on this screen in plain mode: the photo becomes the user's own file. */
  private ShadowActivity.IntentForResult keepTheBackendPhoto(TemplateActivity template) {
    app.math.TemplateEditor editor = app.math.TemplateEditor.getInstance();
    ShadowActivity.IntentForResult first = refine(template);
    CutoutOrOriginalActivity plain = Robolectric.buildActivity(CutoutOrOriginalActivity.class, first.intent).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    plain.findViewById(R.id.btnConfirm).performClick();
    waitUntil(plain::isFinishing);
    shadowOf(template).receiveResult(first.intent, shadowOf(plain).getResultCode(), shadowOf(plain).getResultIntent());
    waitUntilClockMoves(() -> !photoPath(editor).startsWith("http"));
    return first;
  }

  /** Done on the cutout screen; the editor takes its result. */
  private static Intent done(CutoutOrOriginalActivity screen, TemplateActivity template, Intent request) {
    OnScreen.tap(screen.findViewById(R.id.btnConfirm));
    waitUntil(screen::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    shadowOf(template).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    return shadowOf(screen).getResultIntent();
  }

  private static String photoPath(app.math.TemplateEditor editor) {
    return photo(editor).getImagePath();
  }

  /** The design's photo item. */
  private static com.lanmero.template.draw.SvgImageItem photo(app.math.TemplateEditor editor) {
    for (com.lanmero.template.draw.DrawItem item : editor.getProject().getDrawItems()) {
      if (item instanceof com.lanmero.template.draw.SvgImageItem) return (com.lanmero.template.draw.SvgImageItem) item;
    }
    return null;
  }

  /** The user taps the template's photo, then its Refine option: the screen the editor starts for it. */
  private static ShadowActivity.IntentForResult refine(TemplateActivity template) {
    app.math.TemplateEditor editor = app.math.TemplateEditor.getInstance();
    RectF place = photo(editor).getBoundingRect();
    float zoom = editor.getProject().getZoomScale();
    long t = android.os.SystemClock.uptimeMillis();
    template.getCanvasView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, place.centerX() * zoom, place.centerY() * zoom, 0));
    template.getCanvasView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, place.centerX() * zoom, place.centerY() * zoom, 0));
    OnScreen.frame(template);
    RecyclerView options = template.findViewById(R.id.optionToolbarMenu).findViewById(R.id.recyclerView);
    View refine = null;
    for (int i = 0; i < options.getChildCount(); i++) {
      if (options.getChildAt(i).getTag() == com.lanmero.util.FilterCreater.OptionType.REFINE) refine = options.getChildAt(i);
    }
    OnScreen.tap(refine);
    TestBackend.idleUntil(() -> shadowOf(template).peekNextStartedActivityForResult() != null);
    return shadowOf(template).getNextStartedActivityForResult();
  }

  /** The view or one inside it shows the text (any case). */
  private static boolean shows(View view, String text) {
    if (view instanceof android.widget.TextView && text.equalsIgnoreCase(String.valueOf(((android.widget.TextView) view).getText()))) return true;
    for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
      if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The launcher's birthday card (Birthday Wishes, its photo behind its design) opened in the template editor. */
  private static TemplateActivity openBirthdayWishes() throws Exception {
    app.core.HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity launcher = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntilClockMoves(() -> launcher.getActiveFragment() instanceof app.screens.HomeFragment2);
    androidx.fragment.app.Fragment home = launcher.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    RecyclerView rows = ((com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView) home.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 7);
    View[] row = new View[1];
    for (int p = 0; row[0] == null; p++) {
      rows.scrollToPosition(p);
      OnScreen.frame(launcher);
      View shown = rows.getLayoutManager().findViewByPosition(p);
      if (shown != null && shows(shown, "birthday")) row[0] = shown;
    }
    while (shadowOf(launcher).getNextStartedActivity() != null) {
      // the in-app message the home shows first
    }
    OnScreen.tap(app.gallery.StoreFeedsTest.find(row[0], com.lanmero.view.TemplatizerRecyclerView.class).getChildAt(0)); // Birthday Wishes
    TestBackend.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
    waitUntilClockMoves(() -> template.getCanvasView() != null && template.getCanvasView().getParent() != null);
    OnScreen.frame(template);
    return template;
  }

  /** The cutout switch tapped by a finger that moves two pixels between down and up turns on. */
  @Test
  public void switchTappedWithASmallWobbleTurnsOn() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutOrOriginalActivity.class)
        .putExtra("param", subjectPhoto().getPath()).putExtra("param4", false);
    CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, intent).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    com.lanmero.view.SwipeableButton swipe = cutout.findViewById(R.id.start);
    assertFalse(swipe.isChecked());
    long t = android.os.SystemClock.uptimeMillis();
    swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5, android.view.MotionEvent.ACTION_MOVE, 7, 5, 0));
    swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 7, 5, 0));
    assertTrue(swipe.isChecked());
  }

  /** The templatizer's cutout: after a stroke Undo is on and Redo off; Undo gives back the segmented mask, Redo the stroke. */
  @Test
  public void undoAndRedoStepThroughABrushStroke() throws Exception {
    File file = subjectPhoto();
    Intent settings = new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.SettingsPage);
    LanmeroFragmentActivity caller = Robolectric.buildActivity(LanmeroFragmentActivity.class, settings).setup().get();
    caller.openCutoutActivity(new UriTextCallback() {
      @Override public void onUriSelected(Uri uri, String type) {}
      @Override public void onTextChanged(String text) {}
      @Override public void onBitmapSelected(Bitmap bitmap) {}
    }, file.getPath(), false, null, true);
    CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().visible().get();
    waitUntil(() -> cutout.findViewById(R.id.btnDoubleTick) != null && cutout.findViewById(R.id.btnConfirm).isClickable());
    com.lanmero.view.MaskEditorView2 editor = ReflectionHelpers.getField(cutout, "editor");
    View undo = cutout.findViewById(R.id.btnUndo);
    View redo = cutout.findViewById(R.id.btnRedo);
    Bitmap segmented = editor.getMaskBitmap().copy(Bitmap.Config.ARGB_8888, false);
    Bitmap stroked = stroke(editor, 0.5f);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(undo.isEnabled());
    assertFalse(redo.isEnabled());

    undo.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(segmented.sameAs(editor.getMaskBitmap()));
    assertFalse(undo.isEnabled());
    assertTrue(redo.isEnabled());

    redo.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(stroked.sameAs(editor.getMaskBitmap()));
    assertTrue(undo.isEnabled());
    assertFalse(redo.isEnabled());
  }
}
