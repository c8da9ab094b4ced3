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
import app.core.ShareHelper;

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
    activity.findViewById(R.id.btnCrop).performClick();
    drawFrame(activity);
    activity.findViewById(R.id.rotate_clock).performClick();
    drawFrame(activity);
    activity.findViewById(R.id.btnNext).performClick();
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
    undo.performClick();
    await(() -> undoIndex() == 0);
    assertEquals(40, LanmeroApplication.getInstance().getCurrentBitmap().getWidth());
    assertEquals(40, fragment.getGpuImageView().getImageWidth());
    assertTrue(fragment.canRedo());
    // nothing before the first state: undo again keeps the picture
    assertFalse(fragment.canUndo());

    redo.performClick();
    await(() -> undoIndex() == 1);
    assertEquals(20, LanmeroApplication.getInstance().getCurrentBitmap().getWidth());
    assertEquals(40, LanmeroApplication.getInstance().getCurrentBitmap().getHeight());

    // a new edit after an undo drops the redo state
    undo.performClick();
    await(() -> undoIndex() == 0);
    applyQuarterTurn(fragment);
    assertEquals(1, undoIndex());
    assertFalse(fragment.canRedo());
  }

  @Test
  public void saveWritesThePictureToPicturesAfterTheStoragePermission() throws Exception {
    LanmeroFragment fragment = openOn(picture(40, 20, Color.GREEN));
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero");
    // without the permission the request is asked for and nothing is written
    fragment.requestSaveWithListener(true, 100);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dir.exists() && dir.list().length > 0);

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    fragment.requestSaveWithListener(true, 100);
    shadowOf(Looper.getMainLooper()).idle();
    File[] png = dir.listFiles((d, n) -> n.endsWith(".png"));
    assertEquals(1, png.length);
    Bitmap saved = android.graphics.BitmapFactory.decodeFile(png[0].getPath());
    assertEquals(40, saved.getWidth());
    assertEquals(Color.GREEN, saved.getPixel(5, 5));

    fragment.requestSaveWithListener(false, 90);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".jpg")).length);
  }

  @Test
  public void shareHandsTheExportThroughTheFileProvider() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    LanmeroFragment fragment = openOn(picture(40, 20, Color.GREEN));
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // screens the launcher opened on its own (in-app messages)
    }
    // the editor's share inserts into MediaStore, which has no provider here: no chooser opens
    fragment.requestSilentSave(true, 50);
    shadowOf(Looper.getMainLooper()).idle();
    await(() -> !fragment.isProcessing);
    // the export share writes a file and sends it through the app's FileProvider
    ShareHelper.getInstance().prepareAndShare(activity, picture(40, 20, Color.RED), true, 20, 10);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.lanmero.fileprovider", uri.getAuthority());
  }
}
