/*
 * Builds a tone filter followed by a vignette blur group whose overlay is the current config
 * bitmap. Intensity and blur radius grow with strength and with the square root of the image's
 * pixel count. NORMAL adjusts shadows and highlights, BRIGHT and DARK raise or lower gamma by
 * strength × 0.5, and NORMAL_SPLASH adds only the vignette group.
 */
package com.lanmero.customfilter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import image.effects.VignetteBlurGroup;

public class DramaFilter extends GPUImageFilterGroup {
    private float strength;

    public enum Mode {
        NORMAL, BRIGHT, DARK, NORMAL_SPLASH
    }

    public DramaFilter(final Mode mode, float strength) {
        this.strength = strength;
        GPUImageFilter loadFilter;
        VignetteBlurGroup vignetteBlurGroup = new VignetteBlurGroup();
        Bitmap bitmap = IFilterConfig.getConfig().getCurrentBitmap();
        // For example, a 2,000,000-pixel image with strength 1 gives translate 1, intensity 2 + 1
        // × 1 = 3, and blur (int)(10 × 1) + 10 = 20.
        double translate = 2E06 / (float) (bitmap.getWidth() * bitmap.getHeight());
        float intensity = (2.f + 1f / (float) Math.sqrt(translate) * strength);
        int blur = (int) (10f / (float) Math.sqrt(translate) * strength) + 10;
        switch (mode) {
            case NORMAL:
                GPUImageHighlightShadowFilter shadowFilter = new GPUImageHighlightShadowFilter();
                loadFilter = shadowFilter;
                shadowFilter.setShadows(strength * 0.3f);
                shadowFilter.setHighlights(1.f - strength * 0.3f);

                vignetteBlurGroup.setIntensity(intensity);
                vignetteBlurGroup.setBlurRadius(blur);
                vignetteBlurGroup.setOverlayBitmap(bitmap);
                break;

            case BRIGHT:
                GPUImageGammaFilter gammaFilter = new GPUImageGammaFilter();
                loadFilter = gammaFilter;
                gammaFilter.setGamma(1f + strength * 0.5f);

                vignetteBlurGroup.setIntensity(intensity);
                vignetteBlurGroup.setBlurRadius(blur);
                vignetteBlurGroup.setOverlayBitmap(bitmap);
                break;

            case DARK:
                gammaFilter = new GPUImageGammaFilter();
                loadFilter = gammaFilter;
                gammaFilter.setGamma(1f - strength * 0.5f);

                vignetteBlurGroup.setIntensity(intensity);
                vignetteBlurGroup.setBlurRadius(blur);
                vignetteBlurGroup.setOverlayBitmap(bitmap);
                break;
            case NORMAL_SPLASH:
                loadFilter = new GPUImageFilter();
                vignetteBlurGroup.setIntensity(intensity);
                vignetteBlurGroup.setBlurRadius(blur);
                vignetteBlurGroup.setOverlayBitmap(bitmap);
                break;
            default:
                loadFilter = new GPUImageFilter();
            break;
        }
        // In NORMAL_SPLASH, loadFilter is created but never added.
        if (mode != Mode.NORMAL_SPLASH) {
            addFilter(loadFilter);
        }
        addFilter(vignetteBlurGroup);
    }
}
