/*
 * Robolectric tests that drive the app's stock photo search, resumable download, home template
 * strips and backdrop tool against the test backend, which the static block starts when the class
 * is loaded. Each test builds a real activity, then polls with waitUntilClockMoves until the
 * asynchronous feeds have filled the screen before it asserts on adapters, views and written
 * files. The static helpers at the end walk the view tree depth-first (findList, find, texts) or
 * create and bind a holder straight from an adapter (bind), so rows can be checked whether or not
 * they are laid out.
 */
package app.gallery;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import app.history.TemplatizerHelper;
import com.lanmero.OnScreen;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.fragments.TemplatizerStoreFragment;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.template.view.ResolutionShareSheet;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import java.io.File;
import java.io.FileOutputStream;
import android.graphics.Color;
import app.adapters.StickerAdapter;
import com.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import java.util.Arrays;
import org.robolectric.android.controller.ActivityController;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.core.HomeSettings;
import app.home.sections.TemplateSectionHolder;
import app.screens.HomeFragment;
import app.screens.HomeFragment2;
import app.filter.ui.TemplatizerViewAllFragment;
import com.lanmero.activities.TemplateStoreActivityTest;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroActivityTest;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.PixabayActivity;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.Categories;
import com.lanmero.view.TemplatizerRecyclerView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Native graphics mode gives real pixels when bitmaps are decoded and drawn, which the colour
 * checks below rely on; the qualifiers fix a 360x640 dp xhdpi screen (720x1280 px), so the size
 * checks in pixels hold for this screen only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreFeedsTest {
  static {
    // The download test calls start() again and uses its result as the backend's base address,
    // prefixing it to a media path.
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /** Stock search (PixabayActivity's SearchFragment): trending photos first, then only the photos whose tags match the query; none gives the empty text. */
  @Test
  public void stockSearchShowsTrendingThenTheQuerysMatches() {
    // setup() runs the activity through create, start, resume and visible, so its views exist at
    // once.
    PixabayActivity activity = Robolectric.buildActivity(PixabayActivity.class).setup().get();
    RecyclerView results = activity.findViewById(R.id.recyclerView);
    waitUntilClockMoves(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 4); // the backend's 4 trending photos
    EditText input = activity.findViewById(R.id.searchView);
    input.setText("pet");
    // Submits the query the way the keyboard's search key does.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitUntilClockMoves(() -> results.getAdapter().getItemCount() == 2);
    // bind makes a fresh holder for the position, so the Category tag is read even if the row was
    // never laid out; the order of results is checked as well as their files.
    assertTrue(((Categories.Category) bind(results, 0).itemView.getTag(R.id.tagImageUri)).getLargeImageUrl().endsWith("/media/photos/1005_1280.jpg"));
    assertTrue(((Categories.Category) bind(results, 1).itemView.getTag(R.id.tagImageUri)).getLargeImageUrl().endsWith("/media/photos/1008_1280.jpg"));

    // a query no photo matches shows the empty-state text
    View empty = activity.findViewById(R.id.noContentTextView);
    // The empty text must start hidden, so the wait below proves the unmatched query made it
    // appear.
    assertEquals(View.GONE, empty.getVisibility());
    input.setText("zebra");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitUntilClockMoves(() -> empty.getVisibility() == View.VISIBLE);
  }

  /** A query of several words reaches the stock search whole (PixabayFeed): "pet cat" finds the photo with both tags. */
  @Test
  public void stockSearchOfSeveralWordsFindsTheirPhoto() {
    PixabayActivity activity = Robolectric.buildActivity(PixabayActivity.class).setup().get();
    RecyclerView results = activity.findViewById(R.id.recyclerView);
    waitUntilClockMoves(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 4);
    EditText input = activity.findViewById(R.id.searchView);
    input.setText("pet cat");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // "pet" alone gave two photos; the two-word query leaves one, so both words are matched
    // together rather than one at a time.
    waitUntilClockMoves(() -> results.getAdapter().getItemCount() == 1);
    assertTrue(((Categories.Category) bind(results, 0).itemView.getTag(R.id.tagImageUri)).getLargeImageUrl().endsWith("/media/photos/1008_1280.jpg"));
  }

  /** A resumable download (FeedImageLoader.downloadResumable) lands at the cache file it was given, extension and all. */
  @Test
  public void resumableDownloadLandsAtItsCacheFile() {
    File cacheFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1005_1280.jpg");
    String path = FeedImageLoader.getInstance().downloadResumable(TestBackend.start() + "media/photos/1005_1280.jpg", cacheFile, null);
    assertEquals(cacheFile.getAbsolutePath(), path);
    // decodeFile returns null for bytes that are not an image, so a bad download fails here with a
    // NullPointerException rather than an assertion message.
    assertTrue(BitmapFactory.decodeFile(path).getWidth() > 0);
  }

  /**
   * The home screen's template strips (HomeFragment rows fed by TemplateFeed's home page templates) show the backend's
   * sections; a strip's "See all" lists that strip's templates under the section's name. A plain section's pick opens
   * the template editor on it; the backdrop section's pick asks for a photo and opens the templatizer with the photo's
   * cutout in the section's templates and the cutout quota banner.
   */
  @Test
  public void homeTemplateStripsShowTheBackendsSectionsAndSeeAllListsThem() throws Exception {
    // Set before the activity is built so it opens on the home screen that the next wait expects,
    // keeping the key's spelling as the code reads it.
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof HomeFragment2);
    GalleryFragmentTest.startupMessageShown(activity);
    // The home list lives in a child fragment of HomeFragment2, inside its fragmentContainer.
    Fragment home = activity.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    assertTrue(home instanceof HomeFragment);
    RecyclerView rows = ((SwipeRefreshRecyclerView) home.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    // the tools and portrait rows, then the backend's five sections
    waitUntilClockMoves(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 7);
    // Position 2 is the first backend section, after the tools and portrait rows.
    RecyclerView.ViewHolder strip = bind(rows, 2);
    assertTrue(strip instanceof TemplateSectionHolder);
    assertTrue(texts(strip.itemView).toString(), texts(strip.itemView).contains("Trending Templates"));
    RecyclerView templates = find(strip.itemView, TemplatizerRecyclerView.class);
    assertEquals(3, templates.getAdapter().getItemCount()); // Big Sale, Flash Sale, Weekend Offer

    strip.itemView.findViewById(R.id.tv_see_all).performClick();
    // The fragment swap is asynchronous, so the wait also needs its view built with the grid in
    // it.
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof TemplatizerViewAllFragment && activity.getActiveFragment().getView() != null
        && activity.getActiveFragment().getView().findViewById(R.id.photosList) != null);
    View all = activity.getActiveFragment().getView();
    RecyclerView grid = ((SwipeRefreshRecyclerView) all.findViewById(R.id.photosList)).getRecyclerView();
    // the strip's three templates and the grid's footer, each template laid out with room
    waitUntilClockMoves(() -> grid.getAdapter() != null && grid.getChildCount() >= 3
        && ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    // Three templates plus the footer give four items.
    assertEquals(4, grid.getAdapter().getItemCount());
    // 100 px is 50 dp at xhdpi: each template cell must have been given real size, not collapsed.
    for (int i = 0; i < 3; i++) assertTrue(grid.getChildAt(i).getWidth() > 100 && grid.getChildAt(i).getHeight() > 100);
    // The See all screen takes the section's name, "Sale", not the strip's heading text checked
    // above.
    assertEquals("Sale", ((TextView) all.findViewById(R.id.tvTitle)).getText().toString());
    TemplateStoreActivityTest.shot(activity.getWindow().getDecorView(), "see-all-trending");

    // a plain section's pick: the template editor on that template
    OnScreen.tap(grid.getChildAt(0)); // Big Sale
    // A one-element array lets the lambda store the intent it finds.
    Intent[] editor = new Intent[1];
    waitUntilClockMoves(() -> {
      // Drains the queue of started activities until a TemplateActivity intent turns up; any other
      // started activity is passed over and dropped, and an empty queue just makes the next poll
      // try again.
      for (Intent next; editor[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
        if (TemplateActivity.class.getName().equals(next.getComponent().getClassName())) editor[0] = next;
      }
      return editor[0] != null;
    });
    // The tap already set the editor singleton's project to the picked template, before the editor
    // activity is built.
    assertEquals(40101, app.math.TemplateEditor.getInstance().getProject().getTemplate().getProductImageId());
    // Robolectric does not launch started activities, so the editor is built by hand from the
    // captured intent.
    TemplateActivity opened = Robolectric.buildActivity(TemplateActivity.class, editor[0]).setup().get();
    // The canvas must be laid out before the screenshot is worth taking.
    waitUntilClockMoves(() -> opened.getCanvasView().getWidth() > 0);
    OnScreen.shot(opened, "see-all-pick-editor");

    // the backdrop section's pick: the photo's cutout in the templatizer, with the cutout quota
    activity.showHome();
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof HomeFragment2);
    Fragment homeAgain = activity.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    RecyclerView rowsAgain = ((SwipeRefreshRecyclerView) homeAgain.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> rowsAgain.getAdapter() != null && rowsAgain.getAdapter().getItemCount() >= 7);
    // Position 4 holds the backdrop section, "Product Showcase".
    RecyclerView.ViewHolder backdrops = bind(rowsAgain, 4);
    assertTrue(texts(backdrops.itemView).toString(), texts(backdrops.itemView).contains("Product Showcase"));
    backdrops.itemView.findViewById(R.id.tv_see_all).performClick();
    // The view must differ from the first See all screen, so a fragment left over from before
    // cannot satisfy the wait.
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof TemplatizerViewAllFragment && activity.getActiveFragment().getView() != all && activity.getActiveFragment().getView() != null
        && activity.getActiveFragment().getView().findViewById(R.id.photosList) != null); // the pager's first page is built
    View studio = activity.getActiveFragment().getView();
    assertEquals("Product Showcase", ((TextView) studio.findViewById(R.id.tvTitle)).getText().toString());
    RecyclerView studioGrid = ((SwipeRefreshRecyclerView) studio.findViewById(R.id.photosList)).getRecyclerView();
    waitUntilClockMoves(() -> studioGrid.getAdapter() != null && studioGrid.getChildCount() >= 2
        && ((ImageView) studioGrid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    TemplateStoreActivityTest.shot(activity.getWindow().getDecorView(), "see-all-backdrop");
    OnScreen.tap(studioGrid.getChildAt(0)); // Studio White
    // The intent that started the gallery is kept because the pick result has to be delivered
    // against it.
    Intent gallery = GalleryFragmentTest.started(activity, GalleryActivity.class.getName()).intent;
    Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888); // a blue subject on a red ground
    photo.eraseColor(Color.RED);
    Canvas canvas = new Canvas(photo);
    // The clip limits drawColor to a 10x10 square from (15,5) to (25,15), which holds the bitmap's
    // centre (20,10).
    canvas.clipRect(15, 5, 25, 15);
    canvas.drawColor(Color.BLUE);
    File file = new File(activity.getFilesDir(), "subject.png");
    try (FileOutputStream os = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    // Returns the picked file's path under "param" as if the gallery had finished with it.
    shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("param", file.getPath()));
    ImageView[] cutout = new ImageView[1];
    // The assignment inside the condition keeps the shown cutout view once it appears; the
    // background image must have loaded too.
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof TemplatizerStoreFragment
        && (cutout[0] = LanmeroActivityTest.shownCutout(activity.getActiveFragment().getView())) != null
        && ((ImageView) activity.getActiveFragment().getView().findViewById(R.id.imageViewBg)).getDrawable() != null);
    Bitmap placed = ((BitmapDrawable) cutout[0].getDrawable()).getBitmap();
    // The cutout's centre stays pure blue, so the subject, not the red ground, was placed.
    assertEquals(Color.BLUE, placed.getPixel(placed.getWidth() / 2, placed.getHeight() / 2));
    View store = activity.getActiveFragment().getView();
    // The Edit and Save buttons must both be on screen and must not cover each other.
    OnScreen.apart(store.findViewById(R.id.btnEdit), store.findViewById(R.id.btnSave)); // under the picked template
    // The quota is read before any save; with 3 left the banner reads "3 cutouts left", with 1 it
    // reads "1 cutout left".
    int left = TemplatizerHelper.remainingCutoutsBeforeUse();
    assertTrue(texts(store).toString(), texts(store).contains(left + (left == 1 ? " cutout left" : " cutouts left")));
    OnScreen.rect(store.findViewById(R.id.llPremium));
    TemplateStoreActivityTest.shot(activity.getWindow().getDecorView(), "see-all-backdrop-templatizer");

    // Save, PNG, Save: the written file holds the template with the photo's subject in it
    shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    OnScreen.tap(store.findViewById(R.id.btnSave));
    waitUntilClockMoves(() -> ShadowDialog.getLatestDialog() instanceof ResolutionShareSheet && ShadowDialog.getLatestDialog().isShowing());
    View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    TemplateStoreActivityTest.shot(sheet, "templatizer-save-sheet");
    OnScreen.tap(sheet.findViewById(R.id.btnRadioPNG));
    OnScreen.tap(sheet.findViewById(R.id.action_save));
    // The media scanner shadow records each path it is asked to scan, which marks the file as
    // written.
    waitUntilClockMoves(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    String written = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
    assertTrue(written, written.endsWith(".png"));
    Bitmap saved = android.graphics.BitmapFactory.decodeFile(written);
    int subject = 0;
    // Every fourth pixel in each direction is sampled; PNG is lossless, so the subject's interior
    // keeps exactly Color.BLUE even where scaling blends its edges.
    for (int y = 0; y < saved.getHeight(); y += 4) {
      for (int x = 0; x < saved.getWidth(); x += 4) {
        if (saved.getPixel(x, y) == Color.BLUE) subject++;
      }
    }
    assertTrue("photo pixels in the saved file: " + subject, subject > 0);

    // the templatizer's own See all: the section's templates with the cutout, under the quota banner
    OnScreen.tap(store.findViewById(R.id.tvPrice)); // Studio's
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof TemplatizerViewAllFragment
        && LanmeroActivityTest.shownCutout(activity.getActiveFragment().getView()) != null);
    View studioAll = activity.getActiveFragment().getView();
    // The banner on the templatizer's own See all shows the same count that was read before the
    // save.
    assertTrue(texts(studioAll).toString(), texts(studioAll).contains(left + (left == 1 ? " cutout left" : " cutouts left")));
    OnScreen.rect(studioAll.findViewById(R.id.llPremium));
    TemplateStoreActivityTest.shot(activity.getWindow().getDecorView(), "templatizer-see-all");
  }

  /** The editor's backdrop tool (LanmeroFragment with drawer_social_backdrop) lists the backend's backdrop packs. */
  @Test
  public void backdropToolListsTheBackendsPacks() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    // Only create() runs here, so the editor request is in place before the activity starts and
    // resumes.
    ActivityController<LanmeroActivity> controller = Robolectric.buildActivity(LanmeroActivity.class).create();
    Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    // The drawer id picks the backdrop tool for the editor that opens on the red photo.
    controller.get().openEditorWithBitmap(photo, R.id.drawer_social_backdrop);
    controller.start().postCreate(null).resume().visible();
    View root = controller.get().getWindow().getDecorView();
    // the album entry first, then the backend's packs
    waitUntilClockMoves(() -> texts(root).contains("Album"));
    // The pack list is the RecyclerView whose adapter is a StickerAdapter.
    RecyclerView packs = findList(root, StickerAdapter.class);
    // the rows of the groups (an opened group's items follow its row)
    List<String> names = new ArrayList<>();
    for (int i = 0; i < packs.getAdapter().getItemCount(); i++) {
      // Only group rows count; every text a bound group row holds is added, so a row with two
      // TextViews would add two names.
      if (packs.getAdapter().getItemViewType(i) == ExpandableRecyclerViewAdapter.GROUP) names.addAll(texts(bind(packs, i).itemView));
    }
    assertEquals(Arrays.asList("Album", "Nature", "City", "Studio"), names);
  }

  /**
   * Depth-first preorder search returning the first RecyclerView whose adapter is of the given
   * type, or null; views that are not groups end the loop at once.
   */
  static RecyclerView findList(View view, Class<?> adapterType) {
    if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Checks the view itself before its children, so a root of the wanted type is returned as is;
   * null when nothing in the tree matches.
   */
  public static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Collects texts in preorder and keeps empty strings and texts of hidden views, so callers see
   * everything the tree holds, not only what is visible.
   */
  static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }

  /**
   * Each call creates and binds a new holder that is never attached to the list, so it works for
   * positions off screen; the position must be below the adapter's item count.
   */
  public static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
    RecyclerView.Adapter adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder;
  }
}
