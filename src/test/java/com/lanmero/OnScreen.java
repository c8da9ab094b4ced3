package com.lanmero;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.robolectric.util.ReflectionHelpers;

/** What a user sees of a view and how a finger reaches it, for the screen layout tests. */
public final class OnScreen {

  private OnScreen() {}

  /** The view's rectangle in its window; fails unless it is shown, with room, inside the window. */
  public static Rect rect(View v) {
    assertTrue(name(v) + " is shown", v.isShown());
    int[] at = new int[2];
    v.getLocationInWindow(at);
    Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    View root = v.getRootView();
    assertTrue(name(v) + " has room inside the window: " + r,
        v.getWidth() > 0 && v.getHeight() > 0 && r.left >= 0 && r.top >= 0
            && r.right <= root.getWidth() && r.bottom <= root.getHeight());
    return r;
  }

  /** Fails if the two views, both on screen, cover each other. */
  public static void apart(View a, View b) {
    assertFalse(name(a) + " and " + name(b) + " overlap", Rect.intersects(rect(a), rect(b)));
  }

  /** A finger tap on the middle of the view, dispatched to its window as the device does. */
  public static void tap(View v) {
    Rect r = rect(v);
    View root = v.getRootView();
    long t = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
    MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
    root.dispatchTouchEvent(down);
    root.dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Lays out and draws the window twice, 500 ms apart, as frames on the device would (each at the
   * clock's time, so view animations run their course).
   */
  public static Bitmap frame(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    draw(decor, shot);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    shot.eraseColor(0);
    draw(decor, shot);
    return shot;
  }

  private static void draw(View decor, Bitmap shot) {
    ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
    decor.draw(new Canvas(shot));
  }

  /** Writes a frame of the window to target/NAME.png (to look at while a layout is checked). */
  public static void shot(Activity activity, String name) {
    try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
      frame(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  private static String name(View v) {
    try {
      return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
    } catch (RuntimeException e) {
      return v.getClass().getSimpleName();
    }
  }
}
