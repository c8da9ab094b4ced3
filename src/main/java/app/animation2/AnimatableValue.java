package app.animation2;

import animator.AnimationCallback;

/**
 * This base returns the fixed value whatever frame data is passed. Subclasses override
 * getValueFromHolder to use it.
 */
public class AnimatableValue<T> {
  private final FrameInfo<T> keyframes = new FrameInfo<>();
  private AnimationCallback<?, ?> animation;
  protected T value;

  public AnimatableValue(T value) {
    this.value = value;
  }

  public final T getValue(float startFrame, float endFrame, T startValue, T endValue, float dp, float interpolatedProgress, float linearDp) {
    return getValueFromHolder(keyframes.set(
            startFrame, endFrame, startValue, endValue, dp, interpolatedProgress, linearDp));
  }

  public T getValueFromHolder(FrameInfo<T> holder) {
    return value;
  }

  public final void setAnimation(AnimationCallback<?, ?> animation) {
    this.animation = animation;
  }
}
