package app.gallery;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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
import com.lanmero.models.Categories;
import com.lanmero.view.TemplatizerRecyclerView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreFeedsTest {
  static {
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
    PixabayActivity activity = Robolectric.buildActivity(PixabayActivity.class).setup().get();
    RecyclerView results = activity.findViewById(R.id.recyclerView);
    waitUntilClockMoves(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 4); // the backend's 4 trending photos
    EditText input = activity.findViewById(R.id.searchView);
    input.setText("pet");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitUntilClockMoves(() -> results.getAdapter().getItemCount() == 2);
    assertTrue(((Categories.Category) bind(results, 0).itemView.getTag(R.id.tagImageUri)).getLargeImageUrl().endsWith("/media/photos/1005_1280.jpg"));
    assertTrue(((Categories.Category) bind(results, 1).itemView.getTag(R.id.tagImageUri)).getLargeImageUrl().endsWith("/media/photos/1008_1280.jpg"));

    // a query no photo matches shows the empty-state text
    View empty = activity.findViewById(R.id.noContentTextView);
    assertEquals(View.GONE, empty.getVisibility());
    input.setText("zebra");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitUntilClockMoves(() -> empty.getVisibility() == View.VISIBLE);
  }

  /**
   * The home screen's template strips (HomeFragment rows fed by TemplateFeed's home page templates) show the backend's
   * sections; a strip's "See all" lists that strip's templates.
   */
  @Test
  public void homeTemplateStripsShowTheBackendsSectionsAndSeeAllListsThem() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity activity = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof HomeFragment2);
    Fragment home = activity.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    assertTrue(home instanceof HomeFragment);
    RecyclerView rows = ((SwipeRefreshRecyclerView) home.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    // the tools and portrait rows, then the backend's five sections
    waitUntilClockMoves(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 7);
    RecyclerView.ViewHolder strip = bind(rows, 2);
    assertTrue(strip instanceof TemplateSectionHolder);
    assertTrue(texts(strip.itemView).toString(), texts(strip.itemView).contains("Trending Templates"));
    RecyclerView templates = find(strip.itemView, TemplatizerRecyclerView.class);
    assertEquals(3, templates.getAdapter().getItemCount()); // Big Sale, Flash Sale, Weekend Offer

    strip.itemView.findViewById(R.id.tv_see_all).performClick();
    waitUntilClockMoves(() -> activity.getActiveFragment() instanceof TemplatizerViewAllFragment);
    View all = activity.getActiveFragment().getView();
    RecyclerView grid = ((SwipeRefreshRecyclerView) all.findViewById(R.id.photosList)).getRecyclerView();
    // the strip's three templates and the grid's footer, each template laid out with room
    waitUntilClockMoves(() -> grid.getAdapter() != null && grid.getChildCount() >= 3
        && ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    assertEquals(4, grid.getAdapter().getItemCount());
    for (int i = 0; i < 3; i++) assertTrue(grid.getChildAt(i).getWidth() > 100 && grid.getChildAt(i).getHeight() > 100);
    TemplateStoreActivityTest.shot(activity.getWindow().getDecorView(), "see-all-trending");
  }

  /** The editor's backdrop tool (LanmeroFragment with drawer_social_backdrop) lists the backend's backdrop packs. */
  @Test
  public void backdropToolListsTheBackendsPacks() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> controller = Robolectric.buildActivity(LanmeroActivity.class).create();
    Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    controller.get().openEditorWithBitmap(photo, R.id.drawer_social_backdrop);
    controller.start().postCreate(null).resume().visible();
    View root = controller.get().getWindow().getDecorView();
    // the album entry first, then the backend's packs
    waitUntilClockMoves(() -> texts(root).contains("Album"));
    RecyclerView packs = findList(root, StickerAdapter.class);
    // the rows of the groups (an opened group's items follow its row)
    List<String> names = new ArrayList<>();
    for (int i = 0; i < packs.getAdapter().getItemCount(); i++) {
      if (packs.getAdapter().getItemViewType(i) == ExpandableRecyclerViewAdapter.GROUP) names.addAll(texts(bind(packs, i).itemView));
    }
    assertEquals(Arrays.asList("Album", "Nature", "City", "Studio"), names);
  }

  static RecyclerView findList(View view, Class<?> adapterType) {
    if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }

  public static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
    RecyclerView.Adapter adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder;
  }
}
