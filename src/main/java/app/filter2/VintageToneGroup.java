/*
 * Gives a vintage look by lifting blue shadows, multiplying the image by a solid warm fill,
 * reshaping overall tone and adding a centered vignette, in that order. The multiply layer is a
 * bitmap the size of the input filled with one opaque color.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class VintageToneGroup extends GPUImageFilterGroup {

    public VintageToneGroup(Bitmap bitmap) {
        GPUImageToneCurveFilter blueTone = new GPUImageToneCurveFilter();
        // With only two points this is a straight line that maps blue 0 to 50/255, about 0.196,
        // and leaves 1 at 1, so blue is raised most in dark areas.
        blueTone.setBlueControlPoints(new PointF[]{
                new PointF(0, 50 / 255.0f),
                new PointF(1.0f, 1.0f)
        });

        GPUImageTwoInputFilter multiply = new GPUImageMultiplyBlendFilter();
        Bitmap multiplyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(multiplyBitmap);
        // Under multiply, each channel is scaled by this fill's channel over 255; a white pixel
        // becomes (246, 221, 173), and blue is cut the most.
        canvas.drawARGB(255, 246, 221, 173);
        canvas.drawBitmap(multiplyBitmap, 0, 0, null);
        multiply.setBitmap(multiplyBitmap);

        GPUImageToneCurveFilter rgbTone = new GPUImageToneCurveFilter();
        // Black is raised to 35/255, about 0.137, and midtones are brightened (170 → 210), which
        // fades the image after the multiply darkened it.
        rgbTone.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0, 35 / 255.0f),
                new PointF(70 / 255.0f, 80 / 255.0f),
                new PointF(170 / 255.0f, 210 / 255.0f),
                new PointF(1.0f, 1.0f)
        });

        GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
        // Only the center is set here; the vignette's start and end keep the filter's own
        // defaults.
        vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));

        addFilter(blueTone);
        addFilter(multiply);
        addFilter(rgbTone);
        addFilter(vignetteFilter);
    }
}
