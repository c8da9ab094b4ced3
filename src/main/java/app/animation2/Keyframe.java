/*
 * Describes one span of an animated value: a start and end value, an optional interpolator, and a
 * start frame with an optional end frame. Frame positions are turned into fractions of the
 * composition's length, computed on first use and cached. containsProgress uses those fractions to
 * test whether a progress point falls inside this span. Numeric start and end values are likewise
 * unboxed once and cached. The single-value constructor has no composition, so that keyframe
 * reports the full 0-to-1 range.
 */
package app.animation2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    private final LottieComposition composition;
    public final T startValue;
    public T endValue;
    public final Interpolator interpolator;
    public final float startFrame;
    public Float endFrame;

    /**
     * Float.MIN_VALUE marks a progress that has not been computed yet; getStartProgress and
     * getEndProgress fill it in on their first call.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;

    // Sentinel values marking a cached value that has not been computed yet
    private float startFloatValue = -3.9876458E06F;
    private float endFloatValue = -3.9876458E06F;
    private int startIntValue = 784923401;
    private int endIntValue = 784923401;

    public Keyframe(LottieComposition composition, T startValue, T endValue,
                     Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(T value) {
        composition = null;
        startValue = value;
        endValue = value;
        interpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: a composition that starts at frame 10 and lasts 100 frames, with startFrame
            // 35, gives (35 - 10) / 100 = 0.25.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float duration = endFrame - startFrame;
                float endValueStartProgress = getStartProgress();
                float durationFrames = composition.getDurationFrames();
                // Continuing the example, endFrame 60 adds (60 - 35) / 100 = 0.25 to the start
                // progress, giving 0.5.
                endProgress = endValueStartProgress + (duration / durationFrames);
            }
        }
        return endProgress;
    }

    public float getStartFloatValue() {
        if (startFloatValue == -3.9876458E06F) {
            // Needs T to be Float, since any other type fails this cast; the unboxed result is
            // kept for later calls.
            startFloatValue = (Float) startValue;
        }
        return startFloatValue;
    }

    public float getEndFloatValue() {
        if (endFloatValue == -3.9876458E06F) {
            endFloatValue = (Float) endValue;
        }
        return endFloatValue;
    }

    public int getStartIntValue() {
        if (startIntValue == 784923401) {
            startIntValue = (Integer) startValue;
        }
        return startIntValue;
    }

    public int getEndIntValue() {
        if (endIntValue == 784923401) {
            endIntValue = (Integer) endValue;
        }
        return endIntValue;
    }

    /**
     * Whether this keyframe has no interpolator.
     */
    public boolean isStatic() {
        return interpolator == null;
    }

    public boolean containsProgress(float progress) {
        // The start is inclusive and the end exclusive, so with the range 0.25 to 0.5 above, 0.25
        // is inside and 0.5 is not.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    @Override public String toString() {
        return "Keyframe{" + "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
