/*
 * Fluent wrapper that fills in one AnimationConfig created in the constructor. Each with* call
 * forwards to the matching setter and returns the builder for chaining. build() returns that same
 * instance rather than a copy, so any with* call made after build() still changes the config
 * already handed out.
 */
package app.animation3;

import android.animation.TimeInterpolator;

public class AnimationBuilder {

    private AnimationConfig config;

    public AnimationBuilder() {
        this.config = new AnimationConfig();
    }

    public AnimationConfig build() {
        return config;
    }

    public AnimationBuilder withAnimationType(int animationType) {
        config.setAnimationType(animationType);
        return this;
    }

    public AnimationBuilder withDirection(int direction) {
        config.setDirection(direction);
        return this;
    }

    public AnimationBuilder withDuration(long duration) {
        config.setDuration(duration);
        return this;
    }

    public AnimationBuilder withInterpolator(TimeInterpolator interpolator) {
        config.setInterpolator(interpolator);
        return this;
    }

    public AnimationBuilder withTransitionType(int transitionType) {
        config.setTransitionType(transitionType);
        return this;
    }
}
