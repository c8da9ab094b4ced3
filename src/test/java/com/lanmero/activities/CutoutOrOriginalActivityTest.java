package com.lanmero.activities;

import static com.lanmero.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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
   * the collection table the store's collection list reads (StoreManager). btnDone is hidden by its binding in the
   * first commit, so it is clicked through its bound view.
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
}
