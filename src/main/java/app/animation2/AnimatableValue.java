/*
 * Gives a constant value for Lottie frame callbacks. getValue packs the frame range, endpoint
 * values and progress figures into one reused LottieFrameInfo and hands it to getValueFromHolder.
 * Here that hook ignores the holder and returns the stored value; subclasses can override it.
 */
package app.animation2;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class AnimatableValue<T> {
  private final LottieFrameInfo<T> keyframes = new LottieFrameInfo<>();
  private BaseKeyframeAnimation<?, ?> animation;
  protected T value;

  public AnimatableValue(T value) {
    this.value = value;
  }

  public final T getValue(float startFrame, float endFrame, T startValue, T endValue, float dp, float interpolatedProgress, float linearDp) {
    return getValueFromHolder(keyframes.set(
            startFrame, endFrame, startValue, endValue, dp, interpolatedProgress, linearDp));
  }

  public T getValueFromHolder(LottieFrameInfo<T> holder) {
    return value;
  }

  public final void setAnimation(BaseKeyframeAnimation<?, ?> animation) {
    this.animation = animation;
  }
}
