/*
 * Turns the image grey, tints it with a translucent soft-light layer, reshapes it with a tone
 * curve and then raises contrast, in that order. The tint layer is a bitmap of the input's size
 * filled with one color, which is what the soft-light blend uses as its second input.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class SoftLightToneGroup extends GPUImageFilterGroup {

    public SoftLightToneGroup(Bitmap bitmap) {
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(0.0f);

        GPUImageTwoInputFilter softLight = new GPUImageSoftLightBlendFilter();
        Bitmap softLightBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(softLightBitmap);
        // Alpha is (int)(255 × 0.3) = (int)76.5 = 76, so the layer is a partly transparent fill of
        // one RGB color.
        canvas.drawARGB((int) (255 * 0.3f), 178, 122, 89);
        canvas.drawBitmap(softLightBitmap, 0, 0, null);
        softLight.setBitmap(softLightBitmap);

        GPUImageToneCurveFilter rgbTone = new GPUImageToneCurveFilter();
        // The curve lifts pure black to 0.15 and lowers pure white to 0.9, so the output range is
        // narrowed at both ends; 70 maps to 80 and 170 to 190 on the 0–255 scale.
        rgbTone.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0, 0.15f),
                new PointF(70 / 255.0f, 80 / 255.0f),
                new PointF(170 / 255.0f, 190 / 255.0f),
                new PointF(1.0f, 0.9f)
        });

        GPUImageContrastFilter contrast = new GPUImageContrastFilter(1.25f);

        addFilter(saturation);
        addFilter(softLight);
        addFilter(rgbTone);
        addFilter(contrast);
    }
}
