/*
 * Adjusts tone with a composite curve and separate red, green and blue curves, then darkens the
 * edges with a vignette. All curve points are on a 0–255 scale divided by 255, and every curve
 * keeps black at 0 and white at 1. The group runs the tone curve first and the vignette second.
 */
package app.filter2;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class VignetteToneGroup extends GPUImageFilterGroup {

    public VignetteToneGroup() {
        GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
        // The composite curve darkens shadows a little (46 → 40) and lifts midtones and highlights
        // (95 → 105, 200 → 205).
        toneCurve.setRgbCompositeControlPoints(new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(46.0f / 255.0f, 40.0f / 255.0f),
                new PointF(95.0f / 255.0f, 105.0f / 255.0f),
                new PointF(200.0f / 255.0f, 205.0f / 255.0f),
                new PointF(1.0f, 1.0f)});
        // Red is pushed down in the shadows (63 → 46) and up in the highlights (190 → 210), which
        // gives more red contrast.
        toneCurve.setRedControlPoints(new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(63.0f / 255.0f, 46.0f / 255.0f),
                new PointF(190.0f / 255.0f, 210.0f / 255.0f),
                new PointF(1.0f, 1.0f)});
        toneCurve.setGreenControlPoints(new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(70.0f / 255.0f, 60.0f / 255.0f),
                new PointF(190.0f / 255.0f, 205.0f / 255.0f),
                new PointF(1.0f, 1.0f),
        });
        // Blue goes the other way from red: shadows are lifted (60 → 70) and highlights lowered
        // (190 → 170).
        toneCurve.setBlueControlPoints(new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(60.0f / 255.0f, 70.0f / 255.0f),
                new PointF(190.0f / 255.0f, 170.0f / 255.0f),
                new PointF(1.0f, 1.0f)
        });
        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
        // Centered at the middle of the image, with the darkening starting at distance 0.5 and
        // reaching full strength at 0.75.
        vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
        vignetteFilter.setVignetteStart(0.5f);
        vignetteFilter.setVignetteEnd(0.75f);
        addFilter(toneCurve);
        addFilter(vignetteFilter);
    }
}
