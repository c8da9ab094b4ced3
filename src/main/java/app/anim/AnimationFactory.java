package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lanmero.template.models.AnimationListItem;

/**
 * Animation lookups for AnimationController: which template animation types animate, the easing
 * curve of an easing type and the "apply to all" preset of a global animation type.
 */
public class AnimationFactory {

    /**
     * Types below 0 mean "no animation".
     */
    public static boolean isAnimationEnabled(int animationType) {
        return animationType > -1;
    }

    /**
     * Easing types in groups of three: ease-in, ease-out, ease-in-out, with a stronger curve for
     * every further group; 0 and negative types are linear.
     */
    public static TimeInterpolator createInterpolator(int easingType) {
        if (easingType <= 0) {
            return new LinearInterpolator();
        }
        float factor = 1f + (easingType - 1) / 3;
        switch ((easingType - 1) % 3) {
            case 0:
                return new AccelerateInterpolator(factor);
            case 1:
                return new DecelerateInterpolator(factor);
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }

    /**
     * The app ships no catalogue of "apply to all" presets, so every global type is played from
     * the template's own per-item settings.
     */
    public static AnimationListItem findGlobalItem(int globalAnimationType) {
        return null;
    }
}
