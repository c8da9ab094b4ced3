package com.lanmero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.core.HomeSettings;
import app.tools.ToolRegistry;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.OnScreen;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.LanmeroFragment;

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
import org.robolectric.util.ReflectionHelpers;

/** The editor's tools, chosen from the home tool panel the way the user does, on a small picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

  static {
    TestBackend.start();
  }

  private LanmeroActivity activity;
  private LanmeroFragment fragment;

  @Before
  public void setUp() {
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> controller = Robolectric.buildActivity(LanmeroActivity.class).create();
    activity = controller.get();
    Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.RED);
    // a blue subject on a red ground: what the segmentation shadow keeps
    new android.graphics.Canvas(picture).drawRect(15, 5, 25, 15, paint(Color.BLUE));
    activity.openEditorWithBitmap(picture, -1);
    controller.start().postCreate(null).resume().visible();
    fragment = (LanmeroFragment) activity.getActiveFragment();
    await(() -> HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1) == 0);
    app.gallery.GalleryFragmentTest.startupMessageShown(activity);
  }

  /** The application sets Glide's view tag once per process; Robolectric makes one per test. */
  @After
  public void freshProcess() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  static void await(java.util.function.BooleanSupplier done) {
    long end = System.nanoTime() + 20_000_000_000L;
    while (!done.getAsBoolean() && System.nanoTime() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.yield();
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  /** Taps the home tool panel's button for the tool. */
  private BaseToolView choose(int toolId) {
    OnScreen.frame(activity);
    View button = findTool(activity.getWindow().getDecorView(), toolId);
    // the tool row scrolls: the button is swiped into view, then tapped
    ((View) button.getParent().getParent()).scrollTo(button.getLeft(), 0);
    OnScreen.frame(activity);
    // on screen with room, then clicked (a dispatched tap's posted click is at times dropped by the host)
    OnScreen.rect(button);
    button.performClick();
    TestBackend.waitUntilClockMoves(() -> fragment.getEditorView() != null);
    OnScreen.frame(activity);
    return fragment.getEditorView();
  }

  private static View findTool(View v, int toolId) {
    if (v.getTag() instanceof ToolRegistry.ToolItem && ((ToolRegistry.ToolItem) v.getTag()).id == toolId) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = findTool(((ViewGroup) v).getChildAt(i), toolId);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Taps Next in the tool's bar. */
  private void next() {
    activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnNext).performClick();
  }

  private void applyTool() {
    next();
    await(() -> fragment.getEditorView() == null);
  }

  /** The tool menu (the main toolbar under the picture), on screen apart from the picture and the tool's bar. */
  private View menu() {
    OnScreen.frame(activity);
    View menu = activity.findViewById(R.id.toolbar);
    OnScreen.apart(fragment.getGpuImageView(), menu);
    OnScreen.apart(fragment.getGpuImageView(), activity.findViewById(R.id.toolbar_action));
    OnScreen.apart(menu, activity.findViewById(R.id.toolbar_action));
    return menu;
  }

  /** The cell at the list position, scrolled into view as a finger would. */
  private View cell(RecyclerView list, int position) {
    list.scrollToPosition(position);
    OnScreen.frame(activity);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void filterPickedByTouchFromAnOpenedGroupIsAppliedToThePicture() {
    Bitmap before = LanmeroApplication.getInstance().getCurrentBitmap();
    FilterView filters = (FilterView) choose(R.id.drawer_instant_filter);
    RecyclerView list = menu().findViewById(R.id.recyclerView);
    java.util.List<com.lanmero.models.Filters> groups =
        com.lanmero.util.FilterPresets.getInstantFilterGroup(activity).getFilters();
    // the first group opens with its filters after it: the second one is picked by touch
    OnScreen.tap(cell(list, 2));
    assertEquals(groups.get(0).getFilters().get(1).getType(), ReflectionHelpers.getField(filters, "selectedFilterType"));
    // a tap on the next group closes the first and opens it; its first filter is picked
    OnScreen.tap(cell(list, 1 + groups.get(0).getItemCount()));
    OnScreen.tap(cell(list, 2));
    assertEquals(groups.get(1).getFilters().get(0).getType(), ReflectionHelpers.getField(filters, "selectedFilterType"));
    Object shown = ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter");
    assertNotSame(jp.co.cyberagent.android.gpuimage.GPUImageFilter.class, shown.getClass());
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnNext));
    await(() -> fragment.getEditorView() == null);
    assertNotSame(before, LanmeroApplication.getInstance().getCurrentBitmap());
    assertEquals(1, HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1));
  }

  /** The tutorial the tool bar's button opened (after the one a first visit opens on its own). */
  private com.lanmero.models.TutorialInfo tutorialFromTheBar() {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // the first visit's tutorial and in-app messages
    }
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnInfo));
    android.content.Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(com.lanmero.activities.VideoPlayerActivity.class.getName(), page.getComponent().getClassName());
    return (com.lanmero.models.TutorialInfo) page.getSerializableExtra("tutorial_info");
  }

  @Test
  public void toolBarTutorialButtonOpensTheToolsTutorial() {
    // the filter's bar passes the tap to the editor, which asks the tool
    choose(R.id.drawer_instant_filter);
    assertEquals(activity.getString(R.string.string_instant_filter), tutorialFromTheBar().getTitle());
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    await(() -> fragment.getEditorView() == null);
    // the eraser's bar handles the tap itself
    choose(R.id.drawer_creative_eraser);
    assertEquals(activity.getString(R.string.string_creative_eraser), tutorialFromTheBar().getTitle());
  }

  /** Idles the looper and draws the screen once, as a frame on the device would. */
  private void drawFrame() {
    frame(activity);
  }

  static android.graphics.Paint paint(int color) {
    android.graphics.Paint p = new android.graphics.Paint();
    p.setColor(color);
    return p;
  }

  /** A finger drawn over the view through the given points, fractions of its size. */
  static void stroke(View v, float... xy) {
    long t = android.os.SystemClock.uptimeMillis();
    for (int i = 0; i < xy.length; i += 2) {
      int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
          : i == xy.length - 2 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
      android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i, action,
          xy[i] * v.getWidth(), xy[i + 1] * v.getHeight(), 0);
      v.dispatchTouchEvent(e);
      e.recycle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void adjustmentSliderChangesTheFilterParameter() {
    AdjustmentViewFilters tool = (AdjustmentViewFilters) choose(R.id.drawer_tools_adjustment);
    drawFrame();
    TwoWaySlider slider = fragment.getTwoWaySlider();
    // brightness, the first adjustment, is dragged from the middle (0) towards the right end
    stroke(slider, 0.5f, 0.5f, 0.7f, 0.5f, 0.9f, 0.5f, 0.9f, 0.5f);
    assertTrue(slider.getProgress() > 70);
    assertEquals(slider.getProgress(), tool.getFlipBrightness());
    Object shown = ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter");
    assertTrue(shown instanceof com.lanmero.customfilter.duomaskfilter.ColorAdjustDuoMaskFilter);
    assertEquals(slider.getProgress() / 200f, (float) ReflectionHelpers.getField(shown, "brightness"), 1e-4f);
    // Contrast picked by touch is the one checked; a drag to the left lowers contrast, brightness stays
    android.widget.RadioButton contrast = (android.widget.RadioButton) byText(menu(), R.string.string_contrast);
    OnScreen.tap(contrast);
    assertTrue(contrast.isChecked() && !((android.widget.RadioButton) byText(menu(), R.string.string_brightness)).isChecked());
    float brightness = ReflectionHelpers.getField(shown, "brightness");
    stroke(slider, 0.5f, 0.5f, 0.3f, 0.5f, 0.1f, 0.5f, 0.1f, 0.5f);
    shown = ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter");
    assertTrue((float) ReflectionHelpers.getField(shown, "contrast") < 1f);
    assertEquals(brightness, (float) ReflectionHelpers.getField(shown, "brightness"), 0f);
    applyTool();
    assertEquals(1, HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1));
  }

  /** The view under root whose text is the string (a label, not one that only contains it). */
  private View byText(View root, int string) {
    java.util.ArrayList<View> found = new java.util.ArrayList<>();
    root.findViewsWithText(found, activity.getString(string), View.FIND_VIEWS_WITH_TEXT);
    for (View v : found) {
      if (activity.getString(string).contentEquals(((android.widget.TextView) v).getText())) {
        return v;
      }
    }
    throw new AssertionError(activity.getString(string) + " is not shown");
  }

  /** The backdrop tool once its automatic mask ran and the first backdrop of the backend's list loaded. */
  private BackdropView backdrop() {
    BackdropView tool = (BackdropView) choose(R.id.drawer_social_backdrop);
    await(() -> !(boolean) ReflectionHelpers.getField(tool, "maskPending")
        && ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter")
            instanceof image.effects.PresetShaderFilter
        && ((image.effects.PresetShaderFilter) ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter"))
            .getBitmap().getPixel(2, 2) != 0);
    return tool;
  }

  private Bitmap shownBackdrop() {
    return ((image.effects.PresetShaderFilter) ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter")).getBitmap();
  }

  @Test
  public void backdropFromTheBackendIsSetBehindTheKeptSubject() {
    backdrop();
    image.effects.PresetShaderFilter shown =
        ReflectionHelpers.getField(fragment.getGpuImageView(), "mFilter");
    Bitmap mask = ReflectionHelpers.getField(shown, "maskBitmap");
    assertTrue(Color.red(mask.getPixel(20, 10)) > 128);
    assertEquals(0, Color.red(mask.getPixel(2, 2)));
    Bitmap first = shown.getBitmap();
    assertEquals(40, first.getWidth());
    // the menu leaves the picture in view; the opened pack's second backdrop is picked by touch
    RecyclerView list = (RecyclerView) ((ViewGroup) menu().findViewById(R.id.imageOptions)).getChildAt(0);
    OnScreen.tap(cell(list, 3).findViewById(R.id.imgFilter));
    await(() -> shownBackdrop() != first);
    assertTrue(shownBackdrop().getPixel(2, 2) != first.getPixel(2, 2));
    // the Refine tab shows the mask's brush tools in the list's place
    ViewGroup tabs = activity.findViewById(R.id.controlButtons);
    OnScreen.tap(tabs.getChildAt(0));
    OnScreen.frame(activity);
    assertEquals(View.GONE, activity.findViewById(R.id.imageOptions).getVisibility());
    OnScreen.apart(fragment.getGpuImageView(), activity.findViewById(R.id.controlTools));
    applyTool();
    assertEquals(1, HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1));
  }

  /** A photo the gallery hands back for the album entry becomes the backdrop; every stream read for it is closed. */
  @Test
  public void albumPhotoBackdropClosesTheStreamsItReads() {
    BackdropView tool = backdrop();
    Bitmap first = shownBackdrop();
    Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.GREEN);
    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
    photo.compress(Bitmap.CompressFormat.PNG, 100, png);
    android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/41");
    java.util.List<java.io.InputStream> open = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    int[] opened = {0};
    shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
      opened[0]++;
      java.io.InputStream in = new java.io.ByteArrayInputStream(png.toByteArray()) {
        @Override
        public void close() {
          open.remove(this);
        }
      };
      open.add(in);
      return in;
    });
    tool.onUriSelected(uri, "image/png");
    await(() -> shownBackdrop() != first);
    assertEquals(Color.GREEN, shownBackdrop().getPixel(2, 2));
    assertTrue(opened[0] >= 2);
    assertEquals(0, open.size());
  }

  @Test
  public void stockSearchResultBecomesTheBackdrop() {
    BackdropView tool = backdrop();
    // the Stock tab opens the stock search while no stock picture was picked
    OnScreen.tap(((ViewGroup) menu().findViewById(R.id.controlButtons)).getChildAt(2));
    org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(com.lanmero.activities.PixabayActivity.class.getName(), search.intent.getComponent().getClassName());
    com.lanmero.activities.PixabayActivity stock =
        Robolectric.buildActivity(com.lanmero.activities.PixabayActivity.class, search.intent).setup().get();
    RecyclerView results = stock.findViewById(R.id.recyclerView);
    await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 1
        && results.findViewHolderForAdapterPosition(1) != null);
    OnScreen.frame(stock);
    OnScreen.apart(stock.findViewById(R.id.searchView), results.findViewHolderForAdapterPosition(0).itemView);
    assertEquals(View.GONE, stock.findViewById(R.id.noContentTextView).getVisibility());
    // "pet" searched from the keyboard: its two hits; the second is picked
    android.widget.EditText query = stock.findViewById(R.id.searchView);
    query.setText("pet");
    query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    await(() -> results.getAdapter().getItemCount() == 2 && results.findViewHolderForAdapterPosition(1) != null);
    OnScreen.tap(results.findViewHolderForAdapterPosition(1).itemView);
    await(stock::isFinishing);
    shadowOf(activity).receiveResult(search.intent, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    com.lanmero.models.Categories.Category picked =
        (com.lanmero.models.Categories.Category) shadowOf(stock).getResultIntent().getSerializableExtra("SELECTED_STICKER");
    assertEquals(picked, ReflectionHelpers.getField(tool, "selectedCategory"));
    assertEquals(2, (int) ReflectionHelpers.getField(tool, "selectedTab"));
    // the tab lists the stock tile and both hits, the picked (second) one marked
    RecyclerView list = (RecyclerView) ((ViewGroup) menu().findViewById(R.id.imageOptions)).getChildAt(0);
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals(View.INVISIBLE, cell(list, 1).findViewById(R.id.selectionIndicator).getVisibility());
    assertEquals(picked.getLargeImageUrl(),
        ((com.lanmero.models.Categories.Category) cell(list, 2).findViewById(R.id.cardContainer).getTag()).getLargeImageUrl());
    assertEquals(View.VISIBLE, cell(list, 2).findViewById(R.id.selectionIndicator).getVisibility());
    // the stock tile's white label reads on what is drawn behind it: contrast at least 4.5:1
    View tile = cell(list, 0);
    android.widget.TextView label = tile.findViewById(R.id.label);
    Bitmap behind = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
    tile.findViewById(R.id.image).draw(new android.graphics.Canvas(behind));
    int ground = behind.getPixel(label.getLeft() + label.getWidth() / 2, label.getTop() + label.getHeight() / 2);
    assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(label.getCurrentTextColor(), ground) >= 4.5);
  }

  /** Waits until the activity starts the given screen (skipping in-app messages it opened). */
  private android.content.Intent awaitStarted(Class<?> screen) {
    android.content.Intent[] started = new android.content.Intent[1];
    await(() -> {
      android.content.Intent i = shadowOf(activity).getNextStartedActivity();
      if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
        started[0] = i;
      }
      return started[0] != null;
    });
    return started[0];
  }

  private static int keptPixels(Bitmap mask) {
    int kept = 0;
    for (int y = 0; y < mask.getHeight(); y++) {
      for (int x = 0; x < mask.getWidth(); x++) {
        kept += Color.red(mask.getPixel(x, y)) > 128 ? 1 : 0;
      }
    }
    return kept;
  }

  @Test
  public void eraserStrokeRemovesPixelsFromTheMask() {
    EraserToolView tool = ReflectionHelpers.getField(choose(R.id.drawer_creative_eraser), "eraserView");
    drawFrame();
    Bitmap mask = ReflectionHelpers.getField(tool, "previewBitmap");
    int before = keptPixels(mask);
    assertEquals(800, before);
    // an unpaid user erases by hand across the middle of the picture
    stroke(tool, 0.1f, 0.5f, 0.3f, 0.5f, 0.5f, 0.5f, 0.7f, 0.5f, 0.9f, 0.5f);
    int after = keptPixels(ReflectionHelpers.getField(tool, "previewBitmap"));
    assertTrue(before + " -> " + after, after < before);
    // Next hands the picture with the erased pixels cleared to the cutout composer, which opens on it
    next();
    com.lanmero.activities.CutoutActivity composer = openComposer(awaitStarted(com.lanmero.activities.CutoutActivity.class));
    assertTrue(!composer.isFinishing());
    Bitmap cut = LanmeroApplication.getInstance().getProcessedBitmap2();
    assertEquals(0, Color.alpha(cut.getPixel(20, 10)));
    assertTrue(Color.alpha(cut.getPixel(0, 0)) > 0);
  }

  /** Draws the screen once, as the device's next frame would, and lets 250 ms pass. */
  private static void frame(android.app.Activity screen) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    View decor = screen.getWindow().getDecorView();
    decor.draw(new android.graphics.Canvas(
        Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(230));
  }

  /** A filter's slider panel opened (all its sliders in the compact bar) and closed (it collapses the bar), then the eraser: its hint shows with room. */
  @Test
  public void eraserHintShowsAfterAFilterSliderPanelWasClosed() {
    ViewGroup bar = openGrungeSliders();
    // each of grunge's three sliders is on screen inside the compact bar (56dp) that shows them
    for (View slider : (java.util.List<View>) ReflectionHelpers.getField(fragment.getEditorView(), "sliderViews")) {
      assertTrue(OnScreen.rect(bar).contains(OnScreen.rect(slider.findViewById(R.id.normalSlider))));
    }
    // the panel's one control, Done, closes it keeping the values
    ViewGroup header = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    assertEquals(2, header.getChildCount());
    OnScreen.tap(byText(header, R.string.done));
    OnScreen.frame(activity);
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    await(() -> fragment.getEditorView() == null);
    choose(R.id.drawer_creative_eraser);
    // the bar that holds the hint, not only the hint, has room
    assertTrue(bar.getChildAt(0) instanceof android.widget.TextView);
    OnScreen.apart(activity.findViewById(R.id.toolbar_action), bar);
    OnScreen.apart(bar, fragment.getGpuImageView());
  }

  /** The third filter group (grunge) opened; its first filter tapped again opens its sliders in the compact bar. */
  private ViewGroup openGrungeSliders() {
    choose(R.id.drawer_instant_filter);
    RecyclerView list = menu().findViewById(R.id.recyclerView);
    OnScreen.tap(cell(list, 2 + com.lanmero.util.FilterPresets.getInstantFilterGroup(activity).getFilters().get(0).getItemCount()));
    OnScreen.tap(cell(list, 3));
    OnScreen.tap(cell(list, 3));
    OnScreen.frame(activity);
    return activity.findViewById(R.id.toolbar_top);
  }

  /** The device's Back while a filter's slider panel is open leaves the tool; the next tool has its Back/Next bar. */
  @Test
  public void deviceBackWithASliderPanelOpenLeavesTheNextToolItsBar() {
    ViewGroup bar = openGrungeSliders();
    activity.onBackPressed();
    await(() -> fragment.getEditorView() == null);
    choose(R.id.drawer_creative_eraser);
    OnScreen.apart(activity.findViewById(R.id.toolbar_action), bar);
  }

  /** Transform (the home bar's Crop) and the eraser after its first stroke: each menu's controls beside the picture, the tool's bar kept. */
  @Test
  public void transformAndEraserMenusShowTheirControlsBesideThePicture() {
    OnScreen.frame(activity);
    activity.findViewById(R.id.btnCrop).performClick();
    TestBackend.waitUntilClockMoves(() -> fragment.getEditorView() instanceof TransformToolView);
    View menu = menu();
    for (int id : new int[] {R.id.rotate_clock, R.id.flipVertical, R.id.cropFree, R.id.btnReset, R.id.tvDegrees, R.id.rotate_slider}) {
      OnScreen.apart(fragment.getGpuImageView(), menu.findViewById(id));
    }
    OnScreen.apart(menu.findViewById(R.id.flipVertical), menu.findViewById(R.id.rotate_slider));
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    await(() -> fragment.getEditorView() == null);
    EraserToolView eraser = ReflectionHelpers.getField(choose(R.id.drawer_creative_eraser), "eraserView");
    drawFrame();
    stroke(eraser, 0.1f, 0.5f, 0.5f, 0.5f, 0.9f, 0.5f);
    View tools = menu().findViewById(R.id.controlTools);
    OnScreen.apart(eraser, tools);
    assertEquals(tools.getMeasuredHeight(), activity.findViewById(R.id.toolbar).getHeight());
  }

  /** The eraser's zoom button in its tool row turns zoom on for the eraser, which then moves the picture instead of erasing. */
  @Test
  public void eraserZoomButtonTurnsZoomOn() {
    BaseToolView tool = choose(R.id.drawer_creative_eraser);
    EraserToolView eraser = ReflectionHelpers.getField(tool, "eraserView");
    drawFrame();
    stroke(eraser, 0.1f, 0.5f, 0.5f, 0.5f);
    OnScreen.tap(menu().findViewById(R.id.controlTools).findViewById(R.id.btnZoom));
    assertTrue(tool.isZoomEnabled());
    assertEquals(com.lanmero.enums.TouchMode.TOUCH_ZOOM, eraser.getTouchMode());
  }

  @Test
  public void magicCutoutKeepsTheSubjectAndClearsTheGround() {
    MagicCutoutView tool = ReflectionHelpers.getField(choose(R.id.drawer_creative_magic_cutout), "cutoutView");
    drawFrame();
    // the segmentation result itself: the blue subject is kept in the mask, and loading ends
    await(() -> Color.red(((Bitmap) ReflectionHelpers.getField(tool, "previewBitmap")).getPixel(20, 10)) > 128
        && tool.isNotLoading());
    assertEquals(0, Color.red(((Bitmap) ReflectionHelpers.getField(tool, "previewBitmap")).getPixel(2, 2)));
    // the eraser toggle enters the brush mode; Brush then shows its size slider, whose drag sets the brush size
    OnScreen.tap(fragment.getView().findViewById(R.id.btnEraser));
    OnScreen.tap(byText(menu(), R.string.string_cutout_brush));
    OnScreen.frame(activity);
    View size = ((ViewGroup) ((ViewGroup) fragment.getSizeView().getChildAt(0)).getChildAt(1)).getChildAt(0);
    OnScreen.apart(size, fragment.getGpuImageView());
    stroke(size, 0.5f, 0.5f, 0.8f, 0.5f, 0.95f, 0.5f, 0.95f, 0.5f);
    assertTrue((int) ReflectionHelpers.getField(tool, "brushRadius") > 10);
    next();
    com.lanmero.activities.CutoutActivity composer = openComposer(awaitStarted(com.lanmero.activities.CutoutActivity.class));
    assertTrue(!composer.isFinishing());
    assertEquals(40, LanmeroApplication.getInstance().getProcessedBitmap2().getWidth());
    // the export blends through the mask (the stand-in renderer draws no shader): ground cleared
    jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup saved =
        ReflectionHelpers.getField(fragment.getGpuImageView(), "mSaveFilter");
    Bitmap mask = ReflectionHelpers.getField(saved.getFilters().get(0), "maskBitmap");
    assertEquals(0, Color.red(mask.getPixel(2, 2)));
    assertTrue(Color.red(mask.getPixel(20, 10)) > 128);
    // Back, confirmed, leaves the tool; the eraser mode's bar goes with it
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> fragment.getEditorView() == null);
    assertEquals(View.GONE, activity.findViewById(R.id.tools_layout).getVisibility());
  }

  /** The lasso tool's first step: a loop drawn around the middle of the picture, then Next. */
  private LassoCutoutView lassoLoop() {
    LassoCutoutView lasso = ReflectionHelpers.getField(choose(R.id.drawer_creative_cutout_lasso), "cutoutView");
    drawFrame();
    // a loop around the middle of the picture, then a frame of the view (the device's view canvas)
    stroke(lasso, 0.3f, 0.5f, 0.5f, 0.4f, 0.7f, 0.5f, 0.5f, 0.6f, 0.3f, 0.5f);
    lasso.draw(new android.graphics.Canvas(
        Bitmap.createBitmap(lasso.getWidth(), lasso.getHeight(), Bitmap.Config.ARGB_8888)));
    next();
    await(() -> Color.red(((Bitmap) ReflectionHelpers.getField(lasso, "resultBitmap")).getPixel(20, 10)) > 128);
    // the mask is refined in the background behind the processing dialog; the user waits for it to close
    shadowOf(Looper.getMainLooper()).idle();
    await(() -> {
      android.app.Dialog busy = ReflectionHelpers.getField(activity, "progressDialog");
      return busy == null || !busy.isShowing();
    });
    return lasso;
  }

  @Test
  public void lassoLoopSelectsTheEnclosedPixels() {
    LassoCutoutView lasso = lassoLoop();
    assertEquals(0, Color.red(((Bitmap) ReflectionHelpers.getField(lasso, "resultBitmap")).getPixel(2, 2)));
  }

  /** The sticker tool, opened again from the tool row once the editor's first opening has fetched the sticker packs. */
  private StickerFilterMenu openStickerTool() {
    // the editor opened with the sticker tool (FILTER_ID) prefetches the backend's sticker packs
    // on a device that can run the GPU sticker tool (armeabi, GLES 3)
    org.robolectric.shadows.ShadowBuild.setSupportedAbis(new String[] {"armeabi"});
    android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
    gl.reqGlEsVersion = 0x30000;
    shadowOf(activity.getSystemService(android.app.ActivityManager.class)).setDeviceConfigurationInfo(gl);
    activity.openEditorWithBitmap(LanmeroApplication.getInstance().getCurrentBitmap(), R.id.drawer_instant_stickers);
    await(() -> !android.text.TextUtils.isEmpty(HomeSettings.getString(activity, "PREFF_STICKERS")));
    await(() -> ((LanmeroFragment) activity.getActiveFragment()).getEditorView() instanceof StickerFilterMenu);
    fragment = (LanmeroFragment) activity.getActiveFragment();
    // the tool opened before the packs arrived; opened again from the tool row it lists them
    OnScreen.frame(activity);
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    await(() -> fragment.getEditorView() == null);
    return (StickerFilterMenu) choose(R.id.drawer_instant_stickers);
  }

  @Test
  public void stickerPickedByTouchBecomesALayerWhoseBlendAndOpacityAreSet() {
    StickerFilterMenu tool = openStickerTool();
    View menu = menu();
    RecyclerView packs = menu.findViewById(R.id.blendOptions).findViewById(R.id.recyclerView);
    image.effects.LayerFilter layers = ReflectionHelpers.getField(tool, "layerFilter");
    int before = layers.getCount();
    // a tap opens the first pack; a tap on its first sticker adds it as a layer
    OnScreen.tap(cell(packs, 0));
    com.lanmero.models.Stickers pack = (com.lanmero.models.Stickers) cell(packs, 0).getTag();
    assertTrue(pack.getStickerList().get(0).getImgUrl().startsWith(System.getProperty("lanmero.backend.url")));
    OnScreen.tap(cell(packs, 1).findViewById(R.id.imgFilter));
    await(() -> layers.getCount() == before + 1 && tool.getLayerList().size() == before + 1);
    // the Blend tab shows the layer's blend modes; a tap on another mode sets it
    ViewGroup tabs = menu.findViewById(R.id.controlButtons);
    assertEquals(activity.getString(R.string.string_creative_blend), ((android.widget.TextView) tabs.getChildAt(2)).getText());
    OnScreen.tap(tabs.getChildAt(2));
    RecyclerView modes = (RecyclerView) ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.blendOptions)).getChildAt(0)).getChildAt(0);
    OnScreen.tap(cell(modes, 1));
    image.effects.LayerFilter.Layer layer = tool.getCurrentLayer();
    assertEquals(1, layer.getBlendModeIndex());
    // a tap on the chosen mode opens its opacity bar under the picture; a drag sets the opacity
    OnScreen.tap(cell(modes, 1));
    OnScreen.frame(activity);
    View opacity = activity.findViewById(R.id.toolbar_bottom).findViewById(R.id.normalSlider);
    OnScreen.apart(fragment.getGpuImageView(), opacity);
    OnScreen.apart(opacity, menu);
    stroke(opacity, 0.9f, 0.5f, 0.6f, 0.5f, 0.3f, 0.5f, 0.3f, 0.5f);
    assertTrue(String.valueOf(layer.blendFilter.getOpacity()), layer.blendFilter.getOpacity() < 0.5f);
  }

  @Test
  public void removeObjectFetchesItsModelOnceAndRemovesTheMarkedObject() {
    // the model comes from the backend into the models folder, where the inpainting looks for it too
    java.io.File model = app.core.FileStorage.getInstance().resolveImageFile("lamaquant.ort");
    TestBackend.mediaPlaysForADay();
    choose(R.id.drawer_creative_remove_object);
    await(() -> fragment.getEditorView() instanceof RemoveObjectView);
    RemoveObjectView tool = (RemoveObjectView) fragment.getEditorView();
    assertTrue(model.exists());
    assertEquals(model, new com.talrefen.onnx.ONNXInference(activity.getApplicationContext())
        .getModelFile(com.talrefen.onnx.ONNXInference.InferenceType.LAMA));
    drawFrame();
    // a stroke over the blue subject marks it and brings up Remove
    android.widget.TextView remove = activity.findViewById(R.id.tvRemove);
    assertTrue(!remove.isEnabled());
    stroke(tool, 0.45f, 0.62f, 0.5f, 0.62f, 0.55f, 0.62f);
    assertTrue(remove.isEnabled());
    Bitmap original = ReflectionHelpers.getField(tool, "previewBitmap");
    // Remove inpaints the marked pixels (the inference shadow) and takes the result as the new picture
    remove.performClick();
    await(() -> ReflectionHelpers.getField(tool, "previewBitmap") != original);
    assertEquals(0, strokes(tool));
    // the model was not fetched again, to the other folder
    assertTrue(!new java.io.File(activity.getExternalFilesDir(null), "lamaquant.ort").exists());
    // undo steps back to the marked object, redo forward to the removal
    View undo = fragment.getView().findViewById(R.id.btnUndo);
    View redo = fragment.getView().findViewById(R.id.btnRedo);
    undo.performClick();
    assertEquals(1, strokes(tool));
    assertTrue(remove.isEnabled() && tool.canRedo());
    redo.performClick();
    assertEquals(0, strokes(tool));
    assertTrue(!tool.canRedo());
    // Next applies it as the editor's next step
    applyTool();
    assertEquals(1, HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1));
  }

  /** Inpainting after a face check (a cutout's first step, same inference) runs at the model's 512x512, not the face model's 320x240. */
  @Test
  public void inpaintingAfterAFaceCheckRunsAtTheModelSize() {
    com.talrefen.onnx.ONNXInference onnx = new com.talrefen.onnx.ONNXInference(activity.getApplicationContext());
    Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    onnx.detectFaces(picture);
    Bitmap out = onnx.inpaint(picture, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
    assertEquals(512, out.getWidth());
    assertEquals(512, out.getHeight());
  }

  private static int strokes(RemoveObjectView tool) {
    return ((java.util.List<?>) ReflectionHelpers.getField(tool, "strokes")).size();
  }

  /** A lasso loop around the subject, then the tool's second Next: the composer it starts. */
  private android.content.Intent lassoIntoComposer() {
    lassoLoop();
    next();
    return awaitStarted(com.lanmero.activities.CutoutActivity.class);
  }

  private static int count(Bitmap picture, int color) {
    int n = 0;
    for (int y = 0; y < picture.getHeight(); y++) {
      for (int x = 0; x < picture.getWidth(); x++) {
        n += picture.getPixel(x, y) == color ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void composerCropsTheCutoutAndPutsItOnAColour() {
    android.content.Intent request = lassoIntoComposer();
    com.lanmero.activities.CutoutActivity composer = openComposer(request);
    // the composer shows the cut-out subject: the lasso kept the middle, cleared the corner
    Bitmap subject = LanmeroApplication.getInstance().getProcessedBitmap2();
    assertEquals(Color.BLUE, subject.getPixel(20, 10));
    assertEquals(0, Color.alpha(subject.getPixel(1, 1)));
    // the crop box's top-left corner dragged a fifth of the way in
    View crop = ((ViewGroup) composer.findViewById(R.id.overlap_frame)).getChildAt(0);
    stroke(crop, 0f, 0f, 0.05f, 0.05f, 0.2f, 0.2f, 0.2f, 0.2f);
    composer.findViewById(R.id.toolbar).findViewById(R.id.btnNext).performClick();
    Bitmap cropped = LanmeroApplication.getInstance().getProcessedBitmap2();
    assertTrue(cropped.getWidth() + "x" + cropped.getHeight(), cropped.getWidth() < 40 && cropped.getHeight() < 20);
    // the cut-out subject on a colour picked for the background
    ViewGroup options = (ViewGroup) ((ViewGroup) composer.findViewById(R.id.bottomToolbar)).getChildAt(0);
    options.getChildAt(0).performClick();
    frame(composer);
    ViewGroup picker = (ViewGroup) ((ViewGroup) composer.findViewById(R.id.bottomToolbarSlider)).getChildAt(0);
    stroke(picker.getChildAt(0), 0.9f, 0.5f, 0.9f, 0.5f);
    int colour = ((android.graphics.drawable.ColorDrawable) composer.findViewById(R.id.rlParentLayout).getBackground()).getColor();
    frame(composer);
    composer.findViewById(R.id.btnAccept).performClick();
    frame(composer);
    composer.findViewById(R.id.toolbar).findViewById(R.id.btnNext).performClick();
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(composer).getResultCode());
    Bitmap saved = LanmeroApplication.getInstance().getCurrentBitmap();
    assertEquals(colour, saved.getPixel(2, 2));
    assertTrue(count(saved, Color.BLUE) > 0);
    // the editor takes the composed picture as its next step
    shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
    await(() -> HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1) == 1);
    Bitmap step = android.graphics.BitmapFactory.decodeFile(app.core.ImageCache.getCurrentUndoFile().getPath());
    assertEquals(saved.getWidth(), step.getWidth());
    assertEquals(colour, step.getPixel(2, 2));
  }

  @Test
  public void composerPutsTheCutoutOnAPickedPhoto() throws Exception {
    com.lanmero.activities.CutoutActivity composer = openComposer(lassoIntoComposer());
    composer.findViewById(R.id.toolbar).findViewById(R.id.btnNext).performClick();
    frame(composer);
    ViewGroup options = (ViewGroup) ((ViewGroup) composer.findViewById(R.id.bottomToolbar)).getChildAt(0);
    options.getChildAt(1).performClick();
    // the gallery answers with the user's photo
    org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(composer).getNextStartedActivityForResult();
    assertEquals(com.lanmero.activities.GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
    java.io.File photo = new java.io.File(composer.getCacheDir(), "meadow.png");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
      Bitmap meadow = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
      meadow.eraseColor(Color.GREEN);
      meadow.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(composer).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
        new android.content.Intent().putExtra("param", photo.getPath()));
    frame(composer);
    frame(composer);
    composer.findViewById(R.id.toolbar).findViewById(R.id.btnNext).performClick();
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(composer).getResultCode());
    // the photo at its own size, the subject drawn over its middle
    Bitmap saved = LanmeroApplication.getInstance().getCurrentBitmap();
    assertEquals(80, saved.getWidth());
    assertEquals(Color.GREEN, saved.getPixel(1, 1));
    assertTrue(count(saved, Color.BLUE) > 0);
  }

  /** Opens the composer the tool's Next started, and lets its crop box appear (a frame of the crop view). */
  private static com.lanmero.activities.CutoutActivity openComposer(android.content.Intent request) {
    com.lanmero.activities.CutoutActivity composer =
        Robolectric.buildActivity(com.lanmero.activities.CutoutActivity.class, request).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    // a device draws each view on a canvas of its own size
    View crop = ((ViewGroup) composer.findViewById(R.id.overlap_frame)).getChildAt(0);
    crop.draw(new android.graphics.Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
    return composer;
  }

  /** The remove-object model in place (its download is another job), so the tool opens at once; the caller deletes it. */
  private static java.io.File removeObjectModelInPlace() throws java.io.IOException {
    TestBackend.mediaPlaysForADay();
    java.io.File model = app.core.FileStorage.getInstance().resolveImageFile("lamaquant.ort");
    model.getParentFile().mkdirs();
    assertTrue(model.exists() || model.createNewFile());
    return model;
  }

  @Test
  public void removeObjectToolTakesTheImageAreaAndMarksTheObjectOnThePicture() throws Exception {
    java.io.File model = removeObjectModelInPlace();
    try {
      RemoveObjectView tool = (RemoveObjectView) choose(R.id.drawer_creative_remove_object);
      OnScreen.frame(activity);
      View menu = activity.findViewById(R.id.toolbar);
      OnScreen.apart(tool, menu);
      OnScreen.apart(tool, activity.findViewById(R.id.toolbar_action));
      // the picture (2:1) fits the tool's width; a stroke across its middle is the object's mask
      stroke(tool, 0.2f, 0.5f, 0.3f, 0.5f, 0.4f, 0.5f, 0.5f, 0.5f, 0.6f, 0.5f, 0.7f, 0.5f, 0.8f, 0.5f);
      Bitmap mask = tool.createMaskedBitmap();
      assertEquals(tool.getWidth(), mask.getWidth());
      assertEquals(tool.getWidth() / 2, mask.getHeight());
      assertEquals(Color.WHITE, mask.getPixel(mask.getWidth() * 2 / 5, mask.getHeight() / 2));
      assertEquals(Color.BLACK, mask.getPixel(mask.getWidth() * 2 / 5, 2));
    } finally {
      model.delete();
    }
  }

  /** The adjustment hue turns colours about the grey axis: a grey stays the same grey. */
  @Test
  public void hueTurnLeavesGreysUnchanged() {
    com.lanmero.customfilter.duomaskfilter.ColorAdjustDuoMaskFilter filter =
        new com.lanmero.customfilter.duomaskfilter.ColorAdjustDuoMaskFilter();
    filter.setHue(90);
    float[] m = ReflectionHelpers.getField(filter, "colorMatrix");
    // the shader takes colour * colorMatrix, the matrix given column by column
    for (int column = 0; column < 3; column++) {
      float out = 0.5f * (m[column * 4] + m[column * 4 + 1] + m[column * 4 + 2]) + m[column * 4 + 3];
      assertEquals(0.5f, out, 1e-4f);
    }
  }

  /** A manual brush stroke whose finger lifts before the next frame is drawn still joins the lasso's mask. */
  @Test
  public void manualStrokeLiftedBeforeAFrameJoinsTheMask() {
    LassoCutoutView lasso = lassoLoop();
    assertTrue(Color.red(((Bitmap) ReflectionHelpers.getField(lasso, "resultBitmap")).getPixel(5, 10)) < 128);
    lasso.onModeSelected(com.lanmero.enums.TouchMode.MANUAL_SELECT_MODE, false);
    // left of the loop, across the middle of the picture
    stroke(lasso, 0.05f, 0.5f, 0.1f, 0.5f, 0.15f, 0.5f, 0.2f, 0.5f, 0.2f, 0.5f);
    await(() -> Color.red(((Bitmap) ReflectionHelpers.getField(lasso, "resultBitmap")).getPixel(5, 10)) > 128);
  }

  /** One finger down at x1 and moved to x2 (fractions of the view, at height y), then a second finger put down beside it and both lifted. */
  static void secondFingerMidStroke(View v, float x1, float x2, float y) {
    long t = android.os.SystemClock.uptimeMillis();
    float w = v.getWidth();
    float h = v.getHeight();
    int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    v.dispatchTouchEvent(fingers(t, 0, android.view.MotionEvent.ACTION_DOWN, x1 * w, y * h));
    v.dispatchTouchEvent(fingers(t, 10, android.view.MotionEvent.ACTION_MOVE, x2 * w, y * h));
    v.dispatchTouchEvent(fingers(t, 20, android.view.MotionEvent.ACTION_POINTER_DOWN | second, x2 * w, y * h, x2 * w, y * h - 40));
    v.dispatchTouchEvent(fingers(t, 30, android.view.MotionEvent.ACTION_POINTER_UP | second, x2 * w, y * h, x2 * w, y * h - 40));
    v.dispatchTouchEvent(fingers(t, 40, android.view.MotionEvent.ACTION_UP, x2 * w, y * h));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static android.view.MotionEvent fingers(long down, long after, int action, float... xy) {
    int n = xy.length / 2;
    android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[n];
    android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      ids[i] = new android.view.MotionEvent.PointerProperties();
      ids[i].id = i;
      ids[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
      at[i] = new android.view.MotionEvent.PointerCoords();
      at[i].x = xy[2 * i];
      at[i].y = xy[2 * i + 1];
      at[i].pressure = 1;
      at[i].size = 1;
    }
    return android.view.MotionEvent.obtain(down, down + after, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /** A second finger put down while marking an object starts a pinch: nothing is marked for removal. */
  @Test
  public void pinchWhileMarkingAnObjectMarksNothing() throws Exception {
    java.io.File model = removeObjectModelInPlace();
    try {
      RemoveObjectView tool = (RemoveObjectView) choose(R.id.drawer_creative_remove_object);
      OnScreen.frame(activity);
      secondFingerMidStroke(tool, 0.4f, 0.5f, 0.5f);
      assertEquals(0, strokes(tool));
    } finally {
      model.delete();
    }
  }

  /** A cutout stroke left off for a pinch marks nothing: the next stroke marks only its own part of the picture. */
  @Test
  public void cutoutStrokeLeftForAPinchIsNotMarkedWithTheNextStroke() {
    FilterView2 view = ReflectionHelpers.getField(choose(R.id.drawer_creative_cutout), "cutoutView");
    drawFrame();
    secondFingerMidStroke(view, 0.05f, 0.1f, 0.5f);
    stroke(view, 0.85f, 0.5f, 0.9f, 0.5f, 0.95f, 0.5f);
    com.lanmero.jni.EdgePreservingGrabCutPointFilter filter = ReflectionHelpers.getField(view, "grabCutFilter");
    org.opencv.core.Mat mask = new org.opencv.core.Mat();
    await(() -> {
      filter.getProcessedMask(mask);
      return mask.rows() == 20 && mask.get(10, 38)[0] > 128;
    });
    assertEquals(0, mask.get(10, 2)[0], 0);
  }

  /** Transform: a quarter turn under the free crop gives the crop box the turned picture's shape, still freely resized. */
  @Test
  public void quarterTurnGivesTheFreeCropBoxTheTurnedPictureShape() {
    OnScreen.frame(activity);
    activity.findViewById(R.id.btnCrop).performClick();
    TestBackend.waitUntilClockMoves(() -> fragment.getEditorView() instanceof TransformToolView);
    TransformToolView tool = (TransformToolView) fragment.getEditorView();
    OnScreen.tap(menu().findViewById(R.id.rotate_clock));
    // the rebuilt box is laid out and drawn in the next frame, before its 100 ms transform
    drawFrame();
    OnScreen.frame(activity);
    Object box = ReflectionHelpers.getField(ReflectionHelpers.getField(tool, "cropOverlay"), "overlay");
    android.graphics.RectF rect = ReflectionHelpers.getField(box, "cropRect");
    // the 40x20 picture turned is 20x40: the box is twice as tall as wide
    assertEquals(0.5f, rect.width() / rect.height(), 0.02f);
    assertTrue(ReflectionHelpers.<Boolean>getField(box, "showMidHandles"));
  }

  /** Stickers: a mask brush tap on the layer's top-right corner keeps the layer; only the close icon, not shown while the mask is edited, deletes it. */
  @Test
  public void maskBrushTapOnTheLayerCornerKeepsTheLayer() {
    StickerFilterMenu tool = openStickerTool();
    RecyclerView packs = menu().findViewById(R.id.blendOptions).findViewById(R.id.recyclerView);
    image.effects.LayerFilter layers = ReflectionHelpers.getField(tool, "layerFilter");
    OnScreen.tap(cell(packs, 0));
    OnScreen.tap(cell(packs, 1).findViewById(R.id.imgFilter));
    await(() -> layers.getCount() == 1 && tool.getCurrentLayer() != null);
    OnScreen.frame(activity);
    // the mask tab: the brush edits the layer's mask, and no close icon is drawn
    OnScreen.tap(((ViewGroup) menu().findViewById(R.id.controlButtons)).getChildAt(1));
    assertTrue(tool.isMaskEditing());
    // a brush tap on corner 1 of the layer on the unzoomed picture, where the close icon stands on the sticker tab
    org.opencv.core.Point corner = tool.getCurrentLayer().quad.getCorners().get(1);
    float x = (float) ReflectionHelpers.getField(tool, "viewCenterX") - (int) ReflectionHelpers.getField(tool, "imageWidth") / 2f / (float) ReflectionHelpers.getField(tool, "fitScaleX")
        + (float) corner.x * (float) ReflectionHelpers.getField(tool, "scaleX");
    float y = (float) ReflectionHelpers.getField(tool, "viewCenterY") - (int) ReflectionHelpers.getField(tool, "imageHeight") / 2f / (float) ReflectionHelpers.getField(tool, "fitScaleY")
        + (float) corner.y * (float) ReflectionHelpers.getField(tool, "scaleY");
    long t = android.os.SystemClock.uptimeMillis();
    tool.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    tool.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x, y, 0));
    OnScreen.frame(activity);
    assertEquals(1, layers.getCount());
  }

  /** Magic cutout sets its tool row to the eraser tools: the row is laid out once, not a second empty copy beside it. */
  @Test
  public void magicCutoutToolRowIsLaidOutOnce() {
    MagicCutoutView tool = ReflectionHelpers.getField(choose(R.id.drawer_creative_magic_cutout), "cutoutView");
    // the menu shows once the segmentation, which runs on its own thread, has ended
    await(tool::isNotLoading);
    ViewGroup tools = menu().findViewById(R.id.controlTools);
    assertEquals(1, tools.getChildCount());
  }

  /** The brush size preview over the picture is redrawn while the remove tool's size slider is dragged. */
  @Test
  public void brushSizePreviewIsRedrawnAsItsSliderMoves() throws Exception {
    java.io.File model = removeObjectModelInPlace();
    try {
      RemoveObjectView tool = (RemoveObjectView) choose(R.id.drawer_creative_remove_object);
      View slider = ((View) ReflectionHelpers.getField(tool, "contentView")).findViewById(R.id.seekBar);
      View preview = activity.findViewById(R.id.brush_radius_view);
      long t = android.os.SystemClock.uptimeMillis();
      float y = slider.getHeight() / 2f;
      slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, slider.getWidth() * 0.2f, y, 0));
      OnScreen.frame(activity); // the preview shows, drawn at the first size
      assertTrue(preview.isShown() && !preview.isDirty());
      slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, slider.getWidth() * 0.8f, y, 0));
      assertTrue(preview.isDirty());
      slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, slider.getWidth() * 0.8f, y, 0));
    } finally {
      model.delete();
    }
  }
}
