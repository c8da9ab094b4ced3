package app.batch;

import static com.lanmero.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.album.MediaItem;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.BatchTemplateFragment;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.nio.file.Files;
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

  static View withText(View view, String text) {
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

  @Test
  public void exportsOnePicturePerPickedPhoto() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      shadowOf(Looper.getMainLooper()).idle();
      activity.findViewById(R.id.cardBatch).performClick();
      String letsGo = activity.getString(R.string.lets_go);
      idleUntil(() -> withText(activity.getWindow().getDecorView(), letsGo) != null);
      withText(activity.getWindow().getDecorView(), letsGo).performClick();
      Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;

      // the gallery's part: three photos picked, their bitmaps handed over, multi-selection result
      LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<>();
      int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
      for (int i = 0; i < colors.length; i++) {
        Bitmap photo = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint figure = new Paint();
        figure.setColor(colors[i]);
        canvas.drawRect(25, 20, 65, 120, figure);
        MediaItem item = new MediaItem();
        item.filePath = new File(activity.getFilesDir(), "batch" + i + ".png").getPath();
        item.mediaId = i;
        try (FileOutputStream os = new FileOutputStream(item.filePath)) {
          photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        CollageImageProvider.getInstance().addSelected(item);
        bitmaps.put(item.filePath, photo);
      }
      BaseApplication.getBaseApplication().setUndoBitmaps(bitmaps);
      shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("is_for_multi_selection", true));
      idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BatchTemplateFragment);
      BatchTemplateFragment batch = (BatchTemplateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
      idleUntil(() -> batch.isIdle);

      // the Resize tab, then the 3:2 size: every photo's design is resized
      View screen = batch.getView();
      withTag(screen, FilterCreater.TOOLS.BATCH_RESIZE::equals).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      withTag(screen, tag -> tag instanceof Filters.Filter && ((Filters.Filter) tag).getType() == FilterCreater.FilterType.F3x2).performClick();
      idleUntil(() -> batch.isIdle && !screen.findViewById(R.id.shadeLayoutTop).isShown());

      // exporting is for pro users: unpaid, the pro page opens and nothing is written
      batch.getView().findViewById(R.id.action_export).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("bundle_key_deeplink", 0));
      assertTrue(MediaScanner.SCANNED.isEmpty());
      // the purchase comes through the billing stand-in's hook
      Purchase pro = new Purchase("{\"productId\":\"lanmero_pro_yearly_subs\",\"purchaseToken\":\"t1\"}", "");
      PurchaseManager.getInstance().getBillingLifecycle().onPurchasesUpdated(
          BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(pro));
      batch.getView().findViewById(R.id.action_export).performClick();
      idleUntil(() -> MediaScanner.SCANNED.size() >= 3);
      assertEquals(3, new HashSet<>(MediaScanner.SCANNED).size());
      for (String path : MediaScanner.SCANNED) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, size);
        assertEquals(path, 1.5, size.outWidth / (double) size.outHeight, 0.01);
      }
    }
  }
}
