package editor;

import static com.lanmero.TestBackend.idleUntil;
import static com.lanmero.TestBackend.onScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.app.Dialog;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.colorpicker.BaseSliderView;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.application.BaseApplication;
import app.gallery.GalleryFragmentTest;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.portrait.models.Blend;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.protools.view.LockedSeekBarPro;
import com.lanmero.view.customviews.UiControlTools;
import androidx.recyclerview.widget.RecyclerView;
import app.batch2.CutoutView;
import com.lanmero.util.FilterCreater;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.batch.BatchEditFragmentTest;
import app.core.HomeSettings;
import app.media.PictureSaveListener;
import app.project.EditSession;
import app.tools.HomeToolRepository;
import app.tools.ToolRegistry.ToolItem;

/** The portrait editor as the home portrait tools open it, on a photo picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BatchEditFragmentTest.MediaScanner.class)
public class PortraitEditFragmentTest {

  static {
    TestBackend.start();
  }

  /**
   * A fresh process per test: the application sets Glide's view tag once per process, and Robolectric makes a new
   * application per test; the media scanner starts with nothing scanned.
   */
  @After
  public void freshProcess() throws Exception {
    BatchEditFragmentTest.MediaScanner.SCANNED.clear();
    TestBackend.allowGlideTagAgain();
  }

  /** A person-like picture: a skin-toned figure on a plain blue background. */
  static Bitmap photo;

  static File writePhoto(File dir) throws Exception {
    photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(photo);
    canvas.drawColor(Color.rgb(40, 90, 200));
    Paint paint = new Paint();
    paint.setColor(Color.rgb(220, 160, 120));
    canvas.drawOval(35, 20, 85, 80, paint);
    canvas.drawRect(25, 75, 95, 160, paint);
    File file = new File(dir, "picked.png");
    try (FileOutputStream os = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    return file;
  }

  /** The gallery's part: the user picks the photo, the gallery starts the editor and answers 1016. */
  static PortraitEditFragment pick(LanmeroActivity activity, ToolItem tool, File photo) throws InterruptedException {
    Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    activity.openPortraitGallery(tool);
    Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
    GalleryBuilder builder = (GalleryBuilder) gallery.getSerializableExtra("param");
    BaseApplication.getBaseApplication().setCurrentBitmap(PortraitEditFragmentTest.photo.copy(Bitmap.Config.ARGB_8888, true));
    BaseApplication.getBaseApplication().startEditor(builder.getTool(), null, Uri.fromFile(photo), 0, null);
    Intent data = new Intent().putExtra("param", photo.getPath()).putExtra("param1", "image/jpeg");
    shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, data);
    idleUntil(() -> {
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
      return shown != before && shown instanceof PortraitEditFragment && shown.getView() != null;
    });
    return (PortraitEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** The first shown view of the type (showing the text, when one is given). */
  static <T extends View> T find(View view, Class<T> type, String... text) {
    if (type.isInstance(view) && view.isShown()
        && (text.length == 0 || text[0].contentEquals(((TextView) view).getText()))) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The user drags a slider from its far end to a third of its length (away from every tool's default). */
  static void drag(View slider) {
    float y = slider.getHeight() / 2f;
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, slider.getWidth() / 3f, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, slider.getWidth() / 3f, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void editsPickedPhotoWithEachPortraitToolThenErasesAndSaves() throws Exception {
    // a returning user: the launcher shows the home screen
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      GalleryFragmentTest.startupMessageShown(activity);
      File photo = writePhoto(activity.getFilesDir());
      PortraitEditFragment fragment = null;
      for (ToolItem tool : HomeToolRepository.getInstance().getPortraitTools()) {
        if (fragment != null) {
          leave(activity, fragment); // after an edit
        }
        fragment = pick(activity, tool, photo);
        ImageEditor editor = ImageEditor.getInstance();
        // background removal runs on the picked photo and hands the foreground to the editor
        idleUntil(() -> editor.getSourceBitmap() != null);
        View root = fragment.getView();
        showsPictureAndControls(root);
        panelShows(root);
        ViewGroup bottom = root.findViewById(R.id.bottomLayout);
        // the tool's panel: its own slider, or for the background tools the adjustment panel
        BaseSliderView slider = find(bottom, BaseSliderView.class);
        if (slider == null) {
          onScreen(root.findViewById(R.id.btnHomeAdjust));
          root.findViewById(R.id.btnHomeAdjust).performClick();
          slider = find(bottom, BaseSliderView.class);
        }
        assertNotNull(tool.tag, slider);
        String before = new Gson().toJson(editor.getBase());
        int renders = editor.getChangeCounter().getValue();
        drag(slider);
        assertNotEquals(tool.tag, before, new Gson().toJson(editor.getBase()));
        assertTrue(tool.tag, editor.getChangeCounter().getValue() > renders);
      }

      // the erase screen refines the cutout mask and hands it back (request 1030)
      View root = fragment.getView();
      onScreen(root.findViewById(R.id.btnHomeErase));
      root.findViewById(R.id.btnHomeErase).performClick();
      ShadowActivity.IntentForResult erase = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(PortraitCutoutActivity.class.getName(), erase.intent.getComponent().getClassName());
      Bitmap mask = ImageEditor.getInstance().getSourceBitmap().copy(Bitmap.Config.ARGB_8888, false);
      try (ActivityController<PortraitCutoutActivity> cut = Robolectric.buildActivity(PortraitCutoutActivity.class, erase.intent).setup()) {
        shadowOf(Looper.getMainLooper()).idle();
        PortraitCutoutActivity screen = cut.get();
        // Erase, and a finger's stroke across the body; Undo gives back the opened mask and stops there, Redo the stroke
        com.lanmero.OnScreen.tap(find(screen.getWindow().getDecorView(), TextView.class, screen.getString(R.string.string_cutout_erase)));
        stroke(screen, 0.8f);
        assertTrue(kept(screen.getPresenter().getMaskBitmap()) < kept(mask));
        com.lanmero.OnScreen.tap(screen.findViewById(R.id.portraitCutoutUndo));
        assertEquals(kept(mask), kept(screen.getPresenter().getMaskBitmap()));
        assertFalse(screen.findViewById(R.id.portraitCutoutUndo).isEnabled());
        com.lanmero.OnScreen.tap(screen.findViewById(R.id.portraitCutoutRedo));
        com.lanmero.OnScreen.tap(screen.findViewById(R.id.portraitCutoutDone));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the editor's mask keeps its form: cleared under the stroke, its clear ground clear, the rest as it was
        Bitmap refined = ImageEditor.getInstance().getSourceBitmap();
        assertEquals(mask.getWidth(), refined.getWidth());
        assertEquals(mask.getHeight(), refined.getHeight());
        int row = Math.round(mask.getHeight() * 0.8f);
        for (int x = 0; x < mask.getWidth(); x++) for (int y = 0; y < mask.getHeight(); y++) {
          if (Color.alpha(mask.getPixel(x, y)) == 0 || Math.abs(y - row) > 12) {
            assertEquals(x + "," + y, mask.getPixel(x, y), refined.getPixel(x, y));
          } else if (x > mask.getWidth() * 0.3f && x < mask.getWidth() * 0.65f && y == row) {
            assertEquals(x + "," + y, 0, refined.getPixel(x, y));
          }
        }
        shadowOf(activity).receiveResult(erase.intent, Activity.RESULT_OK, shadowOf(cut.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
      }

      // save: the resolution sheet, then the picture is written to Pictures/Lanmero
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          android.Manifest.permission.READ_EXTERNAL_STORAGE);
      File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero");
      // with the free cutouts used up, Save offers Plus to the unpaid user: Upgrade opens the pro page
      app.history.TemplatizerHelper.cutoutCounted = false;
      HomeSettings.putInt(activity, "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", 5);
      com.lanmero.OnScreen.tap(root.findViewById(R.id.img_save));
      com.lanmero.OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnGoPro));
      assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("bundle_key_deeplink", 0));
      HomeSettings.putInt(activity, "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", 0);
      com.lanmero.OnScreen.tap(root.findViewById(R.id.img_save));
      Dialog sheet = ShadowDialog.getLatestDialog();
      com.lanmero.OnScreen.tap(sheet.findViewById(R.id.action_save));
      // written, scanned into the gallery, and the user is told
      String told = activity.getString(R.string.image_saved);
      idleUntil(() -> find(activity.getWindow().getDecorView(), TextView.class, told) != null);
      File saved = new File(BatchEditFragmentTest.MediaScanner.SCANNED.get(0));
      assertEquals(pictures, saved.getParentFile());
      assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);

      leave(activity, fragment); // after a save
    }
  }

  /** A refresh of the picture (after an overlay edit) still waiting when the user leaves the app is dropped with the screen. */
  @Test
  public void refreshPendingWhenTheScreenIsDestroyedIsDropped() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup();
    GalleryFragmentTest.startupMessageShown(c.get());
    PortraitEditFragment fragment = pick(c.get(), HomeToolRepository.getInstance().findTool("silhouette"), writePhoto(c.get().getFilesDir()));
    idleUntil(() -> ImageEditor.getInstance().getSourceBitmap() != null);
    fragment.refreshImage();
    c.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The gallery's part for a project whose background removal was kept: its foreground file holds the bytes given.
   * With the photo gone, the app holds no picture and the photo's file is deleted before the editor opens.
   */
  static PortraitEditFragment reopen(LanmeroActivity activity, String tool, byte[] foreground, boolean photoGone) throws Exception {
    GalleryFragmentTest.startupMessageShown(activity);
    File file = writePhoto(activity.getFilesDir());
    activity.openPortraitGallery(HomeToolRepository.getInstance().findTool(tool));
    Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
    GalleryBuilder builder = (GalleryBuilder) gallery.getSerializableExtra("param");
    BaseApplication.getBaseApplication().setCurrentBitmap(photo.copy(Bitmap.Config.ARGB_8888, true));
    BaseApplication.getBaseApplication().startEditor(builder.getTool(), null, Uri.fromFile(file), 0, null);
    File mask = new File(ImageEditor.getInstance().getSession().getForegroundPath());
    mask.getParentFile().mkdirs();
    java.nio.file.Files.write(mask.toPath(), foreground);
    if (photoGone) {
      BaseApplication.getBaseApplication().setCurrentBitmap(null);
      assertTrue(file.delete());
    }
    shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("param", file.getPath()).putExtra("param1", "image/jpeg"));
    idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PortraitEditFragment
        && activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
    return (PortraitEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** A shown dialog shows the text. */
  static boolean dialogShows(String text) {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), TextView.class, text) != null) return true;
    }
    return false;
  }

  /** A reopened project whose kept foreground file is damaged: the processing dialog goes and the user is told. */
  @Test
  public void damagedKeptForegroundIsReported() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      reopen(activity, "blur", "not a picture".getBytes(), false);
      idleUntil(() -> dialogShows(activity.getString(R.string.error_load_image)));
      assertFalse(dialogShows(activity.getString(R.string.string_processing)));
    }
  }

  /** After the photo failed to load, Blend's Undo, Redo and its erase button's "Refine Overlay" leave the tool panel as it is. */
  @Test
  public void undoRedoAndRefineOverlayAfterAFailedLoad() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
      PortraitEditFragment fragment = reopen(activity, "blend", png.toByteArray(), true);
      idleUntil(() -> dialogShows(activity.getString(R.string.error_load_image)));
      ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
      idleUntil(() -> ImageEditor.getInstance().getSourceBitmap() != null);
      TextView title = fragment.getView().findViewById(R.id.tvBottomTitle);
      String shown = title.getText().toString();
      fragment.getView().findViewById(R.id.btnHomeUndo).performClick();
      fragment.getView().findViewById(R.id.btnHomeRedo).performClick();
      fragment.getView().findViewById(R.id.btnHomeErase).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_overlay_eraser).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(shown, title.getText().toString());
    }
  }

  /** A finger's stroke on the erase screen's picture at the fraction of its height, from a quarter to 7/10 of its width. */
  static void stroke(PortraitCutoutActivity screen, float down) {
    Rect r = com.lanmero.OnScreen.rect(screen.findViewById(R.id.gpuimage));
    int width = screen.getPresenter().getBitmapWidth(), height = screen.getPresenter().getBitmapHeight();
    float scale = Math.min(r.width() / (float) width, r.height() / (float) height);
    float y = r.exactCenterY() + (down - 0.5f) * height * scale;
    for (int i = 0; i <= 10; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      screen.getWindow().getDecorView().dispatchTouchEvent(
          MotionEvent.obtain(0, i * 10, action, r.exactCenterX() + (i * 0.05f - 0.25f) * width * scale, y, 0));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The mask's kept pixels: mostly opaque and light (the editor's white, the erase screen's grey). */
  static int kept(Bitmap mask) {
    int n = 0;
    for (int x = 0; x < mask.getWidth(); x++) for (int y = 0; y < mask.getHeight(); y++) {
      n += Color.alpha(mask.getPixel(x, y)) > 127 && Color.red(mask.getPixel(x, y)) > 127 ? 1 : 0;
    }
    return n;
  }

  /**
   * Back, then "Got it" where the editor asks (a project not kept yet; its buttons readable on the dialog): the editor
   * closes and the launcher's home shows again.
   */
  static void leave(LanmeroActivity activity, PortraitEditFragment fragment) {
    onScreen(fragment.getView().findViewById(R.id.btnBack));
    fragment.getView().findViewById(R.id.btnBack).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog question = ShadowDialog.getLatestDialog();
    if (question instanceof androidx.appcompat.app.AlertDialog && question.isShowing()) { // the project is not kept yet: the editor asks
      android.widget.Button gotIt = ((androidx.appcompat.app.AlertDialog) question).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
      // its buttons' words stand out from the dialog behind them
      View panel = question.getWindow().getDecorView();
      Bitmap shot = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
      panel.draw(new Canvas(shot));
      int[] at = new int[2];
      gotIt.getLocationInWindow(at);
      assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(gotIt.getCurrentTextColor(), shot.getPixel(at[0] + 1, at[1] + 1)) > 4.5);
      gotIt.performClick();
    }
    idleUntil(() -> activity.getActiveFragment() instanceof app.screens.HomeFragment2);
  }

  /**
   * Each overlay tool lists the backend's overlays (categories 20-23, 26) and applies the one the
   * user taps in another album; on double exposure and blend the opacity slider and the blend
   * mode list then set the renderer's opacity and blend mode.
   */
  @Test
  public void overlayToolsApplyThePickedOverlayAndTheirSliderSetsTheFilter() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      GalleryFragmentTest.startupMessageShown(activity);
      File photo = writePhoto(activity.getFilesDir());
      // tool tag -> the album and the overlay the user taps (the second of its album); an album
      // title carries its product id, an overlay cell its product image id
      String[][] picks = {
          {"silhouette", "2601", "260102"}, {"removebg", "2101", "210102"}, {"videobg", "2301", "230102"},
          {"blend", "2202", "220202"}, {"doubleexposure", "2002", "200202"}};
      for (String[] pick : picks) {
        PortraitEditFragment fragment = pick(activity, HomeToolRepository.getInstance().findTool(pick[0]), photo);
        ImageEditor editor = ImageEditor.getInstance();
        idleUntil(() -> editor.getSourceBitmap() != null);
        View bottom = fragment.getView().findViewById(R.id.bottomLayout);
        idleUntil(() -> BatchEditFragmentTest.withTag(bottom, pick[1]::equals) != null);
        BatchEditFragmentTest.withTag(bottom, pick[1]::equals).performClick();
        idleUntil(() -> BatchEditFragmentTest.withTag(bottom, pick[2]::equals) != null);
        BatchEditFragmentTest.withTag(bottom, pick[2]::equals).performClick();
        idleUntil(() -> pick[2].equals(((Overlay) editor.getBase()).getChildId()));
        Overlay overlay = (Overlay) editor.getBase();
        assertEquals(pick[0], pick[1], overlay.getParentId());

        if (pick[0].equals("blend") || pick[0].equals("doubleexposure")) {
          // the renderer draws from the tool's own settings: the picked overlay, then the slider and the mode list
          app.blur.ConfigurableFilter renderer = org.robolectric.util.ReflectionHelpers.getField(editor, "renderer");
          assertTrue(pick[0], renderer.getConfig().getBase() == overlay);
          assertNotNull(pick[0], editor.getPreviewBitmap());
          drag(find(bottom, BaseSliderView.class));
          assertTrue(pick[0] + " " + overlay.getOpacity(), overlay.getOpacity() > 20 && overlay.getOpacity() < 50);
          TextView mode = find(bottom, TextView.class, overlay.getBlendModeType().getName());
          mode.performClick();
          android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
          find(popup.getContentView(), TextView.class, FilterCreater.BlendModes.BLEND_SCREEN.getName()).performClick();
          assertEquals(pick[0], FilterCreater.BlendModes.BLEND_SCREEN, overlay.getBlendModeType());
          assertEquals(FilterCreater.BlendModes.BLEND_SCREEN.getName(), mode.getText().toString());
          // Clip (blend) and Move (double exposure) switch on, then off, and say so in the portrait toast
          boolean blend = pick[0].equals("blend");
          View toggle = fragment.getView().findViewById(blend ? R.id.btnHomeClip : R.id.btnHomeMove);
          for (boolean on : new boolean[] {true, false}) {
            toggle.performClick();
            assertEquals(pick[0], on, toggle.isSelected());
            if (blend) assertEquals(on ? 1 : 0, ((Blend) overlay).getClipMode());
          }
          TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
          assertEquals(activity.getString(blend ? R.string.overlay_unclipped : R.string.pinch_to_adjust), toast.getText().toString());
        }
      }
    }
  }

  static final int[] CONTROLS = {R.id.btnBack, R.id.tvBottomTitle, R.id.tv_pinch_to_adjust, R.id.pro_feature, R.id.img_save,
      R.id.btnHomeUndo, R.id.btnHomeRedo, R.id.btnHomeCompare, R.id.btnHomeMove, R.id.btnHomeAdjust, R.id.btnHomeErase,
      R.id.btnHomeBG, R.id.btnHomeClip, R.id.btnHomePlay, R.id.tickDone};

  /**
   * The picture fills the room between the ad row and the bottom block (its width or its height), and each control
   * the tool shows is on the screen, clear of the picture and of the other controls.
   */
  static void showsPictureAndControls(View root) {
    Rect picture = onScreen(root.findViewById(R.id.gpuimage));
    Rect adRow = new Rect();
    root.findViewById(R.id.llAdView).getGlobalVisibleRect(adRow);
    Rect room = new Rect(adRow.left, adRow.bottom, adRow.right, onScreen(root.findViewById(R.id.bottomLayout)).top);
    assertTrue(picture + " in " + room, room.contains(picture) && (picture.width() == room.width() || picture.height() == room.height()));
    List<Rect> shown = new ArrayList<>();
    for (int id : CONTROLS) {
      View control = root.findViewById(id);
      if (control.getVisibility() == View.VISIBLE) {
        Rect place = onScreen(control);
        assertFalse(root.getResources().getResourceEntryName(id), Rect.intersects(place, picture));
        for (Rect other : shown) {
          assertFalse(root.getResources().getResourceEntryName(id), Rect.intersects(place, other));
        }
        shown.add(place);
      }
    }
  }

  /**
   * The tool's panel: its sliders and strips (each strip with its cells, once the backend answered) show in the
   * panel's room under the tool row, apart from each other.
   */
  static void panelShows(View root) {
    ViewGroup bottom = root.findViewById(R.id.bottomLayout);
    List<View> controls = new ArrayList<>();
    idleUntil(() -> {
      controls.clear();
      collect(bottom, controls);
      return !controls.isEmpty() && controls.stream().allMatch(v -> !(v instanceof RecyclerView) || ((RecyclerView) v).getChildCount() > 0);
    });
    Rect room = onScreen(bottom);
    room.top = onScreen(root.findViewById(R.id.actionbarContainer)).bottom;
    List<Rect> shown = new ArrayList<>();
    for (View control : controls) {
      Rect place = onScreen(control);
      assertTrue(place + " in " + room, room.contains(place));
      for (Rect other : shown) {
        assertFalse(place + " over " + other, Rect.intersects(place, other));
      }
      shown.add(place);
    }
  }

  /** The value the filter last set for the uniform whose location its field holds. */
  static Object uniform(Object filter, String locationField) {
    java.util.Map<Integer, Object> uniforms = org.robolectric.util.ReflectionHelpers.getField(filter, "mUniformValues");
    return uniforms.get(org.robolectric.util.ReflectionHelpers.<Integer>getField(filter, locationField));
  }

  static void collect(View view, List<View> out) {
    if (view.isShown() && (view instanceof BaseSliderView || view instanceof RecyclerView || view instanceof LockedSeekBarPro
        || view instanceof UiControlTools)) {
      out.add(view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /**
   * Blend's background button opens the colour strip in the panel, white marked: a tapped colour is the renderer's background, the
   * photo cell makes it see-through to the photo.
   * Its erase button's "Refine Overlay" puts the overlay in eraser mode with the brush slider and tools shown.
   */
  @Test
  public void blendBackgroundColourAndRefinePanel() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      PortraitEditFragment fragment = blendBackground(activity);
      ImageEditor editor = ImageEditor.getInstance();
      View root = fragment.getView();
      View background = root.findViewById(R.id.btnHomeBG);
      RecyclerView colours = root.findViewById(R.id.recyclerView);
      // cells: photo, separator, custom colour, separator, then every preset colour; the default white is marked
      String[] presets = root.getResources().getStringArray(R.array.fill_color_options);
      assertEquals(presets.length + 4, colours.getAdapter().getItemCount());
      marked(colours, 4);
      // the photo cell shows the picked photo, which Glide hands over from its own thread
      ImageView photoCell = colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bgImage);
      idleUntil(() -> photoCell.getDrawable() != null);
      com.lanmero.OnScreen.shot(activity, "blend-colours");
      Rect cell = com.lanmero.OnScreen.rect(photoCell);
      assertEquals(Color.rgb(220, 160, 120), com.lanmero.OnScreen.frame(activity).getPixel(cell.centerX(), cell.centerY()));
      for (int position = 4; position <= 5; position++) { // white, then black
        colours.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(presets[position - 4], ((Blend) editor.getBase()).getBackgroundColor());
        assertArrayEquals(app.convert.ColorUtils.toVec4(Color.parseColor(presets[position - 4])), (float[]) uniform(editor.getRenderer(), "backgroundColorLocation"), 0.001f);
        marked(colours, position);
      }
      colours.getChildAt(0).performClick();
      assertEquals("photo", ((Blend) editor.getBase()).getBackgroundColor());
      assertEquals(0f, ((float[]) uniform(editor.getRenderer(), "backgroundColorLocation"))[3], 0f);
      background.performClick();

      View erase = root.findViewById(R.id.btnHomeErase);
      onScreen(erase);
      erase.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
      popup.findViewById(R.id.tv_overlay_eraser).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(((CutoutView) fragment.getEditorView()).isEraserMode());
      panelShows(root);
      onScreen(root.findViewById(R.id.seekBar));
    }
  }

  /** From the launcher, Blend on a picked photo with its background button tapped: the colour strip shows. */
  static PortraitEditFragment blendBackground(LanmeroActivity activity) throws Exception {
    GalleryFragmentTest.startupMessageShown(activity);
    PortraitEditFragment fragment = pick(activity, HomeToolRepository.getInstance().findTool("blend"), writePhoto(activity.getFilesDir()));
    idleUntil(() -> ImageEditor.getInstance().getSourceBitmap() != null);
    View background = fragment.getView().findViewById(R.id.btnHomeBG);
    onScreen(background);
    background.performClick();
    panelShows(fragment.getView());
    return fragment;
  }

  /** Of the white and black cells (positions 4 and 5), the strip marks the one at the position. */
  static void marked(RecyclerView colours, int position) {
    idleUntil(() -> { // once the strip has bound its cells again
      RecyclerView.ViewHolder on = colours.findViewHolderForAdapterPosition(position), off = colours.findViewHolderForAdapterPosition(9 - position);
      return on != null && off != null && on.itemView.findViewById(R.id.bgView).getVisibility() == View.VISIBLE
          && off.itemView.findViewById(R.id.bgView).getVisibility() == View.INVISIBLE;
    });
  }

  /** A new double-exposure editor on the picked photo, as the gallery starts it. */
  static ImageEditor newEditor() throws Exception {
    File file = writePhoto(RuntimeEnvironment.getApplication().getFilesDir());
    BaseApplication.getBaseApplication().setCurrentBitmap(photo);
    return ImageEditor.create(FilterCreater.TOOLS.P_DOUBLE_EXP, null, Uri.fromFile(file), null);
  }

  static int opacity(ImageEditor editor) {
    return ((Overlay) editor.getBase()).getOpacity();
  }

  @Test
  public void undoAndRedoStepThroughOptionEdits() throws Exception {
    ImageEditor editor = newEditor();
    int start = opacity(editor);
    // nothing to undo: the callback still completes, and nothing changes
    boolean[] done = new boolean[1];
    assertFalse(editor.canUndo());
    editor.undo(() -> done[0] = true);
    assertTrue(done[0]);
    assertEquals(start, opacity(editor));

    // one labelled edit, as a slider drag makes it
    editor.beginOptionEdit(FilterCreater.OptionType.OPACITY);
    editor.setOptionValue(FilterCreater.OptionType.OPACITY, 30);
    editor.endOptionEdit(FilterCreater.OptionType.OPACITY);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(30, opacity(editor));
    assertTrue(editor.canUndo());
    assertFalse(editor.canRedo());

    done[0] = false;
    editor.undo(() -> done[0] = true);
    idleUntil(() -> done[0] && editor.canRedo());
    assertEquals(start, opacity(editor));
    assertFalse(editor.canUndo());

    done[0] = false;
    editor.redo(() -> done[0] = true);
    idleUntil(() -> done[0] && editor.canUndo());
    assertEquals(30, opacity(editor));
    assertFalse(editor.canRedo());

    // a new edit after an undo drops the redo step
    editor.undo(null);
    idleUntil(editor::canRedo);
    editor.beginOptionEdit(FilterCreater.OptionType.OPACITY);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(editor.canRedo());
  }

  @Test
  public void sessionKeepsForegroundAndRestoresSettings() throws Exception {
    ImageEditor editor = newEditor();
    EditSession session = editor.getSession();
    assertEquals(photo.getWidth(), session.getProjectWidth());
    assertEquals(photo.getHeight(), session.getProjectHeight());
    // a new project has no foreground yet, so the editor runs background removal
    String path = session.getForegroundPath();
    assertTrue(path == null || !new File(path).exists());
    assertFalse(session.isProjectSaved());

    // the foreground is kept with the project: a reopened project skips background removal
    editor.setSourceBitmap(photo, true);
    idleUntil(() -> session.getForegroundPath() != null && new File(session.getForegroundPath()).exists());
    assertTrue(session.isLoaded());

    // settings snapshots: a copy is independent, and a snapshot brings the settings back
    editor.setOptionValue(FilterCreater.OptionType.OPACITY, 40);
    String snapshot = session.getDataUri().toString();
    EditSession copy = session.copy();
    editor.setOptionValue(FilterCreater.OptionType.OPACITY, 90);
    assertEquals(40, ((Overlay) copy.getEditor().getBase()).getOpacity());
    session.applyActionValue(snapshot);
    assertEquals(40, opacity(editor));
  }

  @Test
  public void saverWritesTheChosenFormatAndSize() throws Exception {
    newEditor();
    Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    File png = new File(dir, "out.png");
    File jpg = new File(dir, "out.jpg");
    new PhotoSaver(80, 60, true, 2).saveBitmap(png, picture, true, 80, 60);
    new PhotoSaver(20, 15, false, 2).saveBitmap(jpg, picture, false, 20, 15);
    assertArrayEquals(new int[] {80, 60}, size(png, "image/png"));
    assertArrayEquals(new int[] {20, 15}, size(jpg, "image/jpeg"));

    // an unwritable place reports no picture
    Uri[] saved = {Uri.EMPTY};
    PhotoSaver saver = new PhotoSaver(20, 15, false, 2);
    saver.setCallback(new PictureSaveListener() {
      @Override public Bitmap onPictureSaveStarted() { return null; }
      @Override public void onBitmapGenerated(Bitmap bitmap) { }
      @Override public void onPictureSaved(Uri uri) { saved[0] = uri; }
    });
    saver.saveBitmap(new File(dir, "missing/out.jpg"), picture, false, 20, 15);
    assertNull(saved[0]);

    // mode 0 (sharing) hands over the rendered picture and writes no file
    File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero");
    Bitmap[] rendered = new Bitmap[1];
    ImageEditor.getInstance().saveImageDefault(true, 120, 160, new PictureSaveListener() {
      @Override public Bitmap onPictureSaveStarted() { return null; }
      @Override public void onBitmapGenerated(Bitmap bitmap) { rendered[0] = bitmap; }
      @Override public void onPictureSaved(Uri uri) { }
    });
    idleUntil(() -> rendered[0] != null);
    assertEquals(photo.getWidth(), rendered[0].getWidth());
    assertTrue(pictures.list() == null || pictures.list().length == 0);
  }

  static int[] size(File file, String mime) throws Exception {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    assertEquals(mime, options.outMimeType);
    return new int[] {options.outWidth, options.outHeight};
  }

  /**
   * Blend's custom colour ("+" in the background strip) opens the picker over the editor: a touch in its square and
   * one on its hue bar colour the background as the picker shows, the cursor on the touched point.
   */
  @Test
  public void blendCustomColourPicker() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      LanmeroActivity activity = c.get();
      PortraitEditFragment fragment = blendBackground(activity);
      View root = fragment.getView();
      ((RecyclerView) root.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      ViewGroup picker = fragment.getOverlayLayout();
      com.lanmero.OnScreen.shot(activity, "portrait-colour-picker");
      View square = picker.findViewById(R.id.satPickerSquare), hue = picker.findViewById(R.id.huePickerSquare);
      com.lanmero.OnScreen.apart(square, hue);
      com.lanmero.OnScreen.apart(picker.findViewById(R.id.imgColorTick), picker.findViewById(R.id.tvDone));
      drag(square); // ends a third across, half way down
      drag(hue);
      int shown = Color.parseColor(((TextView) picker.findViewById(R.id.edtNew)).getText().toString());
      assertEquals(shown, Color.parseColor(((Blend) ImageEditor.getInstance().getBase()).getBackgroundColor()));
      assertEquals(shown, ((androidx.cardview.widget.CardView) picker.findViewById(R.id.selected_color_card)).getCardBackgroundColor().getDefaultColor());
      float[] hsv = new float[3];
      Color.colorToHSV(shown, hsv);
      assertEquals(((BaseSliderView) hue).getProgress(), hsv[0], 1f);
      assertEquals(1 / 3f, hsv[1], 0.01f);
      assertEquals(0.5f, hsv[2], 0.01f);
      View cursor = picker.findViewById(R.id.view_sat_cursor);
      assertEquals(square.getLeft() + square.getWidth() / 3f, cursor.getLeft() + cursor.getWidth() / 2f, 1f);
      assertEquals(square.getTop() + square.getHeight() / 2f, cursor.getTop() + cursor.getHeight() / 2f, 1f);
    }
  }

  /** The panel sliders go back: a highlight or shadow returned to 0 or a reset leaves the neutral values. */
  @Test
  public void highlightAndShadowSlidersCanBeTakenBack() {
    app.filters.RemoveBgFilterPanel panel = new app.filters.RemoveBgFilterPanel();
    app.filter.CurveViewModel curves = panel.getBgRemover();
    panel.onPreviewOption(FilterCreater.OptionType.HIGHLIGHT, 50);
    assertEquals(0.85f, curves.getContrastValues()[0], 1e-5f);
    panel.onPreviewOption(FilterCreater.OptionType.HIGHLIGHT, 0);
    assertEquals(1f, curves.getContrastValues()[0], 0f);
    panel.onPreviewOption(FilterCreater.OptionType.SHADOW, -50);
    assertEquals(0.15f, curves.getBrightnessValues()[0], 1e-5f);
    panel.onPreviewOption(FilterCreater.OptionType.SHADOW, 0);
    assertEquals(0f, curves.getBrightnessValues()[0], 0f);
    panel.onPreviewOption(FilterCreater.OptionType.HIGHLIGHT, 50);
    panel.onPreviewOption(FilterCreater.OptionType.SHADOW, -50);
    curves.reset();
    assertEquals(1f, curves.getContrastValues()[0], 0f);
    assertEquals(0f, curves.getBrightnessValues()[0], 0f);
  }

  /** The silhouette's own model, the one saved with the project, takes the adjustment a slider previews. */
  @Test
  public void silhouettePreviewReachesItsSavedModel() {
    app.filters.SilhouetteFilterPanel panel = new app.filters.SilhouetteFilterPanel();
    panel.onPreviewOption(FilterCreater.OptionType.BRIGHTNESS, 40);
    assertEquals(40, panel.getBase().getAdjustment().brightness);
  }

  /** A saved silhouette loaded again keeps its adjustment when a slider then previews another value. */
  @Test
  public void loadedSilhouetteKeepsItsAdjustmentUnderAPreview() {
    app.filters.SilhouetteFilterPanel saved = new app.filters.SilhouetteFilterPanel();
    saved.onPreviewOption(FilterCreater.OptionType.BRIGHTNESS, 40);
    app.filters.SilhouetteFilterPanel panel = new app.filters.SilhouetteFilterPanel();
    panel.loadFromJson(new com.google.gson.Gson().toJson(saved.getBase()));
    panel.onPreviewOption(FilterCreater.OptionType.CONTRAST, 20);
    assertEquals(40, panel.getBase().getAdjustment().brightness);
    assertEquals(20, panel.getBase().getAdjustment().contrast);
  }

  /** A centre-fitted overlay takes the quad computed for its size: 200x100 in 100x100 spans y -0.5 to 1.5. */
  @Test
  public void centreFittedOverlayKeepsItsNewBounds() {
    app.filters.BlendFilterPanel panel = new app.filters.BlendFilterPanel();
    panel.setOverlayBounds(200, 100, 100, 100, true);
    org.opencv.core.Point topLeft = panel.getOverlayQuad().getCorners().get(0);
    org.opencv.core.Point bottomRight = panel.getOverlayQuad().getCorners().get(2);
    assertEquals(0, topLeft.x, 1e-6);
    assertEquals(-0.5, topLeft.y, 1e-6);
    assertEquals(1, bottomRight.x, 1e-6);
    assertEquals(1.5, bottomRight.y, 1e-6);
  }

  /** An empty saved settings file leaves the blend and background panels on their defaults. */
  @Test
  public void emptySavedPanelSettingsKeepTheDefaults() {
    app.filters.BlendFilterPanel blend = new app.filters.BlendFilterPanel();
    blend.loadFromJson("");
    assertEquals("#FFFFFF", blend.getBase().getBackgroundColor());
    app.filters.RemoveBgFilterPanel removeBg = new app.filters.RemoveBgFilterPanel();
    removeBg.loadFromJson("");
    assertNotNull(removeBg.getBase().getAdjustment());
  }

  /** A tap on Blend's colour strip beside its cells leaves the blend mode as it was. */
  @Test
  public void blendColourStripTapBesideTheCells() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      PortraitEditFragment fragment = blendBackground(c.get());
      Blend blend = (Blend) ImageEditor.getInstance().getBase();
      FilterCreater.BlendModes mode = blend.getBlendModeType();
      fragment.getView().findViewById(R.id.blendPanel).performClick();
      assertEquals(mode, blend.getBlendModeType());
    }
  }

  /** Blend's custom colour typed as a preset's hex and taken with Done marks that preset in the strip, no longer the one chosen before. */
  @Test
  public void blendCustomColourMarksTheMatchingPreset() throws Exception {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      PortraitEditFragment fragment = blendBackground(c.get());
      RecyclerView colours = fragment.getView().findViewById(R.id.recyclerView);
      marked(colours, 4); // white
      colours.findViewHolderForAdapterPosition(2).itemView.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      ViewGroup picker = fragment.getOverlayLayout();
      ((TextView) picker.findViewById(R.id.edtNew)).setText("#000000");
      picker.findViewById(R.id.tvDone).performClick();
      assertEquals("#000000", ((Blend) ImageEditor.getInstance().getBase()).getBackgroundColor());
      marked(colours, 5); // black
    }
  }
}
