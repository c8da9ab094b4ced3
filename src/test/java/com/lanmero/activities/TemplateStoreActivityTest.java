package com.lanmero.activities;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.util.FilterCreater;
import app.ui.template.TemplateCategoryAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateStoreActivityTest {
  static {
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /** The store as the editor's home opens it (LanmeroActivity.openTemplateStorePage): backend categories and entries; a pick goes through the gallery and returns its deep link. */
  @Test
  public void templateStoreShowsBackendEntriesAndReturnsThePick() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateStoreActivity.class);
    intent.putExtra("param1", FilterCreater.OptionType.TEMPLATE_STICKER);
    intent.putExtra("is_store_home", true);
    TemplateStoreActivity activity = Robolectric.buildActivity(TemplateStoreActivity.class, intent).setup().get();
    View root = activity.findViewById(android.R.id.content);
    waitUntilClockMoves(() -> texts(root).contains("Arrows"));
    assertTrue(texts(root).contains("Badges"));
    RecyclerView list = ((SwipeRefreshRecyclerView) activity.findViewById(R.id.photosList)).getRecyclerView();
    waitUntilClockMoves(() -> list.getAdapter() != null);
    assertEquals(4, list.getAdapter().getItemCount()); // the backend's three badges and the footer
    click(list, 0);
    Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    File photo = new File(activity.getCacheDir(), "photo.png");
    photo.createNewFile();
    shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("param", photo.getPath()));
    assertTrue(activity.isFinishing());
    assertEquals("app.example/sticker/501/50101", shadowOf(activity).getResultIntent().getStringExtra("DEEPLINK_URL"));
  }

  /** The font store as the editor opens it (FONT_STORE): the backend's font list, and a picked font is downloaded and returned. */
  @Test
  public void fontStoreListsBackendFontsAndReturnsTheDownloadedPick() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateStoreActivity.class);
    intent.putExtra("param1", FilterCreater.OptionType.FONT_STORE);
    intent.putExtra("param2", "Lato-Regular");
    TemplateStoreActivity activity = Robolectric.buildActivity(TemplateStoreActivity.class, intent).setup().get();
    View root = activity.findViewById(android.R.id.content);
    waitUntilClockMoves(() -> texts(root).contains("Fonts"));
    RecyclerView storeList = null;
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // the store's own lists are grids; My Fonts and Downloaded are plain lists
      RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.fontList);
      if (list != null && list.getLayoutManager() instanceof GridLayoutManager) storeList = list;
    }
    assertEquals(1, storeList.getAdapter().getItemCount());
    click(storeList, 0);
    waitUntilClockMoves(activity::isFinishing);
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("Lato", result.getStringExtra("param3"));
    assertEquals(FilterCreater.OptionType.FONT_SELECTION, result.getSerializableExtra("param2"));
  }

  /** The templatizer opened with a home section's tag (TemplatizerHelper.launchTemplatizerActivity): the tag's templates from the backend. */
  @Test
  public void templatizerStoreListsTheTagsTemplatesFromTheBackend() {
    TemplatizerBuilder builder = new TemplatizerBuilder().setProductId(403).setTagId(15).setGaName("removebg").build();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatizerActivity.class).putExtra("param", builder);
    TemplatizerActivity activity = Robolectric.buildActivity(TemplatizerActivity.class, intent).setup().get();
    RecyclerView list = ((SwipeRefreshRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    assertEquals(1, list.getAdapter().getItemCount());
    RecyclerView.ViewHolder row = bind(list, 0);
    assertTrue(texts(row.itemView).toString(), texts(row.itemView).contains("Studio"));
    // the tag's two templates (Studio White, Soft Shadow)
    assertEquals(2, ((TemplateCategoryAdapter.CategoryViewHolder) row).horizontalList.getAdapter().getItemCount());
  }

  /** Clicks the row the list's own adapter builds for a position. */
  static void click(RecyclerView list, int position) {
    bind(list, position).itemView.performClick();
  }

  static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
    RecyclerView.Adapter adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder;
  }

  static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }
}
