/*
 * Builds a fixed chain of contrast 1.2, a blur group set up with the input bitmap, and saturation
 * 1.15, in that order.
 */
package app.filter2;

import android.graphics.Bitmap;

import image.effects.VignetteBlurGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class SoftGlowGroup extends GPUImageFilterGroup {

    private float strength = 1.0f;

    public SoftGlowGroup(Bitmap bitmap) {
        // Blur radius scaled by the image size relative to two million pixels
        float blur = 20.0f / (float) Math.sqrt(2E06 / (float) (bitmap.getWidth() * bitmap.getHeight()));
        GPUImageContrastFilter contrast = new GPUImageContrastFilter();
        contrast.setContrast(1.2f);
        VignetteBlurGroup blurGroup = new VignetteBlurGroup();
        // The cast drops the fraction, so a value of 14.1 becomes a radius of 14.
        blurGroup.setBlurRadius((int) blur);
        blurGroup.setIntensity(1.4f);
        blurGroup.setOverlayBitmap(bitmap);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(1.15f);

        addFilter(contrast);
        addFilter(blurGroup);
        addFilter(saturation);
    }
}
