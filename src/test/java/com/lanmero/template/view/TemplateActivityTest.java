package com.lanmero.template.view;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import app.convert.TemplateFeed;
import app.core.HomeSettings;
import app.history.TemplatizerHelper;
import app.math.TemplateEditor;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.TemplatizerActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateDataList;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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

  /**
   * A backend template opened as a home strip opens it (TemplatizerHelper.startHomeTemplate): its design is fetched,
   * the editor shows it, an edit changes the project, undo takes it back, and the tick renders it.
   */
  @Test
  public void backendTemplateOpensInTheEditorTakesAnEditAndUndoesIt() {
    TemplatizerActivity host = Robolectric.buildActivity(TemplatizerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TemplatizerActivity.class).putExtra("param", new TemplatizerBuilder().build())).setup().get();
    AtomicReference<TemplateDataList> page = new AtomicReference<>();
    TemplateFeed.fetchTemplatesByProduct(401, 0, response -> page.set((TemplateDataList) response), error -> {}, false, 0);
    waitUntilClockMoves(() -> page.get() != null);
    Template template = page.get().getTemplates().get(0);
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
    editor.setItemPosition(item, 30f, 1f);
    editor.clearSelectionAndRefresh();
    idle();
    assertNotEquals(rotation, editor.getProject().findPhotoItem().getRotation(), 1e-6);
    assertTrue(editor.canRedoAction());

    activity.findViewById(R.id.imgUndo).performClick();
    waitUntilClockMoves(() -> Math.abs(editor.getProject().findPhotoItem().getRotation() - rotation) < 1e-6);

    activity.findViewById(R.id.tick_icon).performClick();
    waitUntilClockMoves(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Bitmap rendered = LanmeroApplication.getInstance().getCurrentBitmap();
    assertNotNull(rendered);
    // about 8 megapixels at the template's 1:1 aspect: the design's white background at the corner,
    // the backend's photo (a coloured disc) at the centre
    assertEquals(2826, rendered.getWidth());
    assertEquals(Color.WHITE, rendered.getPixel(2, 2));
    assertNotEquals(Color.WHITE, rendered.getPixel(1413, 1413));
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
}
