package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Template colours come in as hex strings of several shapes; these are the parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

  @Test
  public void parsesTemplateColourStrings() {
    assertEquals(Color.rgb(0xFF, 0xAC, 0x59), ColorUtils.parseHexColor("#FFAC59"));
    assertEquals(Color.rgb(0x12, 0x34, 0x56), ColorUtils.parseHexColor("123456"));
    // longer strings keep their first six digits
    assertEquals(Color.rgb(0x12, 0x34, 0x56), ColorUtils.parseHexColor("#12345678"));
    // the "no colour" marker is transparent
    assertEquals(Color.TRANSPARENT, ColorUtils.parseHexColor("#######"));
    assertTrue(ColorUtils.isNoColor("#######"));
  }

  @Test
  public void unparsableOrEmptyFallsBackToBlack() {
    assertEquals(Color.BLACK, ColorUtils.parseHexColor(""));
    assertEquals(Color.BLACK, ColorUtils.parseHexColor("#zzzzzz"));
  }

  @Test
  public void shorthandHexDoublesEachDigit() {
    assertEquals(Color.rgb(0xFF, 0xAA, 0x00), ColorUtils.parseHexColor("#fa0"));
  }
}
