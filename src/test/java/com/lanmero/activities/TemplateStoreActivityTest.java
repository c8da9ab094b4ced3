package com.lanmero.activities;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.core.HomeSettings;
import app.math.TemplateEditor;
import app.tools.ToolRegistry;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Template;
import com.lanmero.template.view.TemplateActivity;
import org.robolectric.android.controller.ActivityController;
import app.home.sections.StoreSectionHolder;
import app.screens.HomeFragment2;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.models.StickerMetadata;
import com.lanmero.view.BackdropView;
import com.lanmero.view.PhotoLayer;
import com.lanmero.view.StickerFilterMenu;
import com.lanmero.view.stickers.Sticker;
import java.io.FileOutputStream;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import com.lanmero.OnScreen;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.view.TemplatizerRecyclerView;
import app.ui.template.TemplateCategoryAdapter;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateStoreActivityTest {
  static {
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /**
   * The home's sticker and backdrop strips open the store ("See all"); a cell of any page goes
   * through the gallery and comes back as the deep link of that cell's own pack, and the editor
   * opens on the picked photo with the tool that adds it.
   */
  @Test
  public void storePicksComeBackAsTheirOwnPackAndTheEditorAddsThem() throws Exception {
    // a device that can run the GPU sticker tool (armeabi, GLES 3)
    ShadowBuild.setSupportedAbis(new String[] {"armeabi"});
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    // the editor reads the picked photo with the storage permission the user gave
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE);
    LanmeroActivity home = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    app.gallery.GalleryFragmentTest.startupMessageShown(home);
    ConfigurationInfo gl = new ConfigurationInfo();
    gl.reqGlEsVersion = 0x30000;
    shadowOf(home.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
    File photo = new File(home.getCacheDir(), "photo.png");
    try (FileOutputStream os = new FileOutputStream(photo)) {
      Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
      picture.eraseColor(Color.rgb(200, 120, 40));
      picture.compress(Bitmap.CompressFormat.PNG, 100, os);
    }

    // stickers: a cell of the second page (built while the first is selected) and of the first
    Intent result = pickFromStore(home, 3, "Arrows", 0, photo);
    assertEquals("editor.example/sticker/502/50201", result.getStringExtra("DEEPLINK_URL"));
    assertEquals(R.id.drawer_instant_stickers, result.getIntExtra("FILTER_ID", -1));
    assertEquals("50201", addedSticker(home, result));
    result = pickFromStore(home, 3, "Badges", 1, photo);
    assertEquals("editor.example/sticker/501/50102", result.getStringExtra("DEEPLINK_URL"));
    assertEquals("50102", addedSticker(home, result));

    // backdrops: the editor's backdrop tool selects the picked backdrop of the picked pack
    result = pickFromStore(home, 4, "City", 1, photo);
    assertEquals("editor.example/backdrop/202/20202", result.getStringExtra("DEEPLINK_URL"));
    assertEquals(R.id.drawer_social_backdrop, result.getIntExtra("FILTER_ID", -1));
    shadowOf(home).receiveResult(storeIntent, Activity.RESULT_OK, result);
    waitUntilClockMoves(() -> home.getActiveFragment() instanceof LanmeroFragment
        && ((LanmeroFragment) home.getActiveFragment()).getEditorView() instanceof BackdropView
        && ReflectionHelpers.getField(((LanmeroFragment) home.getActiveFragment()).getEditorView(), "selectedSticker") != null);
    Sticker backdrop = ReflectionHelpers.getField(((LanmeroFragment) home.getActiveFragment()).getEditorView(), "selectedSticker");
    assertEquals("20202", backdrop.getProductImageId());
  }

  private Intent storeIntent;

  /**
   * Taps "See all" on the home row, then in the store the category and the cell, and answers the
   * gallery with the photo; returns the store's result.
   */
  private Intent pickFromStore(LanmeroActivity home, int row, String category, int cell, File photo) throws Exception {
    home.showHome();
    waitUntilClockMoves(() -> home.getActiveFragment() instanceof HomeFragment2);
    Fragment homeRows = home.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    RecyclerView rows = ((SwipeRefreshRecyclerView) homeRows.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row + 2);
    RecyclerView.ViewHolder strip = bind(rows, row + 2);
    assertTrue(strip instanceof StoreSectionHolder);
    strip.itemView.findViewById(R.id.tv_see_all).performClick();
    ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
    storeIntent = opened.intent;
    TemplateStoreActivity store = Robolectric.buildActivity(TemplateStoreActivity.class, storeIntent).setup().get();
    View root = store.findViewById(android.R.id.content);
    waitUntilClockMoves(() -> texts(root).contains(category));
    ((View) find(root, TextView.class, category).getParent()).performClick(); // the strip item holding the title
    ViewPager pager = store.findViewById(R.id.photosListLager);
    waitUntilClockMoves(() -> {
      View page = currentPage(pager);
      RecyclerView list = page == null ? null : ((SwipeRefreshRecyclerView) page.findViewById(R.id.photosList)).getRecyclerView();
      return list != null && list.getAdapter() != null && list.getChildCount() > cell
          && ((ImageView) list.getChildAt(cell).findViewById(R.id.image)).getDrawable() != null;
    });
    shot(store.getWindow().getDecorView(), "store-" + category);
    RecyclerView list = ((SwipeRefreshRecyclerView) currentPage(pager).findViewById(R.id.photosList)).getRecyclerView();
    list.getChildAt(cell).performClick();
    Intent gallery = started(store, GalleryActivity.class);
    shadowOf(store).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("param", photo.getPath()));
    assertTrue(store.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    return shadowOf(store).getResultIntent();
  }

  /** Hands the store's result to the home, which opens the editor; the product image id of the sticker layer it adds. */
  private String addedSticker(LanmeroActivity home, Intent result) {
    shadowOf(home).receiveResult(storeIntent, Activity.RESULT_OK, result);
    waitUntilClockMoves(() -> home.getActiveFragment() instanceof LanmeroFragment
        && ((LanmeroFragment) home.getActiveFragment()).getEditorView() instanceof StickerFilterMenu
        && !((StickerFilterMenu) ((LanmeroFragment) home.getActiveFragment()).getEditorView()).getLayerList().isEmpty());
    StickerFilterMenu tool = (StickerFilterMenu) ((LanmeroFragment) home.getActiveFragment()).getEditorView();
    assertEquals(1, tool.getLayerList().size());
    return ((StickerMetadata) ((PhotoLayer) tool.getLayerList().get(0)).metadata).getSelectedSticker().getProductImageId();
  }

  /** The last activity of the class the activity started for a result (the store's start may also show an in-app pop-up). */
  static Intent started(Activity activity, Class<?> type) {
    Intent found = null;
    for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
      if (type.getName().equals(next.intent.getComponent().getClassName())) found = next.intent;
    }
    assertTrue(type.getSimpleName() + " not started", found != null);
    return found;
  }

  /**
   * The page the pager shows, once it has come to rest on its current item (each drawn frame
   * moves its scroll on; here the frame's computeScroll).
   */
  static View currentPage(ViewPager pager) {
    pager.computeScroll();
    if (pager.getWidth() == 0 || pager.getScrollX() != pager.getCurrentItem() * pager.getWidth()) return null;
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) return page;
    }
    return null;
  }

  /** Writes what the view draws to target/<name>.png, once the pictures' cross-fades (started by a first frame) are over. */
  public static void shot(View view, String name) {
    Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(shot));
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    view.draw(new Canvas(shot));
    try (FileOutputStream os = new FileOutputStream(new File("target", name + ".png"))) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, os);
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  static <T extends View> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && text.contentEquals(((TextView) view).getText())) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type, text);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * The template editor's font panel (a text's Font): each cell shows its name inside its card and a tap applies the cell's
   * font; its Store opens the font store (FONT_STORE) with the backend's fonts; a pick the app lacks (Lato ships with it)
   * is downloaded under its file's name and applied to the text by its full name.
   */
  @Test
  public void fontStoreListsBackendFontsAndReturnsTheDownloadedPick() {
    TemplateActivity editor = editorWithAText();
    DrawItem text = TemplateEditor.getInstance().getSelectedItem().getValue();
    RecyclerView options = editor.findViewById(R.id.optionToolbarMenu).findViewById(R.id.recyclerView);
    OnScreen.tap(find(options, FilterCreater.OptionType.FONT));
    waitUntilClockMoves(() -> editor.findViewById(R.id.storeContainer) != null);
    OnScreen.shot(editor, "font-panel");
    RecyclerView cells = editor.findViewById(R.id.horizontal_list_view_parent);
    TextView lato = find(cells, TextView.class, "Lato");
    TextView marcellus = find(cells, TextView.class, "Marcellus");
    for (TextView name : new TextView[] {lato, marcellus}) {
      View card = ((View) name.getParent().getParent()).findViewById(R.id.overlay);
      assertTrue(name.getText() + " inside its card", OnScreen.rect(card).contains(OnScreen.rect(name)));
    }
    OnScreen.tap(marcellus);
    assertEquals("Marcellus-Regular", fontOf(text));
    cells.scrollToPosition(0); // the picked cell was scrolled to; the user scrolls back to the Store
    OnScreen.frame(editor);

    OnScreen.tap(editor.findViewById(R.id.storeContainer));
    Intent intent = started(editor, TemplateStoreActivity.class);
    assertEquals(FilterCreater.OptionType.FONT_STORE, intent.getSerializableExtra("param1"));
    TemplateStoreActivity activity = Robolectric.buildActivity(TemplateStoreActivity.class, intent).setup().get();
    View root = activity.findViewById(android.R.id.content);
    waitUntilClockMoves(() -> texts(root).contains("Fonts"));
    RecyclerView storeList = null;
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // the store's own lists are grids; My Fonts and Downloaded are plain lists
      RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.fontList);
      if (list != null && list.getLayoutManager() instanceof GridLayoutManager) storeList = list;
    }
    assertEquals(2, storeList.getAdapter().getItemCount());
    RecyclerView fonts = storeList;
    waitUntilClockMoves(() -> fonts.getChildCount() > 1 && ((ImageView) fonts.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
    shot(activity.getWindow().getDecorView(), "font-store");
    OnScreen.tap(fonts.getChildAt(1));
    waitUntilClockMoves(activity::isFinishing);
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("DejaVu Serif", result.getStringExtra("param3"));
    assertEquals(FilterCreater.OptionType.FONT_SELECTION, result.getSerializableExtra("param2"));
    assertTrue(FontUtils.getTemplateFontFile("DejaVuSerif-Italic").length() > 0);
    shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, result);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals("DejaVuSerif-Italic", fontOf(text));
  }

  /** A picked store item's asset the server doesn't have (404): its download reports failure, so the store shows the error. */
  @Test
  public void assetTheServerLacksIsReportedAsNotDownloaded() {
    Boolean[] downloaded = new Boolean[1];
    app.convert.TemplateFiles.downloadAssets(java.util.Collections.singletonList(TestBackend.start() + "media/templates/401/gone.png"),
        value -> downloaded[0] = value);
    waitUntilClockMoves(() -> downloaded[0] != null);
    assertEquals(Boolean.FALSE, downloaded[0]);
  }

  /** The launcher's home, its first trending template in the editor, and a text added from the editor's text store (selected). */
  private static TemplateActivity editorWithAText() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity home = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    waitUntilClockMoves(() -> home.getActiveFragment() instanceof HomeFragment2);
    Fragment homeRows = home.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    RecyclerView rows = ((SwipeRefreshRecyclerView) homeRows.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 7);
    app.gallery.StoreFeedsTest.find(rows, TemplatizerRecyclerView.class).getChildAt(0).performClick();
    Intent[] opened = new Intent[1];
    waitUntilClockMoves(() -> {
      for (Intent next; opened[0] == null && (next = shadowOf(home).getNextStartedActivity()) != null; ) {
        if (TemplateActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
      }
      return opened[0] != null;
    });
    TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, opened[0]).setup().get();
    waitUntilClockMoves(() -> editor.getCanvasView() != null && editor.getCanvasView().getParent() != null);
    editor.findViewById(R.id.addView).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    editor.findViewById(R.id.imgText).performClick();
    Intent store = started(editor, TemplateStoreActivity.class);
    TemplateStoreActivity texts = Robolectric.buildActivity(TemplateStoreActivity.class, store).setup().get();
    RecyclerView[] entries = new RecyclerView[1];
    waitUntilClockMoves(() -> {
      SwipeRefreshRecyclerView list = texts.findViewById(R.id.photosList);
      entries[0] = list == null ? null : list.getRecyclerView();
      return entries[0] != null && entries[0].getAdapter() != null && entries[0].getAdapter().getItemCount() > 1;
    });
    click(entries[0], 0);
    TestBackend.idleUntil(texts::isFinishing);
    shadowOf(editor).receiveResult(store, shadowOf(texts).getResultCode(), shadowOf(texts).getResultIntent());
    TestBackend.idleUntil(() -> TemplateEditor.getInstance().getSelectedItem().getValue() != null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return editor;
  }

  /** The shown row of the list whose tag is the option. */
  private static View find(RecyclerView list, FilterCreater.OptionType option) {
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i).getTag() == option) return list.getChildAt(i);
    }
    throw new AssertionError("no option " + option);
  }

  private static String fontOf(DrawItem item) {
    return ((DesignItem) item.getItem()).getCanvas().getGlobalCanvases().get(0).getLineStyle().getFontName();
  }

  /** A home section of animated stickers (category 6) shows its strip in the featured mode: a cell per sticker, with its thumbnail. */
  @Test
  public void animatedStickerSectionShowsACellPerSticker() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity home = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    StoreSectionHolder strip = StoreSectionHolder.create(android.view.LayoutInflater.from(home));
    strip.bind(new com.google.gson.Gson().fromJson("{\"title\":\"animated\",\"primaryCategoryId\":6,\"storeProductImages\":"
        + "[{\"productImageId\":10101,\"thumbUrl\":\"" + TestBackend.start() + "media/stickers/101/heart_thumb.png\"}]}",
        com.lanmero.models.HomePageTemplateProductsModel.Section.class));
    RecyclerView list = strip.itemView.findViewById(R.id.horizontal_list_view);
    assertEquals(1, list.getAdapter().getItemCount());
    RecyclerView.ViewHolder cell = bind(list, 0);
    assertTrue(cell instanceof com.lanmero.view.FilterItemViewHolder);
    assertEquals(View.VISIBLE, ((com.lanmero.view.FilterItemViewHolder) cell).imageView.getVisibility());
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

  /**
   * The templatizer from the photo editor's tool panel: the photo is cut out, the templatizer
   * lists the home page's template sections, and a picked template opens the template editor on
   * it with the photo.
   */
  @Test
  public void templatizerFromTheEditorListsTemplatesAndAPickOpensTheTemplateEditor() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> controller = Robolectric.buildActivity(LanmeroActivity.class).create();
    LanmeroActivity home = controller.get();
    // a blue subject on a red ground: what the segmentation keeps
    Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.RED);
    Paint blue = new Paint();
    blue.setColor(Color.BLUE);
    new Canvas(picture).drawRect(15, 5, 25, 15, blue);
    home.openEditorWithBitmap(picture, -1);
    controller.start().postCreate(null).resume().visible();
    waitUntilClockMoves(() -> HomeSettings.getInt(home, "bundle_current_index_for_undo_states", -1) == 0);
    findTool(home.getWindow().getDecorView(), R.id.drawer_creative_templatiser).performClick();
    waitUntilClockMoves(() -> shadowOf(home).peekNextStartedActivity() != null
        && TemplatizerActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertTrue(LanmeroApplication.getInstance().hasProcessedBitmap());

    TemplatizerActivity templatizer = Robolectric.buildActivity(TemplatizerActivity.class, intent).setup().get();
    RecyclerView list = ((SwipeRefreshRecyclerView) templatizer.findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> list.getChildCount() > 0);
    List<String> sections = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) sections.addAll(texts(bind(list, i).itemView));
    // the home page's template and remove-bg sections, by their product names
    assertTrue(sections.toString(), sections.containsAll(java.util.Arrays.asList("Sale", "Birthday", "Product Showcase")));
    RecyclerView templates = ((TemplateCategoryAdapter.CategoryViewHolder) list.getChildViewHolder(list.getChildAt(0))).horizontalList;
    // each card: the template's background with the photo's cutout placed in it
    waitUntilClockMoves(() -> templates.getChildCount() > 0
        && ((ImageView) templates.getChildAt(0).findViewById(R.id.imageViewBg)).getDrawable() != null);
    assertTrue(((ImageView) templates.getChildAt(0).findViewById(R.id.imageViewCutout)).getDrawable() != null);
    shot(templatizer.getWindow().getDecorView(), "templatizer-from-editor");

    templates.getChildAt(0).performClick(); // Big Sale
    // (the templatizer's start may also show the pro page and an in-app pop-up)
    Intent[] editor = new Intent[1];
    waitUntilClockMoves(() -> {
      for (Intent next; editor[0] == null && (next = shadowOf(templatizer).getNextStartedActivity()) != null; ) {
        if (TemplateActivity.class.getName().equals(next.getComponent().getClassName())) editor[0] = next;
      }
      return editor[0] != null;
    });
    assertTrue(editor[0].getBooleanExtra("is_from_templatizer_cutout", false));
    Template opened = app.math.TemplateEditor.getInstance().getProject().getTemplate();
    assertEquals(40101, opened.getProductImageId());
    // the photo's cutout is kept with the new project for the editor
    File[] cutouts = new File(com.lanmero.template.project.TemplateProject.getImageCutoutDir(
        app.math.TemplateEditor.getInstance().getProject().getProjectId())).listFiles();
    assertEquals(1, cutouts.length);
    assertEquals(LanmeroApplication.getInstance().getProcessedBitmap2().getWidth(),
        android.graphics.BitmapFactory.decodeFile(cutouts[0].getPath()).getWidth());
  }

  static View findTool(View v, int toolId) {
    if (v.getTag() instanceof ToolRegistry.ToolItem && ((ToolRegistry.ToolItem) v.getTag()).id == toolId) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = findTool(((ViewGroup) v).getChildAt(i), toolId);
      if (found != null) return found;
    }
    return null;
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

  /**
   * The templatizer whose templates don't come: a tag the backend doesn't know (a server error)
   * shows the error view, and opened offline it stops its spinner and shows the no-internet view.
   */
  @Test
  public void templatizerStoreShowsWhyNoTemplatesCame() {
    TemplatizerBuilder builder = new TemplatizerBuilder().setProductId(403).setTagId(999).setGaName("removebg").build();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatizerActivity.class).putExtra("param", builder);
    TemplatizerActivity activity = Robolectric.buildActivity(TemplatizerActivity.class, intent).setup().get();
    ViewGroup error = activity.findViewById(R.id.llEmptyContent);
    waitUntilClockMoves(() -> error.getChildCount() > 0);
    assertTrue(texts(error).toString(), texts(error).contains("No content available"));
    assertEquals(View.GONE, activity.findViewById(R.id.progressBarMain).getVisibility());

    android.net.ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
    shadowOf(network).setActiveNetworkInfo(null);
    ReflectionHelpers.setStaticField(com.lanmero.util.Utils.class, "connectivityManager", network);
    try {
      TemplatizerActivity offline = Robolectric.buildActivity(TemplatizerActivity.class, intent).setup().get();
      ViewGroup noInternet = offline.findViewById(R.id.llEmptyContent);
      assertEquals(View.VISIBLE, noInternet.getVisibility());
      assertEquals(1, noInternet.getChildCount());
      assertTrue(texts(noInternet).toString(), !texts(noInternet).contains("No content available"));
      assertEquals(View.GONE, offline.findViewById(R.id.progressBarMain).getVisibility());
    } finally {
      ReflectionHelpers.setStaticField(com.lanmero.util.Utils.class, "connectivityManager", null);
    }
  }
}
