/*
 * Mutable holder of one item's animation settings, filled by AnimationBuilder and attached to a
 * draw item by AnimationController. No setter validates its input: any int or long is stored as
 * given, and the interpolator can be replaced with any value, including null.
 */
package app.animation3;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Defaults are an AccelerateDecelerate interpolator, 750 ms duration, startDelay 0, and -1 for
 * animationType, direction and transitionType. AnimationController stores in direction the
 * transition direction resolved against the item's position, and in transitionType the raw one.
 */
public class AnimationConfig {

    private TimeInterpolator interpolator;
    private int animationType;
    private int direction;
    private long duration;
    private int transitionType;
    /**
     * The constructor does not assign startDelay, so it keeps Java's default of 0 until
     * setStartDelay is called; neither AnimationBuilder nor AnimationController calls that setter.
     */
    private long startDelay;
    public AnimationConfig() {
        interpolator = new AccelerateDecelerateInterpolator();
        animationType = -1;
        direction = -1;
        transitionType = -1;
        // This equals AnimationController's default segmentDuration, but the controller always
        // passes its own segmentDuration through the builder, so this default is replaced for
        // every config the controller builds.
        duration = 750L;
    }

    public int getAnimationType() {
        return animationType;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public int getDirection() {
        return direction;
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

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setDirection(int direction) {
        this.direction = direction;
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
