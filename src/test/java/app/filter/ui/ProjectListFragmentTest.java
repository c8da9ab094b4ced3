/*
 * Drives the app end to end under Robolectric to check saved projects. Three editor sessions each
 * save a project, and each session is started from a home strip card and ends with the toolbar
 * back. The Projects grid is then checked through rename, restart, delete and reopen. Between
 * sessions the test pauses and stops one activity before building the next, then restarts it.
 * Clearing two static singletons stands in for a new process, so settings and the project index
 * are read from disk again. Small helpers find views, drain started intents, synthesize touches
 * and force frames.
 */
package app.filter.ui;

import static com.lanmero.TestBackend.waitUntilClockMoves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.HomeSettings;
import app.math.TemplateEditor;
import app.screens.HomeFragment2;
import com.lanmero.OnScreen;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.project.ProjectRepository;
import com.lanmero.template.project.ProjectSummary;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.view.TemplatizerRecyclerView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics makes drawing and bitmap decoding real, so thumbnails become BitmapDrawables.
 * The qualifiers fix a 360x640dp xhdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProjectListFragmentTest {
  static {
    // A static initializer runs once per class load, not per test, so these calls are not repeated
    // for each test.
    TestBackend.start();
    TestBackend.mediaPlaysForADay();
  }

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  /** A fresh process: settings and the project index are read again from disk. */
  @Before
  public void freshProcess() {
    // Both fields are cached statics; nulling them makes the next access build them anew. The test
    // calls this method again at its restart.
    ReflectionHelpers.setStaticField(HomeSettings.class, "prefs", null);
    ReflectionHelpers.setStaticField(ProjectRepository.class, "instance", null);
  }

  /**
   * Home template -> the editor -> an item dragged -> back saves a project; the Projects tab lists each under the
   * name the code gives a new project ("Untitled", TemplateProject) with its thumbnail. A blank rename keeps the
   * dialog open and changes nothing; a rename survives a restart; a delete removes the cell, the index entry and
   * the folder and leaves the other cells; reopening a project shows its last edit, and leaving it unchanged keeps it.
   */
  @Test
  public void leavingTheEditorSavesAProjectThatIsRenamedDeletedAndReopened() throws Exception {
    // Set before the activity is built, so the wait below can reach HomeFragment2.
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> first = Robolectric.buildActivity(LanmeroActivity.class).setup();
    waitUntilClockMoves(() -> first.get().getActiveFragment() instanceof HomeFragment2);
    // Cards 0, 1, 0 make three projects. Only the Flash Sale edit's final position is kept, to
    // compare after reopening.
    editAndGoBack(first, 0); // Big Sale
    float[] flashSaleEdit = editAndGoBack(first, 1); // Flash Sale
    editAndGoBack(first, 0);

    List<ProjectSummary.Summary> saved = ProjectRepository.getInstance().list();
    assertEquals(3, saved.size());
    // Newest first means index 0 is the last card-0 edit, 1 is Flash Sale and 2 is the first edit.
    // Grid children follow at 1, 2 and 3, after the create cell.
    String flashSale = saved.get(1).getProjectId(); // newest first
    String doomed = saved.get(0).getProjectId();
    RecyclerView grid = projectsTab(first.get(), 3);
    assertEquals(Arrays.asList("Create new", "Untitled", "Untitled", "Untitled"), names(grid));
    for (ProjectSummary.Summary s : saved) {
      assertTrue(new File(ProjectRepository.getInstance().resolve("thumbnail", s.getProjectId())).exists());
    }
    // The host only draws when asked, so each poll forces a frame until cell 2 (Flash Sale) shows
    // its loaded thumbnail.
    waitUntilClockMoves(() -> {
      frame(first.get());
      return ((ImageView) grid.getChildAt(2).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable;
    });

    // Cell 2 is Flash Sale, whose summary is list() index 1, the entry checked below.
    grid.getChildAt(2).findViewById(R.id.moreOptions).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
    idle();
    DialogFragment rename = shownDialog(first.get());
    View dialog = rename.getDialog().getWindow().getDecorView();
    EditText input = dialog.findViewById(R.id.dialogInput);
    assertEquals("Untitled", input.getText().toString());
    // A whitespace-only name must be refused: the dialog stays added and the stored name is still
    // "Untitled".
    input.setText("   ");
    dialog.findViewById(R.id.dialogConfirm).performClick();
    idle();
    assertTrue(rename.isAdded());
    assertEquals("Untitled", ProjectRepository.getInstance().list().get(1).getDisplayName());
    input.setText("Beach day");
    dialog.findViewById(R.id.dialogConfirm).performClick();
    idle();
    assertFalse(rename.isAdded());

    // Destroying and then clearing the singletons makes the restarted activity read the renamed
    // index from disk.
    first.pause().stop().destroy();
    freshProcess();
    ActivityController<LanmeroActivity> again = Robolectric.buildActivity(LanmeroActivity.class).setup();
    waitUntilClockMoves(() -> again.get().getActiveFragment() instanceof HomeFragment2);
    RecyclerView afterRestart = projectsTab(again.get(), 3);
    assertEquals(Arrays.asList("Create new", "Untitled", "Beach day", "Untitled"), names(afterRestart));

    // Cell 1 is the newest project, the one named doomed, so Beach day and the first edit must
    // remain.
    afterRestart.getChildAt(1).findViewById(R.id.moreOptions).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.menuDelete).performClick();
    idle();
    shownDialog(again.get()).getDialog().findViewById(R.id.dialogConfirm).performClick();
    idle();
    frame(again.get());
    assertEquals(Arrays.asList("Create new", "Beach day", "Untitled"), names(afterRestart));
    // The index file is read as UTF-8 text. The deleted id must be gone, and the rename must be
    // stored as a displayName field.
    String index = new String(Files.readAllBytes(new File(ProjectRepository.getProjectDir("projectlist")).toPath()), StandardCharsets.UTF_8);
    assertFalse(index.contains(doomed));
    assertTrue(index.contains("\"displayName\":\"Beach day\""));
    assertFalse(new File(ProjectRepository.getProjectDir(doomed)).exists());

    // After the delete, cell 1 is Beach day, which is Flash Sale. The click only records an
    // intent, so the editor is built from it by hand.
    afterRestart.getChildAt(1).performClick();
    TemplateActivity reopened = Robolectric.buildActivity(TemplateActivity.class, started(again.get(), TemplateActivity.class)).setup().get();
    waitUntilClockMoves(() -> reopened.getCanvasView() != null && reopened.getCanvasView().getWidth() > 0);
    assertEquals(flashSale, TemplateEditor.getInstance().getProject().getProjectId());
    DrawItem photo = TemplateEditor.getInstance().getProject().findPhotoItem();
    // The reopened photo item must sit where the Flash Sale drag left it, within 1e-3.
    assertEquals(flashSaleEdit[0], photo.getLeftX(), 1e-3);
    assertEquals(flashSaleEdit[1], photo.getTopY(), 1e-3);

    // left unchanged with Back: it stays listed, with its thumbnail and name
    OnScreen.shot(reopened, "project-reopened");
    // Home is paused and stopped first, so restart().resume() is a valid lifecycle step after the
    // editor finishes.
    again.pause().stop();
    // With nothing selected and nothing changed, one press must finish the editor.
    reopened.findViewById(R.id.imgBack).performClick();
    idle();
    assertTrue(reopened.isFinishing());
    again.restart().resume();
    // Two projects are left, so the grid settles at three cells.
    RecyclerView kept = projectsTab(again.get(), 2);
    assertEquals(Arrays.asList("Create new", "Beach day", "Untitled"), names(kept));
    assertTrue(new File(ProjectRepository.getInstance().resolve("thumbnail", flashSale)).exists());
    waitUntilClockMoves(() -> {
      frame(again.get());
      return ((ImageView) kept.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable;
    });
    OnScreen.shot(again.get(), "projects-kept");
  }

  /**
   * Taps the home strip's card, drags the editor's photo item and presses the toolbar back until the editor
   * leaves (the first press closes the item's options); returns where the item ended up.
   */
  private static float[] editAndGoBack(ActivityController<LanmeroActivity> home, int card) {
    // The strip is searched for again on each poll, because it may not exist yet or may still hold
    // fewer cells than the index needs.
    waitUntilClockMoves(() -> strip(home.get()) != null && strip(home.get()).getChildCount() > card);
    strip(home.get()).getChildAt(card).performClick();
    Intent intent = started(home.get(), TemplateActivity.class);
    home.pause().stop();
    // Robolectric only records the start, so the editor is built from the captured intent once
    // home is stopped.
    ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class, intent).setup();
    TemplateActivity editor = controller.get();
    waitUntilClockMoves(() -> editor.getCanvasView() != null && editor.getCanvasView().getWidth() > 0);
    View canvas = editor.getCanvasView();
    DrawItem photo = TemplateEditor.getInstance().getProject().findPhotoItem();
    float x = photo.getLeftX(), y = photo.getTopY();
    // A zero-length tap at the canvas centre selects the item there. Idling 400 ms lets the tap be
    // confirmed before the drag.
    touch(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the tap is confirmed: the item is selected
    // Drags from the centre by (50, 30). The item must then move on both axes, or the
    // saved-position check later would prove nothing.
    touch(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 50, 30);
    float[] edit = {photo.getLeftX(), photo.getTopY()};
    assertNotEquals(x, edit[0], 1e-3);
    assertNotEquals(y, edit[1], 1e-3);
    // At most three presses. The first may only close the item's options, and the loop stops once
    // the editor is finishing.
    for (int press = 0; press < 3 && !editor.isFinishing(); press++) {
      editor.findViewById(R.id.imgBack).performClick();
      idle();
      frame(editor); // the save waits for the canvas's next frame, which the host only draws when asked
      waitUntilClockMoves(() -> editor.isFinishing() || TemplateEditor.getInstance() != null); // released: saving
    }
    assertTrue(editor.isFinishing());
    controller.pause().stop().destroy();
    home.restart().resume();
    return edit;
  }

  private static RecyclerView projectsTab(LanmeroActivity home, int projects) {
    home.findViewById(R.id.cardProject).performClick();
    idle();
    RecyclerView grid = home.findViewById(R.id.photosList);
    // One extra cell, because the grid starts with the create cell.
    waitUntilClockMoves(() -> grid.getChildCount() == projects + 1);
    return grid;
  }

  /** The text of each cell: its project name, or the create cell's word. */
  private static List<String> names(RecyclerView grid) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      // Only project cells have a projectName view. For the create cell, the first text found
      // depth-first is used.
      TextView name = grid.getChildAt(i).findViewById(R.id.projectName);
      out.add(name != null ? name.getText().toString() : texts(grid.getChildAt(i)).get(0));
    }
    return out;
  }

  private static DialogFragment shownDialog(LanmeroActivity home) {
    HomeFragment2 host = (HomeFragment2) home.getActiveFragment();
    // Dialogs live two levels down: HomeFragment2's child fragments are the tabs, whose own child
    // fragments hold the dialog. The first DialogFragment wins.
    for (androidx.fragment.app.Fragment tab : host.getChildFragmentManager().getFragments()) {
      for (androidx.fragment.app.Fragment f : tab.getChildFragmentManager().getFragments()) {
        if (f instanceof DialogFragment) return (DialogFragment) f;
      }
    }
    throw new AssertionError("no dialog shown");
  }

  private static TemplatizerRecyclerView strip(LanmeroActivity home) {
    return find(home.getWindow().getDecorView(), TemplatizerRecyclerView.class);
  }

  /** The started activity of the given type, past the others the home starts (its in-app pop-up). */
  private static Intent started(Activity from, Class<?> type) {
    Intent[] found = new Intent[1];
    waitUntilClockMoves(() -> {
      // Each poll drains every started intent. A later match overwrites an earlier one, so the
      // last matching intent is returned and the others are consumed.
      for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
        if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** One finger down at (x, y), moved by (dx, dy) in five steps, and up. */
  private static void touch(View v, float x, float y, float dx, float dy) {
    // Every event shares the down time t. Moves come 20 ms apart and the up at t+150. For dx=50
    // the moves reach x+10, x+20 up to x+50. With dx and dy both zero the loop is skipped, giving
    // a plain tap.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  private static void frame(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    // The bitmap matches the decor size, so the decor must already be laid out. createBitmap
    // rejects a zero width or height.
    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  /** The slide-outs of the editor's menus take 300 ms. */
  private static void idle() {
    // 400 ms covers the 300 ms slide-outs with room to spare, and runs any posted tasks that fall
    // due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
  }

  private static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    // Pre-order: a TextView's own text comes before its children's texts, if it is also a
    // ViewGroup.
    if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }

  private static <T extends View> T find(View view, Class<T> type) {
    // Depth-first search that returns the first view of the type, or null if none is found.
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }
}
