package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.callback.UriTextCallback;
import com.lanmero.OnScreen;
import app.core.HomeSettings;
import app.screens.HomeFragment2;
import app.tools.ToolRegistry;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.album.AlbumManager;
import com.lanmero.album.MediaItem;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.view.CutoutToolView;
import com.lanmero.view.EraserToolController;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {
  static {
    TestBackend.start();
  }

  static {
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /**
   * The device's photos as MediaStore answers AlbumManager: id, path, date, name, bucket id, bucket name. Each is a
   * 40 x 30 picture of its own colour, a JPEG when its name says so.
   */
  public static void addPhotos(Object[]... rows) throws Exception {
    String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
      @Override public boolean onCreate() { return true; }
      @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
        MatrixCursor cursor = new MatrixCursor(columns);
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) for (Object[] row : rows) cursor.addRow(row);
        return cursor;
      }
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues values) { return null; }
      @Override public int delete(Uri uri, String s, String[] a) { return 0; }
      @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    });
    for (Object[] row : rows) {
      if (row[1] == null) continue;
      Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
      photo.eraseColor(Color.rgb((int) (40 * (Long) row[0]) % 256, 120, 200));
      try (FileOutputStream out = new FileOutputStream((String) row[1])) {
        photo.compress(((String) row[1]).endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
      }
    }
  }

  private LanmeroFragmentActivity caller;
  private ShadowActivity.IntentForResult request;
  private final Uri[] picked = new Uri[1];

  /** Settings' host asks for a photo (AppBaseActivity.startGalleryActivity); the gallery it opens. */
  private GalleryActivity openGalleryFromSettings() {
    Intent settings = new Intent(RuntimeEnvironment.getApplication(), LanmeroFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.SettingsPage);
    caller = Robolectric.buildActivity(LanmeroFragmentActivity.class, settings).setup().get();
    caller.startGalleryActivity(new UriTextCallback() {
      @Override public void onUriSelected(Uri uri, String type) { picked[0] = uri; }
      @Override public void onTextChanged(String text) {}
      @Override public void onBitmapSelected(Bitmap bitmap) {}
    }, new GalleryBuilder().build());
    request = shadowOf(caller).getNextStartedActivityForResult();
    assertEquals(GalleryActivity.class.getName(), request.intent.getComponent().getClassName());
    return Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
  }

  /** The gallery closes with a pick (1016), which the caller receives. */
  private void returnToCaller(GalleryActivity gallery) {
    TestBackend.waitUntilClockMoves(gallery::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    shadowOf(caller).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Settings' host asks for a photo (AppBaseActivity.startGalleryActivity); the gallery lists the device photos and hands the tapped one back (1016). */
  @Test
  public void galleryListsDevicePhotosAndReturnsThePickedOne() throws Exception {
    TestBackend.mediaPlaysForADay();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
    addPhotos(new Object[] {1L, new File(dir, "beach.png").getPath(), 200L, "beach.png", "10", "Camera"},
        new Object[] {2L, new File(dir, "dog.png").getPath(), 100L, "dog.png", "20", "Pets"});
    GalleryActivity gallery = openGalleryFromSettings();
    waitUntil(() -> gallery.findViewById(R.id.photosList) != null);
    RecyclerView grid = gallery.findViewById(R.id.photosList);
    // the camera tile, then the photos
    waitUntil(() -> grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
    // the photos show under the album bar and tabs, without the empty-state labels over them
    OnScreen.frame(gallery);
    assertFalse(gallery.findViewById(R.id.enable_lib_access).isShown());
    assertFalse(gallery.findViewById(R.id.require_storage_access).isShown());
    OnScreen.apart(gallery.findViewById(R.id.albumList), grid.findViewHolderForAdapterPosition(1).itemView);
    OnScreen.apart(grid.findViewHolderForAdapterPosition(1).itemView, grid.findViewHolderForAdapterPosition(2).itemView);
    OnScreen.tap(grid.findViewHolderForAdapterPosition(1).itemView);
    returnToCaller(gallery);
    assertEquals(new File(dir, "beach.png").getPath(), picked[0].getPath());
    assertEquals(40, LanmeroApplication.getInstance().getProcessedBitmap2().getWidth());
  }

  /** The gallery's Stock page lists the stock search's results under its search field; a tapped one comes back like a photo. */
  @Test
  public void stockPageListsResultsAndReturnsThePickedOne() throws Exception {
    TestBackend.mediaPlaysForADay();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    addPhotos();
    GalleryActivity gallery = openGalleryFromSettings();
    RecyclerView tiles = gallery.findViewById(R.id.bottomButtonContainerScroll).findViewById(R.id.recyclerView);
    waitUntil(() -> tiles.findViewHolderForAdapterPosition(1) != null);
    OnScreen.frame(gallery);
    OnScreen.tap(tiles.findViewHolderForAdapterPosition(1).itemView);
    RecyclerView results = gallery.findViewById(R.id.photosList);
    TestBackend.waitUntilClockMoves(() -> results != null && results.getAdapter() != null && results.getAdapter().getItemCount() > 1
        && results.findViewHolderForAdapterPosition(1) != null);
    OnScreen.frame(gallery);
    assertFalse(gallery.findViewById(R.id.noContentTextView).isShown());
    OnScreen.apart(gallery.findViewById(R.id.searchView), results.findViewHolderForAdapterPosition(0).itemView);
    OnScreen.apart(results.findViewHolderForAdapterPosition(0).itemView, tiles);
    OnScreen.tap(results.findViewHolderForAdapterPosition(0).itemView);
    returnToCaller(gallery);
    assertTrue(new File(picked[0].getPath()).exists());
  }

  /**
   * Home's tool cards ask the gallery for a photo; its camera tile (first cell of "All") sends ACTION_IMAGE_CAPTURE,
   * and the picture the camera writes opens in the editor on the tool that asked. A cancelled camera leaves the gallery
   * open with nothing chosen.
   */
  @Test
  public void cameraTilePictureOpensInTheToolThatAsked() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    // one external storage, as on a device: its Pictures folder (where the camera's file goes) lies under it
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
    addPhotos(new Object[] {1L, new File(dir, "beach.png").getPath(), 200L, "beach.png", "10", "Camera"});
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    startupMessageShown(activity);
    int[][] runs = {{R.id.drawer_creative_eraser, Color.RED, 60, 40}, {R.id.drawer_creative_cutout_lasso, Color.GREEN, 30, 50}};
    for (int[] run : runs) {
      View card = toolCard(activity, run[0]);
      card.performClick();
      ShadowActivity.IntentForResult request = started(activity, GalleryActivity.class.getName());
      GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
      RecyclerView grid = gallery.findViewById(R.id.photosList);
      waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
      View cameraTile = grid.findViewHolderForAdapterPosition(0).itemView;
      assertNotNull(cameraTile.findViewById(R.id.square_image));

      // first the user changes their mind in the camera
      cameraTile.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      Intent capture = started(gallery, MediaStore.ACTION_IMAGE_CAPTURE).intent;
      shadowOf(gallery).receiveResult(capture, Activity.RESULT_CANCELED, null);
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(gallery.isFinishing());

      // then takes the picture: the camera writes it where EXTRA_OUTPUT says
      cameraTile.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      capture = started(gallery, MediaStore.ACTION_IMAGE_CAPTURE).intent;
      Bitmap taken = Bitmap.createBitmap(run[2], run[3], Bitmap.Config.ARGB_8888);
      taken.eraseColor(run[1]);
      try (OutputStream out = gallery.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
        taken.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
      waitUntil(gallery::isFinishing);
      shadowOf(activity).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
      TestBackend.idleUntil(() -> activity.getActiveFragment() instanceof LanmeroFragment
          && LanmeroApplication.getInstance().getCurrentBitmap() != null
          && LanmeroApplication.getInstance().getCurrentBitmap().getPixel(1, 1) == run[1]);
      Bitmap opened = LanmeroApplication.getInstance().getCurrentBitmap();
      assertEquals(run[2], opened.getWidth());
      LanmeroFragment editor = (LanmeroFragment) activity.getActiveFragment();
      TestBackend.idleUntil(() -> editor.getEditorView() != null);
      assertEquals(run[0] == R.id.drawer_creative_eraser ? EraserToolController.class : CutoutToolView.class, editor.getEditorView().getClass());
      // back to home: the first back closes the tool, the next leaves the editor
      for (int i = 0; i < 3 && !(activity.getActiveFragment() instanceof HomeFragment2); i++) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
  }

  /** Buckets come sorted by name after the "All" bucket, which holds every image; rows without a path are skipped; a GIF filter adds a MIME selection. */
  @Test
  public void albumBucketsGroupPhotosByFolder() throws Exception {
    File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
    addPhotos(new Object[] {1L, new File(dir, "a.png").getPath(), 100L, "a.png", "20", "Pets"},
        new Object[] {2L, new File(dir, "b.png").getPath(), 300L, "b.png", "10", "Camera"},
        new Object[] {3L, null, 400L, "gone.png", "10", "Camera"},
        new Object[] {4L, new File(dir, "c.png").getPath(), 200L, "c.png", "20", null});
    AlbumManager albums = AlbumManager.getInstance();
    albums.load(RuntimeEnvironment.getApplication(), 1, 0);
    List<AlbumManager.AlbumBucketInfo> buckets = albums.getBuckets(1);
    assertEquals(3, buckets.size());
    assertEquals("All", buckets.get(0).getBucketKey());
    assertEquals("Camera", buckets.get(1).getBucketName());
    assertEquals("Pets", buckets.get(2).getBucketName());
    List<MediaItem> all = albums.getMediaInBucket(buckets.get(0), 1);
    assertEquals(3, all.size());
    assertEquals(2, albums.getMediaInBucket(buckets.get(2), 1).size());
    assertEquals(0, albums.getMediaInBucket(buckets.get(2), 2).size());
    // A second load rebuilds the lists instead of adding to them.
    albums.load(RuntimeEnvironment.getApplication(), 1, 0);
    assertEquals(3, albums.getBuckets(1).size());
    assertNotNull(albums.getMediaInBucket(albums.createAllBucket(), 0));
  }

  /**
   * The next activity started for a result with this component or action, once the code has started it; others started
   * meanwhile (home's pop-up) are passed over.
   */
  public static ShadowActivity.IntentForResult started(Activity activity, String nameOrAction) {
    ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
    TestBackend.waitUntil(() -> {
      for (ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult(); next != null && found[0] == null;
          next = shadowOf(activity).getNextStartedActivityForResult()) {
        if (nameOrAction.equals(next.intent.getAction())
            || next.intent.getComponent() != null && nameOrAction.equals(next.intent.getComponent().getClassName())) found[0] = next;
      }
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * The launcher's start-up message (its in-app pop-up), once the code has started it: the launcher reads a result by
   * the request it started last, so the user's pick comes after it.
   */
  public static void startupMessageShown(Activity launcher) {
    started(launcher, com.lanmero.activities.InappPopUpActivity.class.getName());
  }

  /** The home Edit tab's card for the tool (editing tools row or portrait strip), scrolled into view. */
  public static View toolCard(LanmeroActivity activity, int toolId) {
    View[] card = new View[1];
    TestBackend.waitUntilClockMoves(() -> {
      RecyclerView tools = activity.findViewById(R.id.trendingToolsRecyclerView);
      for (int i = 0; tools != null && i < ToolRegistry.getItems(activity).size(); i++) {
        if (ToolRegistry.getItems(activity).get(i).id == toolId) tools.scrollToPosition(i);
      }
      card[0] = tagged(activity.getWindow().getDecorView(), toolId);
      return card[0] != null;
    });
    return card[0];
  }

  private static View tagged(View view, int toolId) {
    if (view.getVisibility() != View.VISIBLE) return null; // the editor's hidden tool bar carries the same tags
    if (view.getTag() instanceof ToolRegistry.ToolItem && ((ToolRegistry.ToolItem) view.getTag()).id == toolId) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = tagged(((ViewGroup) view).getChildAt(i), toolId);
      if (found != null) return found;
    }
    return null;
  }

  static void waitUntil(BooleanSupplier condition) {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
    assertTrue("timed out", condition.getAsBoolean());
  }
}
