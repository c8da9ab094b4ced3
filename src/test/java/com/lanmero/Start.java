package com.lanmero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.backend.LocalBackend;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): the host's part only. Serves the backend stand-in on this machine, starts the
 * launcher activity with the real application from the manifest, writes a screenshot of the first screen to
 * target/start.png and prints the texts it shows.
 *
 * <p>{@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

  static {
    TestBackend.start();
    // the host's media player plays any source the program gives it (the onboarding videos)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  @Test
  public void start() throws Exception {
    try (ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup()) {
      Shadows.shadowOf(Looper.getMainLooper()).idle();
      View decor = c.get().getWindow().getDecorView();
      Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(shot));
      File out = new File("target/start.png");
      try (FileOutputStream os = new FileOutputStream(out)) {
        shot.compress(Bitmap.CompressFormat.PNG, 100, os);
      }
      System.out.println("screenshot: " + out.getAbsolutePath());
      System.out.println("screen: " + c.get().getActiveFragment().getClass().getName());
      printTexts(decor, "");
    }
  }

  static void printTexts(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        printTexts(((ViewGroup) v).getChildAt(i), indent + " ");
      }
    }
  }
}
