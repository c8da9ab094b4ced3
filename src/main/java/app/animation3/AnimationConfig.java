package app.animation3;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Defaults are an AccelerateDecelerate interpolator, 750 ms duration, startDelay 0, and -1 for
 * repeatCount, repeatMode and transitionType. AnimationController stores the animation type in
 * repeatCount and the position-resolved direction in repeatMode.
 */
public class AnimationConfig {

    private TimeInterpolator interpolator;
    private int repeatCount;
    private int repeatMode;
    private long duration;
    private int transitionType;
    private long startDelay;
    public AnimationConfig() {
        interpolator = new AccelerateDecelerateInterpolator();
        repeatCount = -1;
        repeatMode = -1;
        transitionType = -1;
        duration = 750L;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public long getDuration() {
        return duration;
    }
    public int getTransitionType() {
        return transitionType;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
}
