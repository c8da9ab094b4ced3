/*
 * Builds a GPUImage filter group that holds one tone curve filter and reshapes its composite and
 * per-channel curves to give a chosen vintage look. The constructor creates the curve filter and
 * adds it to the group. updateCurves rebuilds all four curves from the mode, the fixed shadow and
 * highlight levels and a caller-given strength. applyVignette sets aspect ratio and vignette
 * values on the same filter, reading image size from the bitmap held by IFilterConfig.
 */
package com.lanmero.customfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import image.effects.ToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class VintageFilter extends GPUImageFilterGroup {

    /**
     * The default is always overwritten by the constructor argument.
     */
    private Mode mode = Mode.VINTAGE1;
    /**
     * Input levels on the diagonal where the shadow and highlight control points are anchored
     * before being pushed off it.
     */
    private float shadowLevel = 0.2f, highlightLevel = 0.8f;
    /**
     * Base offset that updateCurves multiplies by the caller's strength.
     */
    private float curveStrength = 0.1f;
    private float extraLevel = 0;
    /**
     * The group's only member; both public methods write their settings to it.
     */
    private ToneCurveFilter toneCurveFilter;

    protected Context context;

    public VintageFilter(Context context, Mode mode) {
        this.context = context;
        this.mode = mode;
        toneCurveFilter = new ToneCurveFilter();
        // The curve filter is added to the group so that the group renders it.
        addFilter(toneCurveFilter);
    }

    /**
     * With the default levels, the x values in each list keep rising only while curveStrength *
     * strength * wl stays under 0.2, that is strength below about 2.83. Past that, a shadow point
     * passes the 0.5 midpoint or a highlight point passes 1.
     */
    public void updateCurves(final float strength) {
        List<PointF> rgb = new ArrayList<PointF>();
        List<PointF> red = new ArrayList<PointF>();
        List<PointF> green = new ArrayList<PointF>();
        List<PointF> blue = new ArrayList<PointF>();
        final float shadow = shadowLevel;
        final float highlight = highlightLevel;
        // cos 45° is about 0.7071. Adding plus and minus f*wl to x and y moves a point a distance
        // f at right angles to the diagonal.
        final float wl = (float) Math.cos(Math.PI / 4.0d);
        rgb.add(new PointF(0f, 0f));
        // The composite curve stays the identity unless a mode clears it (VINTAGE5 and VINTAGE7
        // do).
        rgb.add(new PointF(1f, 1f));
        // Control points are moved across the diagonal by curveStrength * strength
        final float cv = curveStrength * strength;

        // VINTAGE_NONE has no branch here. Its red, green and blue lists stay empty, and empty
        // arrays are passed to the filter.
        switch (mode) {
            case VINTAGE1: {
                final float f = cv;
                red.add(new PointF(0f, 0f));
                // With cv = 0.1 this point is (0.2707, 0.1293), below the diagonal, so red shadows
                // are lowered. The highlight point (0.7293, 0.8707) raises red highlights. Blue is
                // bent the opposite way.
                red.add(new PointF(f * wl + shadow, shadow + -f * wl));
                red.add(new PointF(.5f, .5f));
                red.add(new PointF(highlight + -f * wl, highlight + f * wl));
                red.add(new PointF(1f, 1f));

                final float f2 = cv;
                blue.add(new PointF(0f, 0f));
                blue.add(new PointF(shadow + -f2 * wl, shadow + f2 * wl));
                blue.add(new PointF(.5f, .5f));
                blue.add(new PointF(highlight + f2 * wl, highlight + -f2 * wl));
                blue.add(new PointF(1f, 1f));

                green.add(new PointF(0f, 0f));
                green.add(new PointF(1f, 1f));
                break;
            }
            case VINTAGE2: {
                final float f = cv;
                red.add(new PointF(0f, 0f));
                // This is the mirror of VINTAGE1's red curve: red shadows are raised and
                // highlights lowered. Green gets VINTAGE1's red shape, and blue only has its
                // shadows lowered.
                red.add(new PointF(shadow + -f * wl, shadow + f * wl));
                red.add(new PointF(.5f, .5f));
                red.add(new PointF(highlight + f * wl, highlight + -f * wl));
                red.add(new PointF(1f, 1f));

                final float f2 = cv;
                green.add(new PointF(0f, 0f));
                green.add(new PointF(shadow + f2 * wl, shadow + -f2 * wl));
                green.add(new PointF(.5f, .5f));
                green.add(new PointF(highlight + -f2 * wl, highlight + f2 * wl));
                green.add(new PointF(1f, 1f));

                final float f3 = cv;
                blue.add(new PointF(0f, 0f));
                blue.add(new PointF(shadow + f3 * wl, shadow + -f3 * wl));
                blue.add(new PointF(.5f, .5f));
                blue.add(new PointF(1f, 1f));
                break;
            }
            case VINTAGE3: {
                final float f = cv;
                red.add(new PointF(0f, 0f));
                red.add(new PointF(f * wl + shadow, shadow + -f * wl));
                red.add(new PointF(.5f, .5f));
                red.add(new PointF(highlight + -f * wl, highlight + f * wl));
                red.add(new PointF(1f, 1f));

                final float f2 = cv;
                blue.add(new PointF(0f, 0f));
                blue.add(new PointF(.5f, .5f));
                // Only the highlight end bends here: blue and green highlights are pulled below
                // the diagonal, while red takes VINTAGE1's shape.
                blue.add(new PointF(highlight + f2 * wl, highlight + -f2 * wl));
                blue.add(new PointF(1f, 1f));

                final float f3 = cv;
                green.add(new PointF(0f, 0f));
                green.add(new PointF(.5f, .5f));
                green.add(new PointF(highlight + f3 * wl, highlight + -f3 * wl));
                green.add(new PointF(1f, 1f));
                break;
            }
            case VINTAGE4: {
                final float f = cv;
                green.add(new PointF(0f, 0f));
                // Green shadows are lowered, red highlights raised and blue highlights lowered.
                // The 0.5 midpoint stays fixed on each curve.
                green.add(new PointF(f * wl + shadow, shadow + -f * wl));
                green.add(new PointF(.5f, .5f));
                green.add(new PointF(1f, 1f));

                final float f2 = cv;
                red.add(new PointF(0f, 0f));
                red.add(new PointF(.5f, .5f));
                red.add(new PointF(highlight + -f2 * wl, highlight + f2 * wl));
                red.add(new PointF(1f, 1f));

                final float f3 = cv;
                blue.add(new PointF(0f, 0f));
                blue.add(new PointF(.5f, .5f));
                blue.add(new PointF(highlight + f3 * wl, highlight + -f3 * wl));
                blue.add(new PointF(1f, 1f));
                break;
            }
            case VINTAGE5: {
                // The offset is 1.5 times larger than in the other modes. With cv = 0.1, each axis
                // moves about 0.106, so the composite highlight point becomes roughly (0.694,
                // 0.906).
                final float f2 = wl * 1.5f;

                final float f = cv;
                blue.add(new PointF(0f, 0f));
                // Blue shadows are raised. The composite curve lifts highlights across every
                // channel, and red and green stay identity.
                blue.add(new PointF(shadow + -f * f2, shadow + f * f2));
                blue.add(new PointF(.5f, .5f));
                blue.add(new PointF(1f, 1f));

                final float f3 = cv;
                rgb.clear();
                rgb.add(new PointF(0f, 0f));
                rgb.add(new PointF(.5f, .5f));
                rgb.add(new PointF(highlight + -f3 * f2, highlight + f3 * f2));
                rgb.add(new PointF(1f, 1f));

                red.add(new PointF(0f, 0f));
                red.add(new PointF(1f, 1f));
                green.add(new PointF(0f, 0f));
                green.add(new PointF(1f, 1f));
                break;
            }
            case VINTAGE6: {
                final float f = cv;
                green.add(new PointF(0f, 0f));
                // Green shadows are raised, red highlights raised and blue highlights lowered.
                green.add(new PointF(shadow + -f * wl, shadow + f * wl));
                green.add(new PointF(.5f, .5f));
                green.add(new PointF(1f, 1f));

                final float f2 = cv;
                red.add(new PointF(0f, 0f));
                red.add(new PointF(.5f, .5f));
                red.add(new PointF(highlight + -f2 * wl, highlight + f2 * wl));
                red.add(new PointF(1f, 1f));

                final float f3 = cv;
                blue.add(new PointF(0f, 0f));
                blue.add(new PointF(.5f, .5f));
                blue.add(new PointF(highlight + f3 * wl, highlight + -f3 * wl));
                blue.add(new PointF(1f, 1f));
                break;
            }
            case VINTAGE7: {
                final float f = cv;
                green.add(new PointF(0f, 0f));
                // Green shadows are lowered and red shadows raised. The composite highlights are
                // raised, and blue stays identity.
                green.add(new PointF(f * wl + shadow, shadow + -f * wl));
                green.add(new PointF(.5f, .5f));
                green.add(new PointF(1f, 1f));

                final float f2 = cv;
                red.add(new PointF(0f, 0f));
                red.add(new PointF(shadow + -f2 * wl, shadow + f2 * wl));
                red.add(new PointF(.5f, .5f));
                red.add(new PointF(1f, 1f));

                final float f3 = cv;
                rgb.clear();
                rgb.add(new PointF(0f, 0f));
                rgb.add(new PointF(.5f, .5f));
                rgb.add(new PointF(highlight + -f3 * wl, highlight + f3 * wl));
                rgb.add(new PointF(1f, 1f));

                blue.add(new PointF(0f, 0f));
                blue.add(new PointF(1f, 1f));
                break;
            }
        }

        // All four curves are replaced on every call, so no curve from an earlier mode or strength
        // carries over.
        toneCurveFilter.setRgbCompositeControlPoints(rgb.toArray(new PointF[rgb.size()]));
        toneCurveFilter.setRedControlPoints(red.toArray(new PointF[red.size()]));
        toneCurveFilter.setGreenControlPoints(green.toArray(new PointF[green.size()]));
        toneCurveFilter.setBlueControlPoints(blue.toArray(new PointF[blue.size()]));
    }

    public void applyVignette(PointF center, float radius, float blurSize, float vignette) {
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // For example, a 1080 wide by 1920 high bitmap gives 1920 / 1080 ≈ 1.778.
        float aspect = bitmap.getHeight() / (float) bitmap.getWidth();
        toneCurveFilter.setAspectRatio(aspect);
        toneCurveFilter.setExcludeCirclePoint(center);
        toneCurveFilter.setVignetteFactor(vignette);
        toneCurveFilter.setExcludeCircleRadius(radius);
        // The filter gets the radius minus blurSize, not blurSize itself. For example, radius 0.5
        // and blurSize 0.2 pass 0.3.
        toneCurveFilter.setExcludeBlurSize(radius - blurSize);
    }

    /**
     * VINTAGE_NONE has no case in updateCurves, so it leaves only the identity composite curve
     * set.
     */
    public enum Mode {
        VINTAGE_NONE,
        VINTAGE1,
        VINTAGE2,
        VINTAGE3,
        VINTAGE4,
        VINTAGE5,
        VINTAGE6,
        VINTAGE7
    }
}
