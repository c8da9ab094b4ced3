package editor;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller for the tool lists. setSpeed sets how many milliseconds it takes to scroll one
 * density-independent pixel; until it is called the RecyclerView default speed is used.
 */
public class LoadingIndicator extends LinearSmoothScroller {

    private float millisecondsPerDp = -1f;

    public LoadingIndicator(Context context) {
        super(context);
    }

    /**
     * For example 0.3 scrolls 100 dp in 30 ms.
     */
    public void setSpeed(float millisecondsPerDp) {
        this.millisecondsPerDp = millisecondsPerDp;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        if (millisecondsPerDp < 0) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }
        return millisecondsPerDp / displayMetrics.density;
    }
}
