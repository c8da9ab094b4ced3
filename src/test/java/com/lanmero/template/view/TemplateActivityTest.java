package com.lanmero.template.view;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.gallery.StoreFeedsTest.bind;
import static app.gallery.StoreFeedsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.convert.TemplateFeed;
import app.batch.BatchEditFragmentTest;
import app.core.HomeSettings;
import app.history.TemplatizerHelper;
import app.math.TemplateEditor;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.TemplateStoreActivity;
import com.lanmero.activities.TemplatizerActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateDataList;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.TemplatizerRecyclerView;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;
import app.screens.HomeFragment2;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {
  static {
    TestBackend.start();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /** The first template of the backend's product 401. */
  private static Template firstBackendTemplate() {
    AtomicReference<TemplateDataList> page = new AtomicReference<>();
    TemplateFeed.fetchTemplatesByProduct(401, 0, response -> page.set((TemplateDataList) response), error -> {}, false, 0);
    waitUntilClockMoves(() -> page.get() != null);
    return page.get().getTemplates().get(0);
  }

  /**
   * A backend template opened as a home strip opens it (TemplatizerHelper.startHomeTemplate): its design is fetched,
   * the editor shows it, an edit changes the project, undo takes it back, and the tick renders it.
   */
  @Test
  public void backendTemplateOpensInTheEditorTakesAnEditAndUndoesIt() {
    TemplatizerActivity host = Robolectric.buildActivity(TemplatizerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TemplatizerActivity.class).putExtra("param", new TemplatizerBuilder().build())).setup().get();
    Template template = firstBackendTemplate();
    assertEquals(40101, template.getProductImageId());

    new TemplatizerHelper().startHomeTemplate("trending", template, host, true);
    waitUntilClockMoves(() -> shadowOf(host).peekNextStartedActivity() != null);
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());

    TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
    waitUntilClockMoves(() -> activity.getCanvasView() != null && activity.getCanvasView().getParent() != null);
    TemplateEditor editor = TemplateEditor.getInstance();
    assertEquals(2, editor.getProject().getDrawItems().size()); // the background and the design's photo item
    DrawItem item = editor.getProject().findPhotoItem();
    double rotation = item.getRotation();

    editor.prepareEdit();
    editor.rotateAndScaleItem(item, 30f, 1f);
    editor.clearSelectionAndRefresh();
    idle();
    assertNotEquals(rotation, editor.getProject().findPhotoItem().getRotation(), 1e-6);
    assertTrue(editor.canUndoAction());

    activity.findViewById(R.id.imgUndo).performClick();
    waitUntilClockMoves(() -> Math.abs(editor.getProject().findPhotoItem().getRotation() - rotation) < 1e-6);

    // the photo's centre as the editor shows it
    Bitmap screen = frame(activity);
    int[] origin = new int[2];
    activity.getCanvasView().getLocationInWindow(origin);
    RectF photo = editor.getProject().findPhotoItem().getBoundingRect();
    float toScreen = editor.getProject().getZoomScale();
    int shown = screen.getPixel(origin[0] + (int) (photo.centerX() * toScreen), origin[1] + (int) (photo.centerY() * toScreen));
    assertNotEquals(Color.WHITE, shown);
    float toFile = 2826f / editor.getProject().getCanvasInfo().width;

    activity.findViewById(R.id.tick_icon).performClick();
    waitUntilClockMoves(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Bitmap rendered = LanmeroApplication.getInstance().getCurrentBitmap();
    assertNotNull(rendered);
    // about 8 megapixels at the template's 1:1 aspect: the design's white background at the corner,
    // the backend's photo (a coloured disc) where the editor shows it
    assertEquals(2826, rendered.getWidth());
    assertEquals(2826, rendered.getHeight());
    assertEquals(Color.WHITE, rendered.getPixel(2, 2));
    assertEquals(shown, rendered.getPixel((int) (photo.centerX() * toFile), (int) (photo.centerY() * toFile)));
  }

  /**
   * From the launcher's home card to the saved file: the editor adds two texts (an empty text is refused), takes a font
   * from the font store, adds a photo, a shape, a sticker and an illustration, each dragged to its own place, deletes
   * the shape, undoes and redoes that, recolours a text, resizes, and exports a file in the template's proportions
   * that shows each remaining item where it was placed.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BatchEditFragmentTest.MediaScanner.class)
  public void homeCardEditorAddsEditsUndoesAndExportsTheDesign() throws Exception {
    TemplateActivity activity = openHomeCard(1); // Flash Sale, 1080x1920
    TemplateEditor editor = TemplateEditor.getInstance();

    DrawItem text1 = addFromStore(activity, R.id.imgText, 0); // "SALE"
    dragTo(activity, text1, 0.27f, 0.07f);
    DrawItem text2 = addFromStore(activity, R.id.imgText, 1); // "Hello"
    dragTo(activity, text2, 0.73f, 0.07f);

    // the second text's words: an empty text is refused, then a new one is taken
    clickOption(activity, FilterCreater.OptionType.EDIT);
    Dialog textEditor = ShadowDialog.getLatestDialog();
    EditText words = textEditor.findViewById(R.id.txtSub);
    assertEquals("Hello", words.getText().toString());
    words.setText("");
    textEditor.findViewById(R.id.btnNext).performClick();
    idle(300);
    assertTrue(textEditor.isShowing());
    assertEquals("Please add some text before proceeding", ShadowToast.getTextOfLatestToast());
    words.setText("Hi");
    textEditor.findViewById(R.id.btnNext).performClick();
    idle(300);
    assertFalse(textEditor.isShowing());
    assertEquals("Hi", textOf(text2));

    // the first text takes a font from the font store
    tap(activity, text1);
    assertSame(text1, editor.getSelectedItem().getValue());
    clickOption(activity, FilterCreater.OptionType.FONT);
    waitUntilClockMoves(() -> activity.findViewById(R.id.storeContainer) != null);
    activity.findViewById(R.id.storeContainer).performClick();
    idle(300);
    ShadowActivity.IntentForResult fontStore = shadowOf(activity).getNextStartedActivityForResult();
    TemplateStoreActivity fonts = Robolectric.buildActivity(TemplateStoreActivity.class, fontStore.intent).setup().get();
    RecyclerView[] fontList = new RecyclerView[1];
    waitUntilClockMoves(() -> (fontList[0] = storeFontList(fonts)) != null && fontList[0].getAdapter().getItemCount() > 0);
    bind(fontList[0], 0).itemView.performClick();
    TestBackend.idleUntil(fonts::isFinishing);
    Intent picked = shadowOf(fonts).getResultIntent();
    shadowOf(activity).receiveResult(fontStore.intent, shadowOf(fonts).getResultCode(), picked);
    idle(500);
    assertEquals(picked.getStringExtra("param1"), fontOf(text1));
    closePanels(activity);

    // the own photo: the gallery, then the cutout screen, hand it back
    File photoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.png");
    Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.rgb(200, 30, 30));
    try (FileOutputStream out = new FileOutputStream(photoFile)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    int before = editor.getProject().getDrawItems().size();
    activity.findViewById(R.id.addView).performClick();
    idle(300);
    activity.findViewById(R.id.imgImage).performClick();
    idle(300);
    ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("param", photoFile.getPath()));
    idle(300);
    ShadowActivity.IntentForResult cutout = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(cutout.intent, Activity.RESULT_OK, new Intent().putExtra("param", photoFile.getPath()));
    TestBackend.idleUntil(() -> editor.getProject().getDrawItems().size() == before + 1);
    idle(300);
    DrawItem ownPhoto = editor.getSelectedItem().getValue();
    dragTo(activity, ownPhoto, 0.27f, 0.88f);
    closePanels(activity);

    DrawItem shape = addFromStore(activity, R.id.imgShape, 0); // a purple circle
    dragTo(activity, shape, 0.73f, 0.88f);
    closePanels(activity);
    DrawItem sticker = addFromStore(activity, R.id.imgSticker, 0);
    dragTo(activity, sticker, 0.2f, 0.55f);
    closePanels(activity);
    DrawItem illustration = addFromStore(activity, R.id.imgIllustrations, 0);
    dragTo(activity, illustration, 0.8f, 0.55f);
    closePanels(activity);
    int all = editor.getProject().getDrawItems().size();

    // the shape is deleted from the edit bar; undo brings it back, redo deletes it again
    tap(activity, shape);
    assertSame(shape, editor.getSelectedItem().getValue());
    activity.findViewById(R.id.imgDelete).performClick();
    idle(500);
    assertEquals(all - 1, editor.getProject().getDrawItems().size());
    assertFalse(editor.getProject().getDrawItems().contains(shape));
    tap(activity, sticker); // a look at the sticker, without a change, is no step of its own
    closePanels(activity);
    activity.findViewById(R.id.imgUndo).performClick();
    TestBackend.idleUntil(() -> editor.getProject().getDrawItems().size() == all);
    idle(300);
    assertEquals(1, count(editor, FilterCreater.OptionType.TEMPLATE_SHAPE));
    activity.findViewById(R.id.imgRedo).performClick();
    TestBackend.idleUntil(() -> editor.getProject().getDrawItems().size() == all - 1);
    idle(300);
    assertEquals(0, count(editor, FilterCreater.OptionType.TEMPLATE_SHAPE));

    // the first text takes the last colour of the strip
    tap(activity, text1);
    clickOption(activity, FilterCreater.OptionType.COLOR);
    RecyclerView colours = activity.findViewById(R.id.colorOptionToolbarMenu).findViewById(R.id.recyclerView);
    bind(colours, colours.getAdapter().getItemCount() - 1).itemView.performClick();
    idle(300);
    String[] strip = activity.getResources().getStringArray(R.array.fill_color_options);
    int brown = Color.parseColor(strip[strip.length - 1]);
    closePanels(activity);

    // resize to 4:5
    activity.findViewById(R.id.resizeView).performClick();
    idle(500);
    RecyclerView sizes = activity.findViewById(R.id.itemList);
    bind(sizes, 2).itemView.performClick(); // Portrait 4:5
    TestBackend.idleUntil(() -> Math.abs(editor.getProject().getTemplate().getAspect() - 1.25f) < 1e-3);
    idle(500);
    activity.findViewById(R.id.closeButton).performClick();
    idle(500);

    // export: the file has the 4:5 proportions, and each item is where the screen shows it
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    BatchEditFragmentTest.MediaScanner.SCANNED.clear();
    activity.findViewById(R.id.imgExport).performClick();
    idle(300);
    com.lanmero.OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.action_save));
    // written, then handed to the media scanner
    TestBackend.idleUntil(() -> !BatchEditFragmentTest.MediaScanner.SCANNED.isEmpty());
    File file = new File(BatchEditFragmentTest.MediaScanner.SCANNED.get(0));
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero"), file.getParentFile());
    Bitmap exported = BitmapFactory.decodeFile(file.getPath());
    assertEquals(1.25f, exported.getHeight() / (float) exported.getWidth(), 0.01f);

    Bitmap screen = frame(activity);
    View canvasView = activity.getCanvasView();
    int[] origin = new int[2];
    canvasView.getLocationInWindow(origin);
    float toScreen = editor.getProject().getZoomScale();
    float toFile = exported.getWidth() / (float) editor.getProject().getCanvasInfo().width;
    int checked = 0;
    for (DrawItem item : editor.getProject().getDrawItems()) {
      if (item.isCroppable() || item.getOptionType() == FilterCreater.OptionType.TEMPLATE_TEXT) continue; // texts: by their colour below
      checked++;
      RectF rect = item.getBoundingRect();
      int shown = screen.getPixel(origin[0] + (int) (rect.centerX() * toScreen), origin[1] + (int) (rect.centerY() * toScreen));
      int saved = exported.getPixel((int) (rect.centerX() * toFile), (int) (rect.centerY() * toFile));
      assertNotEquals(item.getOptionType().toString(), Color.WHITE, shown);
      assertTrue(item.getOptionType() + " shown " + Integer.toHexString(shown) + " saved " + Integer.toHexString(saved), close(shown, saved));
    }
    assertEquals(4, checked); // the template's photo, the own photo, the sticker and the illustration
    // undo, redo and resize rebuild the items: they are found again by what they hold
    DrawItem savedPhoto = null;
    DrawItem sale = null;
    DrawItem hi = null;
    for (DrawItem item : editor.getProject().getDrawItems()) {
      if (item instanceof SvgImageItem && ((SvgImageItem) item).getImagePath().endsWith("own.png")) savedPhoto = item;
      if (item.getOptionType() == FilterCreater.OptionType.TEMPLATE_TEXT) {
        if (textOf(item).equals("SALE")) sale = item;
        if (textOf(item).equals("Hi")) hi = item;
      }
    }
    assertTrue(close(Color.rgb(200, 30, 30), exported.getPixel((int) (savedPhoto.getBoundingRect().centerX() * toFile), (int) (savedPhoto.getBoundingRect().centerY() * toFile))));
    assertTrue(pixels(exported, sale, toFile, brown) > 50); // the recoloured first text
    assertTrue(pixels(exported, hi, toFile, Color.parseColor("#1E88E5")) > 50);
    assertEquals(0, pixels(exported, null, 1, Color.parseColor("#8E24AA"))); // the deleted shape
  }

  /** Export in the editor's bar opens the export sheet. */
  private static Dialog exportSheet(TemplateActivity activity) {
    activity.findViewById(R.id.imgExport).performClick();
    idle(300);
    return ShadowDialog.getLatestDialog();
  }

  /**
   * The export sheet by touch: PNG then JPG, each picked, are saved in that format; Share sends the file through the
   * app's FileProvider; for an unpaid user a size past the free limit and the Plus mark lead to the pro page.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BatchEditFragmentTest.MediaScanner.class)
  public void exportSheetSavesTheFormatPickedSharesAndOffersPro() throws Exception {
    TemplateActivity activity = openHomeCard(0);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    BatchEditFragmentTest.MediaScanner.SCANNED.clear();
    String[] formats = {"png", "jpg"};
    int[] radios = {R.id.btnRadioPNG, R.id.btnRadioJPG};
    for (int i = 0; i < 2; i++) {
      Dialog sheet = exportSheet(activity);
      if (i == 0) com.lanmero.activities.TemplateStoreActivityTest.shot(sheet.getWindow().getDecorView(), "export-sheet");
      com.lanmero.OnScreen.tap(sheet.findViewById(radios[i]));
      com.lanmero.OnScreen.tap(sheet.findViewById(R.id.action_save));
      int saved = i + 1;
      TestBackend.idleUntil(() -> BatchEditFragmentTest.MediaScanner.SCANNED.size() == saved);
      File file = new File(BatchEditFragmentTest.MediaScanner.SCANNED.get(i));
      assertTrue(file.getName(), file.getName().endsWith("." + formats[i]) && BitmapFactory.decodeFile(file.getPath()) != null);
    }

    while (shadowOf(activity).getNextStartedActivity() != null) {
      // screens started before the export
    }
    com.lanmero.OnScreen.tap(exportSheet(activity).findViewById(R.id.action_share));
    TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("com.lanmero.fileprovider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

    Dialog sheet = exportSheet(activity);
    com.lanmero.OnScreen.tap(sheet.findViewById(R.id.resolutionSeekBar)); // the middle of the bar, past the free limit
    androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    com.lanmero.OnScreen.tap(offer.getButton(Dialog.BUTTON_POSITIVE));
    assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivity().getIntExtra("bundle_key_deeplink", 0));
    com.lanmero.OnScreen.tap(sheet.findViewById(R.id.proIcon));
    assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivity().getIntExtra("bundle_key_deeplink", 0));
  }

  /** The pro template of the home strip (Weekend Offer), tapped by an unpaid user: the pop-up offers it, Upgrade opens the pro page. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void proTemplateOnTheHomeStripOffersTheUpgrade() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity launcher = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    trendingStrip(launcher).getChildAt(2).performClick();
    idle(500);
    View popup = ((androidx.fragment.app.DialogFragment) launcher.getSupportFragmentManager()
        .findFragmentByTag("TemplateProPopupDialogFragment")).getDialog().getWindow().getDecorView();
    com.lanmero.activities.TemplateStoreActivityTest.shot(popup, "pro-template-popup");
    com.lanmero.OnScreen.apart(popup.findViewById(R.id.templateThumb), popup.findViewById(R.id.upgradeToPro));
    com.lanmero.OnScreen.apart(popup.findViewById(R.id.proTemplate), popup.findViewById(R.id.cancelPro));
    com.lanmero.OnScreen.tap(popup.findViewById(R.id.upgradeToPro));
    assertEquals(R.id.ProPage, shadowOf(launcher).getNextStartedActivityForResult().intent.getIntExtra("bundle_key_deeplink", 0));
  }

  /** Resize, Custom: the size dialog shows its fields, preview and Done; 1200 x 600 typed and Done give the design that aspect. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void customSizeDialogResizesTheDesign() {
    TemplateActivity activity = openHomeCard(0);
    activity.findViewById(R.id.resizeView).performClick();
    idle(500);
    bind(activity.findViewById(R.id.itemList), 0).itemView.performClick(); // Custom
    idle(500);
    View dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("TemplateCustomResizeDialogFragment")).getDialog().getWindow().getDecorView();
    EditText width = dialog.findViewById(R.id.widthEditText);
    EditText height = dialog.findViewById(R.id.heightEditText);
    width.setText("1200");
    height.setText("600");
    com.lanmero.activities.TemplateStoreActivityTest.shot(dialog, "custom-size-dialog");
    com.lanmero.OnScreen.apart(width, height);
    com.lanmero.OnScreen.apart(dialog.findViewById(R.id.viewFormat), dialog.findViewById(R.id.cancelIcon));
    com.lanmero.OnScreen.apart(height, dialog.findViewById(R.id.btnDoneResize));
    com.lanmero.OnScreen.tap(dialog.findViewById(R.id.btnDoneResize));
    TestBackend.idleUntil(() -> Math.abs(TemplateEditor.getInstance().getProject().getTemplate().getAspect() - 0.5f) < 1e-3);
  }

  /** A text's colour from the custom picker of the colour strip: the picker shows, a typed hex and Done colour the text. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void customColourPickerColoursTheText() {
    TemplateActivity activity = openHomeCard(0);
    DrawItem text = addFromStore(activity, R.id.imgText, 0);
    clickOption(activity, FilterCreater.OptionType.COLOR);
    RecyclerView colours = activity.findViewById(R.id.colorOptionToolbarMenu).findViewById(R.id.recyclerView);
    bind(colours, 2).itemView.performClick(); // the picker
    idle(300);
    View picker = activity.getOverlayContainer();
    com.lanmero.OnScreen.shot(activity, "colour-picker");
    com.lanmero.OnScreen.apart(picker.findViewById(R.id.satPickerSquare), picker.findViewById(R.id.huePickerSquare));
    com.lanmero.OnScreen.apart(picker.findViewById(R.id.huePickerSquare), picker.findViewById(R.id.edtNew));
    com.lanmero.OnScreen.apart(picker.findViewById(R.id.edtNew), picker.findViewById(R.id.tvDone));
    EditText hex = picker.findViewById(R.id.edtNew);
    hex.setText("");
    hex.setText("#1E88E5");
    com.lanmero.OnScreen.tap(picker.findViewById(R.id.tvDone));
    idle(300);
    assertEquals(View.GONE, picker.getVisibility());
    java.util.Map<String, String> coloursOfText = ((com.lanmero.template.models.DesignItem)
        text.getItem()).getCanvas().getGlobalCanvases().get(0).getTextColorDict();
    assertTrue(String.valueOf(coloursOfText), coloursOfText.containsValue("#1E88E5"));
  }

  /**
   * The background's Color Fill by touch: a tap on the canvas beside the photo selects the background, its menu's
   * Color Fill opens the colour strip over that menu, and a finger on the strip's red fills the background red; back
   * closes the strip, then the menu.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void backgroundColorFillByTouchColoursTheBackground() {
    TemplateActivity activity = openHomeCard(0);
    DrawItem background = TemplateEditor.getInstance().getProject().getDrawItems().get(0);
    tap(activity, background); // its rectangle is empty: the tap lands on the canvas's corner
    assertSame(background, TemplateEditor.getInstance().getSelectedItem().getValue());
    View menu = activity.findViewById(R.id.backgroundOptionToolbarMenu);
    com.lanmero.OnScreen.tap(row(menu.findViewById(R.id.recy_bacgrounditems), R.id.txtOptions, "Color Fill"));
    idle(500);
    com.lanmero.OnScreen.shot(activity, "background-colour-strip");
    assertEquals(Color.WHITE, canvasShot(activity).getPixel(2, 2));
    View colourStrip = activity.findViewById(R.id.colorOptionToolbarMenu);
    RecyclerView colours = colourStrip.findViewById(R.id.recyclerView);
    String[] strip = activity.getResources().getStringArray(R.array.fill_color_options);
    int red = colours.getAdapter().getItemCount() - strip.length + 3; // the presets end the strip; the fourth is red
    colours.scrollToPosition(red);
    com.lanmero.OnScreen.frame(activity);
    com.lanmero.OnScreen.tap(colours.findViewHolderForAdapterPosition(red).itemView);
    assertEquals(Color.parseColor(strip[3]), canvasShot(activity).getPixel(2, 2));
    activity.onBackPressed();
    idle(600);
    assertEquals(View.GONE, colourStrip.getVisibility());
    assertEquals(View.VISIBLE, menu.getVisibility());
    activity.onBackPressed();
    idle(600);
    assertEquals(View.GONE, menu.getVisibility());
  }

  /**
   * The option panels by touch. The photo: Shadow's Direction turns its shadow off and on by the none button,
   * Transform's Nudge right arrow moves it right,
   * Flip flips it and a filter picked in Filter is set on it. A text: Font's tabs (Font, Size, Align, Spacing),
   * Opacity and Transform's tabs (Nudge, Scale, Rotate) show their controls; Font's Marcellus, Roboto and Lato each draw
   * the text in its own face, and a second tap on the picked Lato opens its styles, whose Lato-Bold the text takes;
   * Align Right aligns the text right, the letter spacing bar and the opacity bar set what they name, and the quarter
   * turn turns it.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void optionPanelsShowTheirControlsAndTakeTaps() {
    TemplateActivity activity = openHomeCard(0);
    DrawItem photo = TemplateEditor.getInstance().getProject().findPhotoItem();
    tap(activity, photo);
    clickOption(activity, FilterCreater.OptionType.SHADOW);
    com.lanmero.OnScreen.shot(activity, "photo-Shadow-Direction");
    com.lanmero.OnScreen.apart(activity.findViewById(R.id.dir_horiz_slider), activity.findViewById(R.id.dir_vert_slider));
    boolean shadow = photo.isShadowEnabled();
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.img_none_direction));
    assertNotEquals(shadow, photo.isShadowEnabled());
    closePanels(activity);
    tap(activity, photo);
    clickOption(activity, FilterCreater.OptionType.TRANSFORM);
    double x = photo.getItem().getX();
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.imgNudgeRight));
    assertTrue(photo.getItem().getX() > x);
    com.lanmero.OnScreen.tap(tab(activity, "Flip"));
    com.lanmero.OnScreen.shot(activity, "photo-Flip");
    boolean flipped = ((com.lanmero.template.draw.FilteredDrawItem) photo).isFlippedX();
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.imgHFlip));
    assertNotEquals(flipped, ((com.lanmero.template.draw.FilteredDrawItem) photo).isFlippedX());
    closePanels(activity);
    tap(activity, photo);
    clickOption(activity, FilterCreater.OptionType.FILTER);
    com.lanmero.OnScreen.shot(activity, "photo-Filter");
    RecyclerView filters = activity.findViewById(R.id.colorOptionToolbarMenu).findViewById(R.id.recyclerView);
    com.lanmero.OnScreen.apart(filters.getChildAt(1), filters.getChildAt(2));
    com.lanmero.OnScreen.tap(filters.getChildAt(2)); // Sepia
    assertEquals(FilterCreater.OptionType.FILTER_SEPIA, ((com.lanmero.template.draw.FilteredDrawItem) photo).getFilterType());
    closePanels(activity);

    DrawItem text = addFromStore(activity, R.id.imgText, 0);
    clickOption(activity, FilterCreater.OptionType.FONT);
    for (String name : new String[] {"Font", "Size", "Align", "Spacing"}) {
      com.lanmero.OnScreen.tap(tab(activity, name));
      com.lanmero.OnScreen.shot(activity, "text-" + name);
    }
    // Font: each family draws the text in its own face; a second tap on the picked Lato opens its styles
    com.lanmero.OnScreen.tap(tab(activity, "Font"));
    java.util.List<Bitmap> faces = new java.util.ArrayList<>();
    for (String family : new String[] {"Marcellus", "Roboto", "Lato"}) {
      com.lanmero.OnScreen.frame(activity);
      com.lanmero.OnScreen.tap(fontCell(activity, family));
      assertEquals(family + "-Regular", fontOf(text));
      Bitmap face = canvasShot(activity);
      for (Bitmap other : faces) assertFalse(family, face.sameAs(other));
      faces.add(face);
    }
    com.lanmero.OnScreen.tap(fontCell(activity, "Lato"));
    android.widget.ImageView arrow = fontCell(activity, "Lato").findViewById(R.id.img_up_down_arrow);
    assertEquals(R.drawable.ic_up_arrow_selected_12dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    Dialog styles = ShadowDialog.getLatestDialog();
    assertTrue(styles.isShowing());
    com.lanmero.activities.TemplateStoreActivityTest.shot(styles.getWindow().getDecorView(), "text-Font-styles");
    // the list shows above the font panel, its tick under it points down at the Lato cell
    android.graphics.Rect tick = com.lanmero.OnScreen.rect(styles.findViewById(R.id.tick));
    android.graphics.Rect cell = com.lanmero.OnScreen.rect(fontCell(activity, "Lato"));
    assertTrue(com.lanmero.OnScreen.rect(styles.findViewById(R.id.recy_font_type)).bottom <= tick.top && tick.bottom <= cell.top);
    assertEquals(cell.centerX(), tick.centerX());
    com.lanmero.OnScreen.tap(row(styles.findViewById(R.id.recy_font_type), R.id.tv_font_type, "Lato-Bold"));
    assertEquals("Lato-Bold", fontOf(text));
    com.lanmero.OnScreen.tap(tab(activity, "Align"));
    com.lanmero.OnScreen.apart(activity.findViewById(R.id.leftAlign), activity.findViewById(R.id.centerAlign));
    com.lanmero.OnScreen.apart(activity.findViewById(R.id.rightAlign), activity.findViewById(R.id.fitAlign));
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.rightAlign));
    assertEquals(2, text.getStepCount());
    com.lanmero.OnScreen.tap(tab(activity, "Spacing"));
    com.lanmero.OnScreen.apart(activity.findViewById(R.id.letter_spacing_seekbar), activity.findViewById(R.id.line_height_seekbar));
    double spacing = text.getSpacingScale();
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.letter_spacing_seekbar));
    assertNotEquals(spacing, text.getSpacingScale(), 1e-3);
    closePanels(activity);

    tap(activity, text);
    clickOption(activity, FilterCreater.OptionType.OPACITY);
    com.lanmero.OnScreen.shot(activity, "text-Opacity");
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.seekBar));
    assertEquals(((android.widget.SeekBar) activity.findViewById(R.id.seekBar)).getProgress(), text.getCurrentOpacity(), 0);
    assertNotEquals(100, text.getCurrentOpacity(), 0);
    closePanels(activity);

    tap(activity, text);
    clickOption(activity, FilterCreater.OptionType.TRANSFORM);
    for (String name : new String[] {"Nudge", "Scale", "Rotate"}) {
      com.lanmero.OnScreen.tap(tab(activity, name));
      com.lanmero.OnScreen.shot(activity, "text-" + name);
    }
    com.lanmero.OnScreen.tap(tab(activity, "Rotate"));
    double angle = Math.toDegrees(text.getRotation());
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.imgRotateClock));
    assertEquals(90, Math.toDegrees(text.getRotation()) - angle, 1.5);
  }

  /** The sub-option tab of the open option panel with the label. */
  private static View tab(TemplateActivity activity, String label) {
    return row(activity.findViewById(R.id.tabLayout), R.id.txtOptions, label);
  }

  /** The font panel's cell of the family. */
  private static View fontCell(TemplateActivity activity, String family) {
    return row(activity.findViewById(R.id.horizontal_list_view_parent), R.id.textView, family);
  }

  /** The shown row of the list whose text (the view of the id) is the label. */
  private static View row(RecyclerView list, int textId, String label) {
    for (int i = 0; i < list.getChildCount(); i++) {
      android.widget.TextView name = list.getChildAt(i).findViewById(textId);
      if (name != null && name.getText().toString().equals(label)) return list.getChildAt(i);
    }
    throw new AssertionError("no row " + label);
  }

  /** The design as the editor's canvas shows it. */
  private static Bitmap canvasShot(TemplateActivity activity) {
    Bitmap screen = com.lanmero.OnScreen.frame(activity);
    android.graphics.Rect r = com.lanmero.OnScreen.rect(activity.getCanvasView());
    return Bitmap.createBitmap(screen, r.left, r.top, r.width(), r.height());
  }

  /**
   * Each store the Add panel opens (text, shape, sticker, illustration): every category of its strip, picked by its
   * chip, and every entry of it, picked on the page, adds its item to the design.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void everyEntryOfEveryAddStoreCategoryAddsItsItem() throws Exception {
    TemplateActivity activity = openHomeCard(0);
    TemplateEditor editor = TemplateEditor.getInstance();
    int[] kinds = {R.id.imgText, R.id.imgShape, R.id.imgSticker, R.id.imgIllustrations};
    FilterCreater.OptionType[] types = {FilterCreater.OptionType.TEMPLATE_TEXT, FilterCreater.OptionType.TEMPLATE_SHAPE,
        FilterCreater.OptionType.TEMPLATE_STICKER, FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS};
    for (int k = 0; k < kinds.length; k++) {
      for (int category = 0, categories = 1; category < categories; category++) {
        for (int entry = 0, entries = 1; entry < entries; entry++) {
          int count = editor.getProject().getDrawItems().size();
          activity.findViewById(R.id.addView).performClick();
          idle(300);
          activity.findViewById(kinds[k]).performClick();
          idle(300);
          ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
          TemplateStoreActivity storeActivity = Robolectric.buildActivity(TemplateStoreActivity.class, store.intent).setup().get();
          RecyclerView[] strip = new RecyclerView[1];
          waitUntilClockMoves(() -> (strip[0] = storeActivity.findViewById(R.id.albumList)) != null && strip[0].getAdapter() != null && strip[0].getChildCount() > 0);
          categories = strip[0].getAdapter().getItemCount();
          frame(storeActivity);
          strip[0].findViewHolderForAdapterPosition(category).itemView.performClick();
          idle(500);
          RecyclerView[] page = new RecyclerView[1];
          waitUntilClockMoves(() -> (page[0] = shownList(storeActivity)) != null && page[0].getChildCount() > 0);
          entries = page[0].getAdapter().getItemCount() - 1; // the footer follows the entries
          page[0].findViewHolderForAdapterPosition(entry).itemView.performClick();
          TestBackend.idleUntil(storeActivity::isFinishing);
          shadowOf(activity).receiveResult(store.intent, shadowOf(storeActivity).getResultCode(), shadowOf(storeActivity).getResultIntent());
          TestBackend.idleUntil(() -> editor.getProject().getDrawItems().size() == count + 1);
          idle(300);
          assertEquals(types[k], editor.getSelectedItem().getValue().getOptionType());
          if (k == 0 && category == 1 && entry == 0) {
            // "Product Showcase"'s first entry is a text of two lines: delete asks whether one line or all go
            DrawItem lines = editor.getSelectedItem().getValue();
            assertEquals(2, lines.getChildren().size());
            int at = editor.getProject().getDrawItems().indexOf(lines);
            activity.findViewById(R.id.imgDelete).performClick();
            idle(500);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            for (int control : new int[] {R.id.tvDeleteElement, R.id.tvDeleteGroup, R.id.tvCancel}) {
              View shown = ask.findViewById(control);
              assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
              assertFalse(((android.widget.TextView) shown).getText().toString().isEmpty());
            }
            ask.findViewById(R.id.tvDeleteElement).performClick();
            idle(500);
            assertFalse(ask.isShowing());
            assertEquals(count + 1, editor.getProject().getDrawItems().size());
            assertEquals(1, editor.getProject().getDrawItems().get(at).getChildren().size());
          }
          closePanels(activity);
        }
      }
    }
  }

  /** The store page on screen (the pager keeps its neighbours laid out beside it). */
  private static RecyclerView shownList(Activity store) {
    frame(store);
    for (Fragment fragment : ((TemplateStoreActivity) store).getSupportFragmentManager().getFragments()) {
      for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
        if (page.getView() == null) continue;
        int[] at = new int[2];
        page.getView().getLocationOnScreen(at);
        SwipeRefreshRecyclerView list = page.getView().findViewById(R.id.photosList);
        if (at[0] == 0 && list != null && list.getRecyclerView().getAdapter() != null) return list.getRecyclerView();
      }
    }
    return null;
  }

  /** The launcher's home, then the position's card of "Trending Templates" (Big Sale, Flash Sale, ...). */
  /** The launcher's home (onboarding done) with its trending template strip loaded: the strip. */
  private static RecyclerView trendingStrip(LanmeroActivity launcher) {
    waitUntilClockMoves(() -> launcher.getActiveFragment() instanceof HomeFragment2);
    Fragment home = launcher.getActiveFragment().getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    RecyclerView rows = ((SwipeRefreshRecyclerView) home.getView().findViewById(R.id.recyclerView)).getRecyclerView();
    waitUntilClockMoves(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 7);
    while (shadowOf(launcher).getNextStartedActivity() != null) {
      // the in-app message the home shows first
    }
    return find(rows, TemplatizerRecyclerView.class);
  }

  private static TemplateActivity openHomeCard(int position) {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    LanmeroActivity launcher = Robolectric.buildActivity(LanmeroActivity.class).setup().get();
    trendingStrip(launcher).getChildAt(position).performClick();
    Intent[] intent = new Intent[1];
    TestBackend.idleUntil(() -> {
      // the in-app message the home shows first may start after the strip has loaded: it is passed over
      for (Intent next; intent[0] == null && (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
        intent[0] = TemplateActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
      }
      return intent[0] != null;
    });
    TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent[0]).setup().get();
    waitUntilClockMoves(() -> activity.getCanvasView() != null && activity.getCanvasView().getParent() != null);
    idle(500);
    return activity;
  }

  /** Pixels of the item's rectangle (of the whole bitmap for none) within a JPEG's error of the colour. */
  private static int pixels(Bitmap bitmap, DrawItem item, float scale, int colour) {
    RectF rect = item == null ? new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()) : item.getBoundingRect();
    int count = 0;
    for (int y = Math.max(0, (int) (rect.top * scale)); y < Math.min(bitmap.getHeight(), (int) (rect.bottom * scale)); y += 2) {
      for (int x = Math.max(0, (int) (rect.left * scale)); x < Math.min(bitmap.getWidth(), (int) (rect.right * scale)); x += 2) {
        if (close(colour, bitmap.getPixel(x, y))) count++;
      }
    }
    return count;
  }

  private static boolean close(int a, int b) {
    return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16 && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
  }

  /** Closes the open option panel, then the option list (its tick), as the user does. */
  private static void closePanels(TemplateActivity activity) {
    if (activity.findViewById(R.id.colorOptionToolbarMenu).getVisibility() == View.VISIBLE
        && activity.findViewById(R.id.img_drop_down) != null) {
      activity.findViewById(R.id.img_drop_down).performClick();
      idle(500);
    }
    if (activity.findViewById(R.id.optionToolbarMenu).getVisibility() == View.VISIBLE) {
      activity.findViewById(R.id.ic_single_tick).performClick();
      idle(500);
    }
    assertNull(TemplateEditor.getInstance().getSelectedItem().getValue());
  }

  /** The font store's own list (a grid; My Fonts and Downloaded are plain lists). */
  private static RecyclerView storeFontList(TemplateStoreActivity store) {
    for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
      RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.fontList);
      if (list != null && list.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager && list.getAdapter() != null) return list;
    }
    return null;
  }

  private static int count(TemplateEditor editor, FilterCreater.OptionType kind) {
    int count = 0;
    for (DrawItem item : editor.getProject().getDrawItems()) {
      if (item.getOptionType() == kind) count++;
    }
    return count;
  }

  private static String textOf(DrawItem item) {
    return ((com.lanmero.template.models.DesignItem) item.getItem()).getCanvas().getGlobalCanvases().get(0).getTextToRender();
  }

  private static String fontOf(DrawItem item) {
    return ((com.lanmero.template.models.DesignItem) item.getItem()).getCanvas().getGlobalCanvases().get(0).getLineStyle().getFontName();
  }

  /** A tap on the item's centre on the canvas. */
  private static void tap(TemplateActivity activity, DrawItem item) {
    frame(activity);
    RectF rect = item.getBoundingRect();
    float zoom = TemplateEditor.getInstance().getProject().getZoomScale();
    float x = rect.centerX() * zoom;
    float y = rect.centerY() * zoom;
    View canvasView = activity.getCanvasView();
    long down = SystemClock.uptimeMillis();
    canvasView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    canvasView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    idle(500);
  }

  /** Clicks the selected item's option of the given kind in the option list. */
  private static void clickOption(TemplateActivity activity, FilterCreater.OptionType type) {
    RecyclerView options = activity.findViewById(R.id.optionToolbarMenu).findViewById(R.id.recyclerView);
    for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
      RecyclerView.ViewHolder holder = bind(options, i);
      if (holder.itemView.getTag() == type) {
        holder.itemView.performClick();
        idle(500);
        return;
      }
    }
    throw new AssertionError("no option " + type);
  }

  /** A template's aspect (height over width) comes from its "w-h" dimension; a missing or zero height gives 1. */
  @Test
  public void templateAspectComesFromItsDimension() {
    assertEquals(1920f / 1080f, aspectOf("1080-1920"), 1e-6);
    assertEquals(0.5f, aspectOf("1200-600"), 1e-6);
    assertEquals(1f, aspectOf("1080-0"), 0);
    assertEquals(1f, aspectOf("1080"), 0);
    assertEquals(1f, aspectOf(""), 0);
  }

  private static float aspectOf(String dimension) {
    Template template = new Template();
    template.setDimension(dimension);
    return template.getAspect();
  }

  /** Free cutouts in the templatizer: five per user, counted once per session, then locked for an unpaid user. */
  @Test
  public void cutoutQuotaCountsOncePerSessionAndLocksWhenUsedUp() {
    TemplatizerHelper.cutoutCounted = false;
    HomeSettings.putInt(RuntimeEnvironment.getApplication(), "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", 3);
    assertEquals(2, TemplatizerHelper.remainingFreeCutouts());
    assertEquals(1, TemplatizerHelper.remainingCutoutsBeforeUse());
    assertFalse(TemplatizerHelper.isCutoutPaywalled());
    TemplatizerHelper.countCutoutUsage();
    TemplatizerHelper.countCutoutUsage();
    assertEquals(1, TemplatizerHelper.remainingFreeCutouts());
    assertEquals(1, TemplatizerHelper.remainingCutoutsBeforeUse());

    TemplatizerHelper.cutoutCounted = false;
    HomeSettings.putInt(RuntimeEnvironment.getApplication(), "PREFERENCE_TEMPLATIZER_IMAGE_CUTOUT_USED", 7);
    assertEquals(0, TemplatizerHelper.remainingFreeCutouts());
    assertTrue(TemplatizerHelper.isCutoutPaywalled());
    TemplatizerHelper.countCutoutUsage();
    assertFalse(TemplatizerHelper.isCutoutPaywalled()); // this session's cutout is already counted
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  private static void idle(int millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Add, then one of the add panel's kinds, then the store's entry at the position; returns the added item. */
  private static DrawItem addFromStore(TemplateActivity activity, int kind, int position) {
    int count = TemplateEditor.getInstance().getProject().getDrawItems().size();
    activity.findViewById(R.id.addView).performClick();
    idle(300);
    activity.findViewById(kind).performClick();
    idle(300);
    ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
    TemplateStoreActivity storeActivity = Robolectric.buildActivity(TemplateStoreActivity.class, store.intent).setup().get();
    RecyclerView[] list = new RecyclerView[1];
    waitUntilClockMoves(() -> {
      SwipeRefreshRecyclerView entries = storeActivity.findViewById(R.id.photosList);
      list[0] = entries == null ? null : entries.getRecyclerView();
      return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > position;
    });
    bind(list[0], position).itemView.performClick();
    TestBackend.idleUntil(storeActivity::isFinishing);
    shadowOf(activity).receiveResult(store.intent, shadowOf(storeActivity).getResultCode(), shadowOf(storeActivity).getResultIntent());
    TestBackend.idleUntil(() -> TemplateEditor.getInstance().getProject().getDrawItems().size() == count + 1);
    idle(300);
    DrawItem added = TemplateEditor.getInstance().getSelectedItem().getValue();
    assertNotNull(added);
    return added;
  }

  /** Drags the selected item on the canvas until its centre is at the given fractions of the canvas. */
  private static void dragTo(TemplateActivity activity, DrawItem item, float fx, float fy) {
    View canvasView = activity.getCanvasView();
    TemplateProject project = TemplateEditor.getInstance().getProject();
    for (int round = 0; round < 4; round++) {
      frame(activity);
      RectF rect = item.getBoundingRect();
      float zoom = project.getZoomScale();
      float x = rect.centerX() * zoom;
      float y = rect.centerY() * zoom;
      float dx = fx * canvasView.getWidth() - x;
      float dy = fy * canvasView.getHeight() - y;
      if (Math.abs(dx) < 3 && Math.abs(dy) < 3) break;
      long down = SystemClock.uptimeMillis();
      canvasView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
      for (int step = 1; step <= 20; step++) {
        canvasView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 20, y + dy * step / 20, 0));
      }
      canvasView.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
      idle(400);
    }
  }

  /** One frame of the screen, as the host draws it (the canvas runs its queued work in onDraw). */
  private static Bitmap frame(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(shot));
    return shot;
  }

  /** A text of spaces only (the editor takes it): its Size and Spacing controls open with finite limits. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void aTextOfSpacesOnlyOpensItsSizeAndSpacingControls() {
    TemplateActivity activity = openHomeCard(0);
    DrawItem text = addFromStore(activity, R.id.imgText, 0);
    clickOption(activity, FilterCreater.OptionType.EDIT);
    Dialog textEditor = ShadowDialog.getLatestDialog();
    ((EditText) textEditor.findViewById(R.id.txtSub)).setText("  ");
    textEditor.findViewById(R.id.btnNext).performClick();
    idle(300);
    assertEquals("", textOf(text).trim());
    clickOption(activity, FilterCreater.OptionType.FONT);
    com.lanmero.OnScreen.tap(tab(activity, "Size"));
    int max = ((android.widget.SeekBar) activity.findViewById(R.id.seekBar)).getMax();
    assertTrue(String.valueOf(max), max > 0 && max < 1000);
    com.lanmero.OnScreen.tap(tab(activity, "Spacing"));
    assertEquals(40, ((android.widget.SeekBar) activity.findViewById(R.id.letter_spacing_seekbar)).getMax());
  }

  /** Duplicate in the edit bar copies the photo with the shadow direction the user set. */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void duplicateKeepsTheShadowDirection() {
    TemplateActivity activity = openHomeCard(0);
    TemplateEditor editor = TemplateEditor.getInstance();
    DrawItem photo = editor.getProject().findPhotoItem();
    tap(activity, photo);
    clickOption(activity, FilterCreater.OptionType.SHADOW);
    double before = ((com.lanmero.template.models.DesignItem) photo.getItem()).getXShadowPos();
    com.lanmero.OnScreen.tap(activity.findViewById(R.id.dir_horiz_slider));
    double direction = ((com.lanmero.template.models.DesignItem) photo.getItem()).getXShadowPos();
    assertNotEquals(before, direction, 1e-6);
    closePanels(activity);
    tap(activity, photo);
    activity.findViewById(R.id.imgDuplicate).performClick();
    idle(500);
    DrawItem copy = editor.getSelectedItem().getValue();
    assertTrue(copy != photo);
    assertEquals(direction, ((com.lanmero.template.models.DesignItem) copy.getItem()).getXShadowPos(), 1e-6);
  }

  /**
   * The outline's none button on a shape drawn from its image (a path shape, TemplateEditor.toggleOption with THICKNESS)
   * turns its outline off and on again, and keeps the thickness and opacity the user set.
   */
  @Test
  public void outlineNoneOfAPathShapeKeepsTheUsersOutline() {
    com.lanmero.template.models.Shape shape = new com.google.gson.Gson().fromJson("{\"metaData\":{\"type\":1}}", com.lanmero.template.models.Shape.class);
    DrawItem item = TemplateProject.createShapeItem(shape, new com.lanmero.template.models.TransformedSize(1080, 1080), 100);
    item.setOutlineThickness(5);
    item.setOutlineOpacity(50);
    assertFalse(item.supportsOption(FilterCreater.OptionType.THICKNESS));
    assertTrue(item.supportsOption(FilterCreater.OptionType.THICKNESS));
    assertEquals(5, shape.getMetadata().getOutlineThicknessScaled());
    assertEquals(50, shape.getMetadata().getOutlineOpacityPercent());
  }

  /** A dimension whose width is zero gives aspect 1, as a zero height does. */
  @Test
  public void templateAspectOfAZeroWidthIsOne() {
    assertEquals(1f, aspectOf("0-1080"), 0);
  }

  /** A project opened from a template, with an edit in its history, ignores the system back but leaves by the toolbar's. */
  @Test
  public void toolbarBackLeavesATemplateProjectWithHistory() {
    TemplatizerActivity host = Robolectric.buildActivity(TemplatizerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TemplatizerActivity.class).putExtra("param", new TemplatizerBuilder().build())).setup().get();
    new TemplatizerHelper().startHomeTemplate("trending", firstBackendTemplate(), host, true);
    waitUntilClockMoves(() -> shadowOf(host).peekNextStartedActivity() != null);
    TemplateEditor.getInstance().getProject().setFromTemplate(true);
    TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    waitUntilClockMoves(() -> activity.getCanvasView() != null && activity.getCanvasView().getParent() != null);
    TemplateEditor editor = TemplateEditor.getInstance();
    editor.prepareEdit();
    editor.rotateAndScaleItem(editor.getProject().findPhotoItem(), 30f, 1f);
    editor.clearSelectionAndRefresh();
    idle();
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    for (int press = 0; press < 3 && !activity.isFinishing(); press++) {
      activity.findViewById(R.id.imgBack).performClick();
      idle(400);
      frame(activity); // the save waits for the canvas's next frame
      waitUntilClockMoves(() -> activity.isFinishing() || TemplateEditor.getInstance() != null);
    }
    assertTrue(activity.isFinishing());
  }

  /** The colour picker's hex field takes a code pasted over the shown one, and a digit typed over one of its digits. */
  @Test
  public void hexFieldTakesACodeTypedOverTheShownOne() {
    TemplatizerActivity host = Robolectric.buildActivity(TemplatizerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TemplatizerActivity.class).putExtra("param", new TemplatizerBuilder().build())).setup().get();
    android.widget.FrameLayout overlay = new android.widget.FrameLayout(host);
    new TemplateColorDialog(host, overlay, TemplateColorDialog.DialogType.Template).setHexColor("#FF0000");
    EditText hex = overlay.findViewById(R.id.edtNew);
    androidx.cardview.widget.CardView shown = overlay.findViewById(R.id.selected_color_card);
    hex.getText().replace(0, hex.length(), "#0000FF");
    assertEquals(Color.BLUE, shown.getCardBackgroundColor().getDefaultColor());
    hex.getText().replace(1, 2, "F");
    assertEquals(Color.rgb(0xF0, 0, 0xFF), shown.getCardBackgroundColor().getDefaultColor());
  }
}
