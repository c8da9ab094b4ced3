package com.lanmero.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.core.HomeSettings;

import com.lanmero.OnScreen;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.application.LanmeroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The photo editor as the launcher opens it: opening, undo/redo, save and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanmeroFragmentTest {

  static {
    TestBackend.start();
  }

  private ActivityController<LanmeroActivity> controller;
  private LanmeroActivity activity;

  @Before
  public void setUp() {
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
    // a returning user: the launcher shows home, not the onboarding pages
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    controller = Robolectric.buildActivity(LanmeroActivity.class).create();
    activity = controller.get();
  }

  static void await(BooleanSupplier done) {
    long end = System.nanoTime() + 20_000_000_000L;
    while (!done.getAsBoolean() && System.nanoTime() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.yield();
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  static Bitmap picture(int w, int h, int color) {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  private int undoIndex() {
    return HomeSettings.getInt(activity, "bundle_current_index_for_undo_states", -1);
  }

  private LanmeroFragment openOn(Bitmap bitmap) {
    activity.openEditorWithBitmap(bitmap, -1);
    controller.start().postCreate(null).resume().visible();
    shadowOf(Looper.getMainLooper()).idle();
    LanmeroFragment fragment = (LanmeroFragment) activity.getActiveFragment();
    await(() -> undoIndex() == 0);
    return fragment;
  }

  /** Idles the looper and draws the screen once, as a frame on the device would. */
  static void drawFrame(android.app.Activity activity) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    View decor = activity.getWindow().getDecorView();
    decor.draw(new android.graphics.Canvas(
        Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void opensTheEditorOnABitmapAFileOrAUri() throws Exception {
    Bitmap red = picture(40, 20, Color.RED);
    LanmeroFragment fragment = openOn(red);
    assertSame(red, LanmeroApplication.getInstance().getCurrentBitmap());
    assertEquals(40, fragment.getGpuImageView().getImageWidth());
    // the opened picture is the first undo state; there is nothing to undo or redo yet
    assertFalse(fragment.canUndo());
    assertFalse(fragment.canRedo());

    // a PNG written to the cache dir opens through its path; the picture is decoded from the file
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    File png = new File(activity.getCacheDir(), "in.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      picture(30, 50, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    activity.openEditorWithPath(png.getPath(), -1);
    shadowOf(Looper.getMainLooper()).idle();
    LanmeroFragment second = (LanmeroFragment) activity.getActiveFragment();
    assertNotSame(fragment, second);
    await(() -> LanmeroApplication.getInstance().getCurrentBitmap() != null
        && LanmeroApplication.getInstance().getCurrentBitmap().getWidth() == 30);
    assertEquals(Color.BLUE, LanmeroApplication.getInstance().getCurrentBitmap().getPixel(3, 3));
    assertEquals(50, second.getGpuImageView().getImageHeight());
  }

  /** Crop in the home bar opens the transform tool; a quarter turn is applied with Next. */
  private void applyQuarterTurn(LanmeroFragment fragment) {
    OnScreen.frame(activity);
    OnScreen.tap(activity.findViewById(R.id.btnCrop));
    // the transform tool can take longer than one frame to show its turn button
    await(() -> activity.findViewById(R.id.rotate_clock) != null);
    drawFrame(activity);
    activity.findViewById(R.id.rotate_clock).performClick();
    drawFrame(activity);
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnNext));
    await(() -> !fragment.isProcessing && fragment.getEditorView() == null);
  }

  @Test
  public void undoReturnsThePreviousPictureAndRedoReappliesTheEdit() {
    LanmeroFragment fragment = openOn(picture(40, 20, Color.RED));
    applyQuarterTurn(fragment);
    Bitmap turned = LanmeroApplication.getInstance().getCurrentBitmap();
    assertEquals(20, turned.getWidth());
    assertEquals(1, undoIndex());
    assertTrue(fragment.canUndo());
    assertFalse(fragment.canRedo());

    View undo = fragment.getView().findViewById(R.id.btnUndo);
    View redo = fragment.getView().findViewById(R.id.btnRedo);
    OnScreen.frame(activity);
    OnScreen.apart(fragment.getGpuImageView(), undo);
    OnScreen.apart(undo, redo);
    OnScreen.tap(undo);
    await(() -> undoIndex() == 0);
    assertEquals(40, LanmeroApplication.getInstance().getCurrentBitmap().getWidth());
    assertEquals(40, fragment.getGpuImageView().getImageWidth());
    assertTrue(fragment.canRedo());
    // nothing before the first state: undo again keeps the picture
    assertFalse(fragment.canUndo());

    OnScreen.tap(redo);
    await(() -> undoIndex() == 1);
    assertEquals(20, LanmeroApplication.getInstance().getCurrentBitmap().getWidth());
    assertEquals(40, LanmeroApplication.getInstance().getCurrentBitmap().getHeight());

    // a new edit after an undo drops the redo state
    OnScreen.tap(undo);
    await(() -> undoIndex() == 0);
    applyQuarterTurn(fragment);
    assertEquals(1, undoIndex());
    assertFalse(fragment.canRedo());
  }

  /** A tool's apply whose capture of the view gives no picture: the tool closes and the picture stays the one shown. */
  @Test
  public void failedCaptureKeepsThePicture() {
    Bitmap red = picture(40, 20, Color.RED);
    LanmeroFragment fragment = openOn(red);
    fragment.isProcessing = true;
    // the worker's capture failed: its snapshot stays null
    new CaptureUiUpdate(new CaptureTask(new CaptureStartCallback(fragment))).run();
    assertSame(red, LanmeroApplication.getInstance().getCurrentBitmap());
    assertEquals(40, fragment.getGpuImageView().getImageWidth());
    assertFalse(fragment.isProcessing);
  }

  /** Save in the editor's bar opens the save sheet. */
  private android.app.Dialog openSaveSheet() {
    OnScreen.frame(activity);
    OnScreen.tap(activity.findViewById(R.id.btnSave));
    return org.robolectric.shadows.ShadowDialog.getLatestDialog();
  }

  /** The sheet's PNG and Save, then JPG and Save, write the picture to Pictures once the storage permission is given. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void saveSheetWritesThePictureInTheFormatPicked() throws Exception {
    openOn(picture(40, 20, Color.GREEN));
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero");
    // without the permission the request is asked for and nothing is written
    OnScreen.tap(openSaveSheet().findViewById(R.id.action_save));
    assertFalse(dir.exists() && dir.list().length > 0);

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    android.app.Dialog sheet = openSaveSheet();
    com.lanmero.activities.TemplateStoreActivityTest.shot(sheet.getWindow().getDecorView(), "save-sheet");
    OnScreen.apart(sheet.findViewById(R.id.action_save), sheet.findViewById(R.id.action_share));
    OnScreen.tap(sheet.findViewById(R.id.btnRadioPNG));
    OnScreen.tap(sheet.findViewById(R.id.radioButtonHigh));
    OnScreen.tap(sheet.findViewById(R.id.action_save));
    assertFalse(sheet.isShowing());
    File[] png = dir.listFiles((d, n) -> n.endsWith(".png"));
    assertEquals(1, png.length);
    Bitmap saved = android.graphics.BitmapFactory.decodeFile(png[0].getPath());
    assertEquals(40, saved.getWidth());
    assertEquals(Color.GREEN, saved.getPixel(5, 5));

    sheet = openSaveSheet();
    OnScreen.tap(sheet.findViewById(R.id.btnRadioJPG));
    OnScreen.tap(sheet.findViewById(R.id.action_save));
    assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".jpg")).length);
  }

  /** The editor's Plus bar, shown to an unpaid user below the tools, names itself and opens the pro page. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void plusBarOpensTheProPage() {
    openOn(picture(40, 20, Color.GREEN));
    OnScreen.shot(activity, "editor-plus-bar");
    View bar = activity.getAdContainer().getChildAt(0);
    OnScreen.apart(bar, activity.findViewById(R.id.toolbar));
    assertEquals("Get Lanmero Plus", ((android.widget.TextView) bar.findViewById(R.id.text)).getText().toString());
    OnScreen.tap(bar);
    assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("bundle_key_deeplink", 0));
  }

  /** The sheet's Share sends the edited picture, inserted into MediaStore, to the chooser. */
  @Test
  public void shareSheetSendsThePictureToTheChooser() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    openOn(picture(40, 20, Color.GREEN));
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // screens the launcher opened on its own (in-app messages)
    }
    OnScreen.tap(openSaveSheet().findViewById(R.id.action_share));
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("media", uri.getAuthority());
  }

  /** With PNG picked in the sheet, Share stores the picture in MediaStore as a PNG and sends that. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void shareSheetSendsThePictureInTheFormatPicked() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    openOn(picture(40, 20, Color.GREEN));
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // screens the launcher opened on its own (in-app messages)
    }
    // what is written into the MediaStore rows
    java.util.Map<Uri, java.io.ByteArrayOutputStream> written = new java.util.HashMap<>();
    for (int id = 1; id <= 20; id++) {
      Uri row = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
      written.put(row, new java.io.ByteArrayOutputStream());
      shadowOf(activity.getContentResolver()).registerOutputStream(row, written.get(row));
    }
    android.app.Dialog sheet = openSaveSheet();
    OnScreen.tap(sheet.findViewById(R.id.btnRadioPNG));
    OnScreen.tap(sheet.findViewById(R.id.action_share));
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    byte[] png = written.get((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toByteArray();
    assertTrue(png.length > 8 && png[0] == (byte) 0x89 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    assertEquals(Color.GREEN, android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
  }

  /** The editor's Remove Object tool opens with its introduction: clip, title and Got it shown apart; Got it closes it. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void removeObjectIntroductionShowsAndGotItClosesIt() {
    tapToolOn(picture(40, 20, Color.GREEN), R.id.drawer_creative_remove_object);
    android.app.Dialog intro = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    com.lanmero.activities.TemplateStoreActivityTest.shot(intro.getWindow().getDecorView(), "remove-object-intro");
    OnScreen.apart(intro.findViewById(R.id.videoFrame), intro.findViewById(R.id.title));
    OnScreen.apart(intro.findViewById(R.id.title), intro.findViewById(R.id.try_for_free));
    OnScreen.apart(intro.findViewById(R.id.videoFrame), intro.findViewById(R.id.imgCancel));
    OnScreen.tap(intro.findViewById(R.id.try_for_free));
    assertFalse(intro.isShowing());
  }

  /** The editor opened on the picture, its tool of that id scrolled into view and tapped. */
  private void tapToolOn(Bitmap picture, int toolId) {
    TestBackend.mediaPlaysForADay();
    openOn(picture);
    OnScreen.frame(activity);
    View tool = taggedTool(activity.getWindow().getDecorView(), toolId);
    ((View) tool.getParent().getParent()).scrollTo(tool.getLeft(), 0);
    OnScreen.frame(activity);
    OnScreen.tap(tool);
  }

  /** The editor's tool button of that id. */
  private static View taggedTool(View v, int toolId) {
    if (v.getTag() instanceof app.tools.ToolRegistry.ToolItem && ((app.tools.ToolRegistry.ToolItem) v.getTag()).id == toolId) {
      return v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = taggedTool(((ViewGroup) v).getChildAt(i), toolId);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The editor's Templatizer tool removes the background over the picture shown whole, then opens the templatizer. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void templatizerToolShowsTheBackgroundRemovalThenOpensTheTemplatizer() {
    tapToolOn(picture(120, 80, Color.GREEN), R.id.drawer_creative_templatiser);
    androidx.fragment.app.DialogFragment removal =
        (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RemoveBGFragment");
    View screen = removal.getDialog().getWindow().getDecorView();
    assertEquals(screen.getWidth(), OnScreen.rect(screen.findViewById(R.id.gpuimage)).width());
    OnScreen.frame(activity); // the sweep runs its course; the dialog closes and drops its picture
    await(() -> shadowOf(activity).peekNextStartedActivity() != null
        && com.lanmero.activities.TemplatizerActivity.class.getName().equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));
  }

  /** The tool cell of the home Edit tab's tool row, scrolled into view as a finger would. */
  private View toolCard(int toolId) {
    androidx.recyclerview.widget.RecyclerView row = activity.findViewById(R.id.trendingToolsRecyclerView);
    java.util.List<app.tools.ToolRegistry.ToolItem> tools = app.tools.HomeToolRepository.getInstance().getTools();
    for (int i = 0; i < tools.size(); i++) {
      if (tools.get(i).id == toolId) {
        row.scrollToPosition(i);
        OnScreen.frame(activity);
        return row.findViewHolderForAdapterPosition(i).itemView;
      }
    }
    throw new AssertionError("no tool card " + toolId);
  }

  /** Home's Edit tab, a tool card, the gallery, the user's own photo: the editor shows it with the tool. */
  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void toolCardOpensTheEditorOnThePhotoPickedInTheGallery() throws Exception {
    TestBackend.mediaPlaysForADay();
    shadowOf(activity.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    File dir = activity.getExternalFilesDir("DCIM");
    app.gallery.GalleryFragmentTest.addPhotos(new Object[] {1L, new File(dir, "own.png").getPath(), 200L, "own.png", "10", "Camera"});
    Bitmap photo = picture(120, 80, Color.rgb(30, 120, 200));
    try (FileOutputStream out = new FileOutputStream(new File(dir, "own.png"))) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    controller.start().postCreate(null).resume().visible();
    app.gallery.GalleryFragmentTest.startupMessageShown(activity);
    OnScreen.frame(activity);
    OnScreen.tap(activity.findViewById(R.id.cardEdit));
    while (shadowOf(activity).getNextStartedActivityForResult() != null) {
      // screens the launcher opened on its own (in-app messages)
    }
    OnScreen.tap(toolCard(R.id.drawer_instant_filter));
    org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    com.lanmero.activities.GalleryActivity gallery =
        Robolectric.buildActivity(com.lanmero.activities.GalleryActivity.class, pick.intent).setup().get();
    androidx.recyclerview.widget.RecyclerView grid = gallery.findViewById(R.id.photosList);
    // the camera tile, then the photo
    await(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
    OnScreen.frame(gallery);
    OnScreen.tap(grid.findViewHolderForAdapterPosition(1).itemView);
    await(gallery::isFinishing);
    shadowOf(activity).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    await(() -> activity.getActiveFragment() instanceof LanmeroFragment
        && ((LanmeroFragment) activity.getActiveFragment()).getEditorView() instanceof com.lanmero.view.FilterView);
    LanmeroFragment fragment = (LanmeroFragment) activity.getActiveFragment();
    // the picture shows whole between the tool's bar and its menu, none covering another
    Bitmap screen = OnScreen.frame(activity);
    View picture = fragment.getGpuImageView();
    android.graphics.Rect shown = OnScreen.rect(picture);
    assertEquals(120f / 80f, shown.width() / (float) shown.height(), 0.02f);
    assertEquals(photo.getPixel(5, 5), screen.getPixel(shown.left + shown.width() / 20, shown.top + shown.height() / 20));
    OnScreen.apart(picture, activity.findViewById(R.id.toolbar_action));
    OnScreen.apart(picture, activity.findViewById(R.id.toolbar));
    // back on the tool's bar leaves the filter for the editor's home: its tools, compare, undo, redo
    OnScreen.tap(activity.findViewById(R.id.toolbar_action).findViewById(R.id.btnBack));
    await(() -> fragment.getEditorView() == null);
    OnScreen.frame(activity);
    View tools = activity.findViewById(R.id.toolbar);
    OnScreen.apart(picture, tools);
    for (int id : new int[] {R.id.btnCompare, R.id.btnUndo, R.id.btnRedo}) {
      OnScreen.apart(picture, fragment.getView().findViewById(id));
      OnScreen.apart(tools, fragment.getView().findViewById(id));
    }
    OnScreen.apart(fragment.getView().findViewById(R.id.btnCompare), fragment.getView().findViewById(R.id.btnUndo));
  }

  /** The templatizer's background removal closed before its picture has loaded: the late load does nothing more. */
  @Test
  public void backgroundRemovalClosedBeforeItsPictureLoadsDoesNothingMore() {
    TestBackend.mediaPlaysForADay();
    openOn(picture(120, 80, Color.GREEN));
    OnScreen.frame(activity);
    View tool = taggedTool(activity.getWindow().getDecorView(), R.id.drawer_creative_templatiser);
    ((View) tool.getParent().getParent()).scrollTo(tool.getLeft(), 0);
    OnScreen.frame(activity);
    tool.performClick();
    activity.getSupportFragmentManager().executePendingTransactions();
    androidx.fragment.app.DialogFragment removal =
        (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RemoveBGFragment");
    removal.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RemoveBGFragment") == null);
  }
}
