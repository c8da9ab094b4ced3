package app.batch;

import static com.lanmero.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanmero.OnScreen;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.album.MediaItem;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.BatchTemplateFragment;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import app.core.CollageImageProvider;
import app.core.HomeSettings;

/** The home Batch tab: a few picked photos get one design and are exported, one picture per photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BatchEditFragmentTest.MediaScanner.class)
public class BatchEditFragmentTest {

  static {
    TestBackend.start();
  }

  /** The device's media scanner (the host's part): reports each scanned file back. */
  @Implements(MediaScannerConnection.class)
  public static class MediaScanner {
    public static final List<String> SCANNED = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
        MediaScannerConnection.OnScanCompletedListener callback) {
      for (String path : paths) {
        SCANNED.add(path);
        if (callback != null) {
          callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
      }
    }
  }

  @Before
  public void onboardingDone() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  public static View withText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public static View withTag(View view, Predicate<Object> tag) {
    if (tag.test(view.getTag()) && view.isShown()) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withTag(((ViewGroup) view).getChildAt(i), tag);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** A photo: a figure of one colour on a ground of another. */
  static Bitmap photo(int width, int height, int ground, int color, boolean disc) {
    Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(photo);
    canvas.drawColor(ground);
    Paint figure = new Paint();
    figure.setColor(color);
    if (disc) {
      canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, figure);
    } else {
      canvas.drawRect(width / 3f, height / 4f, width * 2 / 3f, height * 3 / 4f, figure);
    }
    return photo;
  }

  /** Two photos: a red disc on white (120x160), a blue square on yellow (160x120). */
  static Bitmap[] twoPhotos() {
    return new Bitmap[] {photo(120, 160, Color.WHITE, Color.RED, true), photo(160, 120, Color.YELLOW, Color.BLUE, false)};
  }

  /** From the launcher: the Batch tab, "Let's go", and the gallery's answer with the photos. */
  static BatchTemplateFragment openBatch(LanmeroActivity activity, Bitmap... photos) throws Exception {
    MediaScanner.SCANNED.clear();
    app.gallery.GalleryFragmentTest.startupMessageShown(activity);
    activity.findViewById(R.id.cardBatch).performClick();
    String letsGo = activity.getString(R.string.lets_go);
    idleUntil(() -> withText(activity.getWindow().getDecorView(), letsGo) != null);
    withText(activity.getWindow().getDecorView(), letsGo).performClick();
    Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;

    // the gallery's part: the photos picked, their bitmaps handed over, multi-selection result
    LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<>();
    for (int i = 0; i < photos.length; i++) {
      MediaItem item = new MediaItem();
      item.filePath = new File(activity.getFilesDir(), "batch" + i + ".png").getPath();
      item.mediaId = i;
      try (FileOutputStream os = new FileOutputStream(item.filePath)) {
        photos[i].compress(Bitmap.CompressFormat.PNG, 100, os);
      }
      CollageImageProvider.getInstance().addSelected(item);
      bitmaps.put(item.filePath, photos[i]);
    }
    BaseApplication.getBaseApplication().setUndoBitmaps(bitmaps);
    shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("is_for_multi_selection", true));
    idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BatchTemplateFragment);
    BatchTemplateFragment batch = (BatchTemplateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    // every photo's cutout is made, then the shades over the tools go
    idleUntil(() -> batch.isIdle && !batch.getView().findViewById(R.id.shadeLayoutTop).isShown());
    return batch;
  }

  /** A tab or item of the tool panel, by its tag. */
  static void tap(View screen, Predicate<Object> tag) {
    idleUntil(() -> withTag(screen, tag) != null);
    withTag(screen, tag).performClick();
  }

  /** A titled tab of the tool panel: the clickable cell around the title. */
  static void tapTitle(View panel, String title) {
    View view = withText(panel, title);
    while (!view.hasOnClickListeners()) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  /** Until the tool's "Processing" dialog is gone. */
  /** The logo tool's gallery cell, answered with a picture of one colour saved under name. */
  static void pickLogo(LanmeroActivity activity, View panel, int width, int height, int color, String name) throws Exception {
    panel.findViewById(R.id.cl_overlay_gallery).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    Bitmap logo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    logo.eraseColor(color);
    File logoFile = new File(activity.getFilesDir(), name);
    try (FileOutputStream os = new FileOutputStream(logoFile)) {
      logo.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("param", logoFile.getPath()).putExtra("param1", name));
  }

  static void processed() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
  }

  /** The purchase comes through the billing stand-in's hook. */
  static void buyPro() throws Exception {
    Purchase pro = new Purchase("{\"productId\":\"lanmero_pro_yearly_subs\",\"purchaseToken\":\"t1\"}", "");
    PurchaseManager.getInstance().getBillingLifecycle().onPurchasesUpdated(
        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(pro));
  }

  /** Export, then the written pictures in the order of the photos. */
  static List<Bitmap> export(BatchTemplateFragment batch, int count) throws Exception {
    batch.getView().findViewById(R.id.action_export).performClick();
    idleUntil(() -> MediaScanner.SCANNED.size() >= count);
    List<Bitmap> pictures = new ArrayList<>();
    for (String path : MediaScanner.SCANNED) {
      byte[] bytes = Files.readAllBytes(new File(path).toPath());
      pictures.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
    return pictures;
  }

  static boolean near(int a, int b) {
    return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
        && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
  }

  /** Centre and extent of the pixels of a colour as fractions of the picture: {x, y, left, top, right, bottom}, or null. */
  static float[] where(Bitmap picture, int color) {
    float sumX = 0, sumY = 0, left = 1, top = 1, right = 0, bottom = 0;
    int count = 0;
    for (int y = 2; y < picture.getHeight(); y += 4) {
      for (int x = 2; x < picture.getWidth(); x += 4) {
        if (near(picture.getPixel(x, y), color)) {
          float fx = x / (float) picture.getWidth(), fy = y / (float) picture.getHeight();
          sumX += fx;
          sumY += fy;
          left = Math.min(left, fx);
          top = Math.min(top, fy);
          right = Math.max(right, fx);
          bottom = Math.max(bottom, fy);
          count++;
        }
      }
    }
    return count == 0 ? null : new float[] {sumX / count, sumY / count, left, top, right, bottom};
  }

  static int at(Bitmap picture, float x, float y) {
    return picture.getPixel((int) (x * (picture.getWidth() - 1)), (int) (y * (picture.getHeight() - 1)));
  }

  @Test
  public void exportsOnePicturePerPickedPhoto() throws Exception {
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
      BatchTemplateFragment batch = openBatch(activity,
          photo(90, 120, Color.WHITE, colors[0], false), photo(90, 120, Color.WHITE, colors[1], false), photo(90, 120, Color.WHITE, colors[2], false));

      // the grid shows a design per picked photo, each on screen
      View screen = batch.getView();
      RecyclerView grid = ((com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView) screen.findViewById(R.id.photosList)).getRecyclerView();
      OnScreen.frame(activity);
      for (int i = 0; i < 3; i++) OnScreen.rect(grid.findViewHolderForAdapterPosition(i).itemView);

      // the Resize tab, then the 3:2 size: every photo's design is resized
      tap(screen, FilterCreater.TOOLS.BATCH_RESIZE::equals);
      tap(screen, tag -> tag instanceof Filters.Filter && ((Filters.Filter) tag).getType() == FilterCreater.FilterType.F3x2);
      idleUntil(() -> batch.isIdle && !screen.findViewById(R.id.shadeLayoutTop).isShown());

      // exporting is for pro users: unpaid, the pro page opens and nothing is written
      batch.getView().findViewById(R.id.action_export).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("bundle_key_deeplink", 0));
      assertTrue(MediaScanner.SCANNED.isEmpty());
      buyPro();
      List<Bitmap> pictures = export(batch, 3);
      assertEquals(3, new HashSet<>(MediaScanner.SCANNED).size());
      for (int i = 0; i < 3; i++) {
        Bitmap picture = pictures.get(i);
        assertEquals(1.5, picture.getWidth() / (double) picture.getHeight(), 0.01);
        // the sample design: the photo itself, in its own colours, on white; nothing black
        for (int j = 0; j < 3; j++) {
          assertEquals("picture " + i + ", colour " + j, i == j, where(picture, colors[j]) != null);
        }
        assertNotNull(where(picture, Color.WHITE));
        assertNull(where(picture, Color.BLACK));
      }
    }
  }

  /** The Template tab lists the backend's batch templates; the picked one, in the Resize size, holds each photo. */
  @Test
  public void exportsEachPhotoInThePickedTemplate() throws Exception {
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      BatchTemplateFragment batch = openBatch(c.get(), twoPhotos());
      ViewGroup panel = batch.getView().findViewById(R.id.bottomLayout);

      // the first tag (Discount) lists its batch templates (placement 106): Big Sale and Flash Sale (1080x1920)
      tap(batch.getView(), FilterCreater.TOOLS.BATCH_TEMPLATE::equals);
      idleUntil(() -> withTag(panel, "40102"::equals) != null);
      RecyclerView thumbs = panel.findViewById(R.id.recy_change_temp_item);
      List<Object> listed = new ArrayList<>();
      for (int i = 0; i < thumbs.getChildCount(); i++) {
        listed.add(thumbs.getChildAt(i).getTag());
      }
      assertEquals(Arrays.asList("40101", "40102"), listed);
      tap(panel, "40102"::equals);
      processed();
      idleUntil(() -> batch.isIdle);

      // then the square size
      tap(batch.getView(), FilterCreater.TOOLS.BATCH_RESIZE::equals);
      tap(panel, tag -> tag instanceof Filters.Filter && ((Filters.Filter) tag).getType() == FilterCreater.FilterType.F1x1);
      idleUntil(() -> batch.isIdle && !batch.getView().findViewById(R.id.shadeLayoutTop).isShown());

      buyPro();
      List<Bitmap> pictures = export(batch, 2);
      int[][] own = {{Color.RED}, {Color.BLUE, Color.YELLOW}};
      for (int i = 0; i < 2; i++) {
        Bitmap picture = pictures.get(i);
        assertEquals(picture.getWidth(), picture.getHeight());
        // the template's white ground around its photo box (x 0.146 to 0.854)
        assertTrue(near(at(picture, 0.02f, 0.02f), Color.WHITE));
        assertTrue(near(at(picture, 0.98f, 0.98f), Color.WHITE));
        for (int color : own[i]) {
          float[] place = where(picture, color);
          assertNotNull("picture " + i, place);
          assertTrue("picture " + i + " at " + Arrays.toString(place), place[2] > 0.14f && place[4] < 0.86f);
        }
        assertNull(where(picture, own[1 - i][0]));
      }
    }
  }

  /** Background, Position and Logo change every picture as they say. */
  @Test
  public void toolsChangeTheExportedPictures() throws Exception {
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      BatchTemplateFragment batch = openBatch(activity, twoPhotos());
      View screen = batch.getView();
      ViewGroup panel = screen.findViewById(R.id.bottomLayout);

      // Background: the first picture of the first category (Sale)
      tap(screen, FilterCreater.TOOLS.BATCH_BACKGROUND::equals);
      tap(panel, "40101"::equals);
      processed();
      Bitmap background;
      try (InputStream in = new URL(TestBackend.start() + "media/templates/401/40101.jpg").openStream()) {
        background = BitmapFactory.decodeStream(in);
      }

      // Position: centred, at half size
      tap(screen, FilterCreater.TOOLS.BATCH_POSITION::equals);
      tap(panel, tag -> tag instanceof Filters.Filter && ((Filters.Filter) tag).getType() == FilterCreater.FilterType.CENTER);
      processed();
      SeekBar size = panel.findViewById(R.id.seekBar);
      float x = size.getPaddingLeft() + (size.getWidth() - size.getPaddingLeft() - size.getPaddingRight()) * 0.2f;
      size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, size.getHeight() / 2f, 0));
      size.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, size.getHeight() / 2f, 0));
      processed();

      // Logo: a green picture from the gallery, then its bottom-right place
      tap(screen, FilterCreater.TOOLS.BATCH_LOGO::equals);
      pickLogo(activity, panel, 120, 40, Color.GREEN, "logo.png");
      processed();
      // then another, a tall magenta one, in its place
      pickLogo(activity, panel, 40, 120, Color.MAGENTA, "logo2.png");
      processed();
      tapTitle(panel, activity.getString(R.string.string_position));
      tap(panel, tag -> tag instanceof Filters.Filter && ((Filters.Filter) tag).getType() == FilterCreater.FilterType.BOTTOM_RIGHT);
      processed();
      OnScreen.shot(activity, "batch-logo");

      buyPro();
      List<Bitmap> pictures = export(batch, 2);
      int[] figures = {Color.RED, Color.BLUE};
      for (int i = 0; i < 2; i++) {
        Bitmap picture = pictures.get(i);
        // the background picture's colours around the photo, not the white of the sample design
        int corner = at(picture, 0.02f, 0.02f);
        assertFalse(near(corner, Color.WHITE));
        boolean fromBackground = false;
        for (int by = 0; by < background.getHeight() && !fromBackground; by += 4) {
          for (int bx = 0; bx < background.getWidth() && !fromBackground; bx += 4) {
            fromBackground = near(background.getPixel(bx, by), corner);
          }
        }
        assertTrue("picture " + i + " corner " + Integer.toHexString(corner), fromBackground);
        // the photo centred at half size: its figure in the middle, its ground within the central half
        float[] figure = where(picture, figures[i]);
        assertEquals(0.5f, figure[0], 0.05f);
        assertEquals(0.5f, figure[1], 0.05f);
        // the whole photo at half the width: the disc (2/3 of its photo's width) a third, the square a sixth
        assertEquals(i == 0 ? 1 / 3f : 1 / 6f, figure[4] - figure[2], 0.04f);
        float[] ground = where(picture, i == 0 ? Color.WHITE : Color.YELLOW);
        assertTrue(Arrays.toString(ground), ground[2] > 0.22f && ground[4] < 0.78f && ground[3] > 0.22f && ground[5] < 0.78f);
        // the second logo alone in the bottom-right corner, in its picture's proportions (1:3)
        assertNull(where(picture, Color.GREEN));
        float[] mark = where(picture, Color.MAGENTA);
        assertTrue(Arrays.toString(mark), mark[2] > 0.75f && mark[5] > 0.9f);
        float width = (mark[4] - mark[2]) * picture.getWidth() + 4, height = (mark[5] - mark[3]) * picture.getHeight() + 4;
        assertEquals(Arrays.toString(mark), 1 / 3f, width / height, 0.05);
      }
    }
  }

  /** An export whose picture can't be written (a file stands where the Pictures/Lanmero folder goes) closes its loader and shows the error. */
  @Test
  public void exportThatCannotWriteClosesTheLoaderWithTheError() throws Exception {
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      BatchTemplateFragment batch = openBatch(activity, twoPhotos());
      File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
      pictures.mkdirs();
      assertTrue(new File(pictures, "Lanmero").createNewFile());
      buyPro();
      batch.getView().findViewById(R.id.action_export).performClick();
      String error = activity.getString(R.string.error_loading_media);
      idleUntil(() -> error.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
      assertNull(com.lanmero.application.LanmeroApplication.getInstance().getLoaderDialog());
      assertTrue(MediaScanner.SCANNED.isEmpty());
    }
  }

  /** A logo in the Centre place sits in the middle of every picture, tall or wide. */
  @Test
  public void centredLogoSitsInTheMiddleOfEachPicture() throws Exception {
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      BatchTemplateFragment batch = openBatch(activity, twoPhotos());
      ViewGroup panel = batch.getView().findViewById(R.id.bottomLayout);
      RecyclerView tabs = batch.getView().findViewById(R.id.tabRecycler);
      tabs.scrollToPosition(tabs.getAdapter().getItemCount() - 1);
      tap(batch.getView(), FilterCreater.TOOLS.BATCH_LOGO::equals);
      pickLogo(activity, panel, 40, 40, Color.MAGENTA, "logo.png");
      processed();
      tapTitle(panel, activity.getString(R.string.string_position));
      idleUntil(() -> withTag(panel, tag -> tag instanceof Filters.Filter) != null);
      Predicate<Object> centre = tag -> tag instanceof Filters.Filter && ((Filters.Filter) tag).getType() == FilterCreater.FilterType.CENTER;
      RecyclerView places = (RecyclerView) withTag(panel, tag -> tag instanceof Filters.Filter).getParent();
      for (int i = 0; withTag(panel, centre) == null && i < places.getAdapter().getItemCount(); i++) {
        places.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
      }
      tap(panel, centre);
      processed();

      buyPro();
      for (Bitmap picture : export(batch, 2)) {
        float[] mark = where(picture, Color.MAGENTA);
        assertEquals(Arrays.toString(mark), 0.5f, mark[0], 0.012f);
        assertEquals(Arrays.toString(mark), 0.5f, mark[1], 0.012f);
      }
    }
  }
}
