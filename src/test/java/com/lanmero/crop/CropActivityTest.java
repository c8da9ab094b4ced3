/*
 * Exercises the crop screen under Robolectric in four ways: the gallery-to-crop flow started from
 * home, a crop started by GalleryActivity.startCrop whose rotation and flip come back in a Crop,
 * the static CropView.cropBitmap maths, and the preview after flip, rotate and reset. Results are
 * moved between screens by hand: a test takes the intent a shadow activity recorded, builds the
 * next activity from it, and hands the result back with receiveResult. The helpers find option
 * cells by their Filters.Filter tag, advance the main looper until a condition holds, and read the
 * preview's bitmap.
 */
package com.lanmero.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.core.HomeSettings;
import app.gallery.GalleryFragmentTest;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.util.FilterCreater;
import editor.PortraitEditFragment;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The fixed 360x640dp xhdpi screen gives views stable sizes, and native graphics makes Bitmap
 * pixels and Canvas drawing real, which the pixel assertions need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
  static {
    // Runs once when the class loads, before the first test builds any activity.
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /**
   * Home's Background Blur card asks the gallery for a photo; a picked still photo (a PNG, then a JPEG) opens the crop
   * screen on it, its square crop comes back, and the portrait editor opens. A cancelled crop leaves the gallery open.
   */
  @Test
  public void pickedPhotoOpensCropAndItsCropReturns() throws Exception {
    // With onboarding marked done the launcher opens on home, where the blur tool card is.
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    // The storage permissions are granted before any screen starts, so the gallery opens with them
    // already held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
    GalleryFragmentTest.addPhotos(new Object[] {1L, new File(dir, "beach.png").getPath(), 200L, "beach.png", "10", "Camera"},
        new Object[] {2L, new File(dir, "dog.jpg").getPath(), 100L, "dog.jpg", "20", "Pets"});
    // Each pass runs the whole flow; pass 1 cancels the crop once and then repeats it, pass 2
    // saves straight away. The expected red level grows with the pass: about 40 on pass 1 and 80
    // on pass 2, each within 3.
    for (int photo = 1; photo <= 2; photo++) {
      // Closing the controller at the end of each pass ends that launcher's lifecycle, so the next
      // pass starts on a new one.
      try (ActivityController<LanmeroActivity> launch = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
        LanmeroActivity activity = launch.get();
        GalleryFragmentTest.startupMessageShown(activity);
        GalleryFragmentTest.toolCard(activity, R.id.portrait_tools_blur).performClick();
        // The recorded request both builds the gallery and later routes the gallery's result back
        // to the launcher.
        ShadowActivity.IntentForResult request = GalleryFragmentTest.started(activity, GalleryActivity.class.getName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.photosList);
        // the camera tile, then the photos, newest first
        int cell = photo;
        // The grid binds its cells asynchronously, so the holder stays null until the looper has
        // run; cell is a final copy of photo because the lambda needs one.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(cell) != null);
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        ShadowActivity.IntentForResult cropRequest = GalleryFragmentTest.started(gallery, CropActivity.class.getName());
        if (photo == 1) {
          // the user leaves the crop screen without cropping, then picks the photo again
          CropActivity cancelled = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
          cancelled.findViewById(R.id.img_cancel_crop_export).performClick();
          assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
          // The cancel is handed to the gallery without a data intent, and the looper is idled so
          // its handling runs before the check that it stays open.
          shadowOf(gallery).receiveResult(cropRequest.intent, Activity.RESULT_CANCELED, null);
          shadowOf(Looper.getMainLooper()).idle();
          assertFalse(gallery.isFinishing());
          grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
          // The second request replaces the first, so the result delivered later matches the
          // intent the gallery started last.
          cropRequest = GalleryFragmentTest.started(gallery, CropActivity.class.getName());
        }

        // visible() attaches the window so the crop view gets a real size, which the off-screen
        // draw below depends on.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().visible().get();
        // The picked photo, decoded, is read back from the application's processed bitmap, which
        // is what the crop screen shows.
        Bitmap shown = BaseApplication.getBaseApplication().getProcessedBitmap();
        assertEquals(40, shown.getWidth());
        // the JPEG's colours may be off by a step
        assertEquals(40 * photo, Color.red(shown.getPixel(20, 15)), 3);
        RecyclerView options = crop.findViewById(R.id.filterList);
        // tap only searches attached children, so the option list must have bound cells up to
        // position 2 first.
        waitUntil(() -> options.findViewHolderForAdapterPosition(2) != null);
        View cropView = ((ViewGroup) crop.findViewById(R.id.cropContainer)).getChildAt(0);
        // As in the rotate test, one off-screen draw creates the crop box before the square ratio
        // is picked.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(options, FilterCreater.FilterType.F1x1);
        crop.findViewById(R.id.img_save_crop_export).performClick();
        waitUntil(crop::isFinishing);
        // The crop screen's result intent is passed on unchanged; the gallery then finishes with
        // RESULT_OK.
        shadowOf(gallery).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitUntil(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The saved crop lands in the application's current bitmap; the 1x1 choice makes its sides
        // equal.
        Bitmap cropped = BaseApplication.getBaseApplication().getCurrentBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(40 * photo, Color.red(cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2)), 3);

        // The gallery's result goes back to the launcher, which is then idled until the portrait
        // editor's fragment has a view.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        TestBackend.idleUntil(() -> activity.getActiveFragment() instanceof PortraitEditFragment && activity.getActiveFragment().getView() != null);
      }
    }
  }

  /** A picked video frame goes to crop (startCrop, request 1019): rotate and flip it, crop a square, save, and the caller gets the Crop and the cropped bitmap. */
  @Test
  public void cropRotatesFlipsAndReturnsTheCrop() {
    // A gallery built with a default GalleryBuilder only serves as the caller of startCrop.
    Intent galleryIntent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("param", new GalleryBuilder().build());
    GalleryActivity caller = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
    Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    final Object[] result = new Object[2];
    // The callback stores into an array because a lambda cannot assign the test's locals.
    caller.startCrop(null, null, photo, (crop, bitmap, trim) -> { result[0] = crop; result[1] = bitmap; }, 0);
    ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
    assertEquals(CropActivity.class.getName(), request.intent.getComponent().getClassName());

    CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().visible().get();
    RecyclerView options = crop.findViewById(R.id.filterList);
    waitUntil(() -> options.findViewHolderForAdapterPosition(2) != null);
    // One rotate tap and one horizontal flip come back as rotation -90, hFlip -1 and vFlip still
    // 1.
    tap(options, FilterCreater.FilterType.TRANSFORM_ROTATE);
    tap(options, FilterCreater.FilterType.TRANSFORM_FLIP_HORIZONTAL);
    // The crop box is made on the first frame the crop view draws; then the user picks a square.
    View cropView = ((ViewGroup) crop.findViewById(R.id.cropContainer)).getChildAt(0);
    cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
    tap(options, FilterCreater.FilterType.F1x1);
    crop.findViewById(R.id.img_save_crop_export).performClick();
    waitUntil(crop::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    Crop returned = (Crop) shadowOf(crop).getResultIntent().getSerializableExtra("param");
    assertEquals(-90, returned.getRotation());
    assertEquals(-1, returned.getHFlip());
    assertEquals(1, returned.getVFlip());

    shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    // Idling lets the caller handle the result and call the callback before result[1] is read.
    shadowOf(Looper.getMainLooper()).idle();
    Bitmap cropped = (Bitmap) result[1];
    assertEquals(cropped.getWidth(), cropped.getHeight());
    // The source is solid red, so the centre pixel shows the colour survived rotation and flip.
    assertTrue(cropped.getWidth() >= 200);
    assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
    assertEquals(-90, ((Crop) result[0]).getRotation());
    assertNull(BaseApplication.getBaseApplication().getProcessedBitmap());
  }

  /** Crop maths: the box is scaled from the view to the bitmap and clamped at the edge; a quarter turn swaps the sides; no box only flips. */
  @Test
  public void cropBitmapScalesTheBoxToTheBitmap() {
    Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    source.setPixel(100, 60, Color.BLUE);
    // box maps a 200x150 view onto the 400x300 source, a factor of 2: (50,30)-(150,90) becomes
    // (100,60)-(300,180), 200 by 120 pixels, and the blue pixel at (100,60) lands at (0,0).
    Crop crop = box(new PointF(50, 30), new PointF(150, 90));
    Bitmap out = CropView.cropBitmap(source, crop);
    assertEquals(200, out.getWidth());
    assertEquals(120, out.getHeight());
    assertEquals(Color.BLUE, out.getPixel(0, 0));
    // A box past the edge is cut at the edge.
    assertEquals(100, CropView.cropBitmap(source, box(new PointF(150, 0), new PointF(250, 150))).getWidth());
    crop.setRotation(90);
    Bitmap turned = CropView.cropBitmap(source, crop);
    assertEquals(150, turned.getWidth());
    assertEquals(160, turned.getHeight());
    Crop flipOnly = new Crop();
    flipOnly.setHFlip(-1);
    flipOnly.setVFlip(1);
    // With no box only the flip applies: hFlip -1 mirrors x, so the blue pixel moves from (100,60)
    // to 399-100 = (299,60).
    Bitmap flipped = CropView.cropBitmap(source, flipOnly);
    assertEquals(Color.BLUE, flipped.getPixel(299, 60));
    assertSame(source, CropView.cropBitmap(source, null));
  }

  /**
   * View and image sizes are both 200x150 with flip factors of 1, so against a 400x300 source
   * every box coordinate doubles.
   */
  private static Crop box(PointF start, PointF end) {
    Crop crop = new Crop();
    crop.setDevWidth(200);
    crop.setDevHeight(150);
    crop.setImageWidth(200);
    crop.setImageHeight(150);
    crop.setStart(start);
    crop.setEnd(end);
    crop.setHFlip(1);
    crop.setVFlip(1);
    return crop;
  }

  /**
   * Clicks the first attached option cell whose Filter has the given type and idles so the click
   * takes effect; cells scrolled out of view are not found and fail the test.
   */
  private static void tap(RecyclerView options, FilterCreater.FilterType type) {
    for (int i = 0; i < options.getChildCount(); i++) {
      View item = options.getChildAt(i);
      if (((Filters.Filter) item.getTag()).getType() == type) {
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError(type + " not shown");
  }

  /**
   * Polls up to 300 rounds; each advances the main looper's clock by 100 ms and sleeps 10 ms of
   * real time for background work, about 30 simulated seconds in all, then asserts the condition.
   */
  static void waitUntil(BooleanSupplier condition) {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** A flip stays in the preview when the picture is turned after it, as save applies it; reset shows the picture as it came. */
  @Test
  public void flipThenRotateKeepsTheFlipInThePreviewUntilReset() {
    Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.WHITE);
    // The top-left 20x15 quarter is red, the rest white, so each turn or mirror moves the red
    // corner to a known place.
    for (int x = 0; x < 20; x++) for (int y = 0; y < 15; y++) photo.setPixel(x, y, Color.RED);
    BaseApplication.getBaseApplication().setProcessedBitmap(photo);
    // The picture is handed over through the processed bitmap, and the crop screen is started
    // directly with the param1 extra set instead of through a gallery.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("param1", true);
    CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
    RecyclerView options = crop.findViewById(R.id.filterList);
    waitUntil(() -> options.findViewHolderForAdapterPosition(2) != null);
    tap(options, FilterCreater.FilterType.TRANSFORM_FLIP_HORIZONTAL);
    tap(options, FilterCreater.FilterType.TRANSFORM_ROTATE);
    // turned a quarter to the left, then mirrored: the red corner is at the bottom right
    Bitmap shown = preview(crop);
    assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 5, shown.getHeight() - 5));
    assertEquals(Color.WHITE, shown.getPixel(5, shown.getHeight() - 5));
    // After reset the red corner is back at the top left, as the picture came in.
    crop.findViewById(R.id.img_reset_crop_export).performClick();
    shown = preview(crop);
    assertEquals(Color.RED, shown.getPixel(5, 5));
    assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() - 5, 5));
  }

  private static Bitmap preview(CropActivity crop) {
    // Assumes the preview is an ImageView holding a BitmapDrawable; any other drawable fails the
    // cast.
    return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) crop.findViewById(R.id.previewImage)).getDrawable()).getBitmap();
  }
}
