/*
 * Gives a warm, faded look through five steps in order: multiply by a solid cream fill, saturation
 * 0.7, gamma 0.85, a red curve that lifts red shadows, and contrast 1.2. The multiply layer is a
 * bitmap the size of the input filled with one opaque color, used as the blend's second input.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class WarmFadeGroup extends GPUImageFilterGroup {

    public WarmFadeGroup(Bitmap bitmap) {
        GPUImageTwoInputFilter multiply = new GPUImageMultiplyBlendFilter();

        Bitmap multiplyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(multiplyBitmap);
        // Multiply scales each channel by this fill over 255, so white becomes (252, 243, 214) and
        // blue is reduced the most.
        canvas.drawARGB(255, 252, 243, 214);
        canvas.drawBitmap(multiplyBitmap, 0, 0, null);
        multiply.setBitmap(multiplyBitmap);

        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
        saturation.setSaturation(0.7f);

        GPUImageGammaFilter gamma = new GPUImageGammaFilter();
        gamma.setGamma(0.85f);

        GPUImageToneCurveFilter rgbTone = new GPUImageToneCurveFilter();
        // Red 0 now maps to 25.5/255 = 0.1 and red 1 stays at 1, so dark areas pick up a slight
        // red cast.
        rgbTone.setRedControlPoints(new PointF[]{
                new PointF(0.0f, 25.5f / 255.0f),
                new PointF(1.0f, 1.0f)
        });

        GPUImageContrastFilter contrast = new GPUImageContrastFilter();
        contrast.setContrast(1.2f);

        // The order matters: the contrast step at the end works on the already warmed and faded
        // result.
        addFilter(multiply);
        addFilter(saturation);
        addFilter(gamma);
        addFilter(rgbTone);
        addFilter(contrast);
    }
}
