package app.convert;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    /**
     * Parse string to color
     *
     * @param hex color string, with or without a leading #
     * @return parsed color, or black if the string can't be parsed
     */
    public static int parseHexColor(String hex) {
        try {
            if (!TextUtils.isEmpty(hex)) {
                if (hex.equals("#######")) {
                    return Color.TRANSPARENT;
                }
                if (!hex.startsWith("#")) {
                    hex = "#" + hex;
                }
                if (hex.length() == 7) {
                    return Color.parseColor(hex);
                } else if (hex.length() > 7) {
                    return Color.parseColor(hex.substring(0, 7));
                } else if (hex.length() == 4) {
                    return Color.parseColor("#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2)
                            + hex.charAt(2) + hex.charAt(3) + hex.charAt(3));
                } else if (hex.length() == 3) {
                    return Color.parseColor("#" + hex.substring(1, 3)
                            + hex.substring(1, 3) + hex.substring(1, 3));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Color.BLACK;
    }

    public static boolean isNoColor(String hex) {
        return hex.equalsIgnoreCase("#######");
    }

    /**
     * The colour as red, green, blue, alpha in 0..1, for a vec4 shader uniform.
     */
    public static float[] toVec4(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }
}
