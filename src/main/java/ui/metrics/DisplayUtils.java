/*
 * Converts a size in scale-independent pixels into device pixels using the display metrics of the
 * given context.
 */
package ui.metrics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static float spToPixels(Context context, float sp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: 10 sp with a scaledDensity of 2.0 gives 20 px; scaledDensity includes the
        // user's font scale.
        return sp * metrics.scaledDensity;
    }
}
