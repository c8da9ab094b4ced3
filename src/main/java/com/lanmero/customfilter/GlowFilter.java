/*
 * Adds a glow by blurring the current config bitmap into a separate image and blending it over the
 * input, with opacity equal to strength. The blur size follows 20 × √(w × h / 2,000,000), giving
 * 20 for a 2,000,000-pixel image. For COLD and HOT, a white balance filter and a saturation filter
 * follow the blend.
 */
package com.lanmero.customfilter;

import android.graphics.Bitmap;

import app.filter2.FilterRenderer;
import app.filter2.OpacityBlendFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class GlowFilter extends GPUImageFilterGroup {
    private float strength;

    public enum Mode {
        GLAMOUR, HOT, COLD
    }

    public GlowFilter(final Mode mode,
            float strength) {
        this.strength = strength;
        GPUImageGaussianBlurFilter loadFilter = new GPUImageGaussianBlurFilter();
        Bitmap image = IFilterConfig.getConfig().getCurrentBitmap();
        double translate = 2E06 / (float) (image.getWidth() * image.getHeight());
        float blur = 20.f / (float) Math.sqrt(translate);
        loadFilter.setBlurSize(blur);

        // The blur runs once, here at construction, so the glow reflects the bitmap that was
        // current at that moment.
        Bitmap modSource = FilterRenderer.getInstance().renderFilter(loadFilter, image);
        OpacityBlendFilter opacityFilter = new OpacityBlendFilter();
        opacityFilter.setOpacity(this.strength);
        opacityFilter.setBitmap(modSource);
        addFilter(opacityFilter);
            
        switch (mode) {
            case GLAMOUR:
                break;

            case COLD:
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                // With strength 0.5, COLD uses temperature 4500 and saturation 0.75, while HOT
                // uses 6000 and 1.25. Both start from 5000 and 1.
                whiteBalanceFilter.setTemperature(5000f - strength * 1000f);
                GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(1 - this.strength * 0.5f);
                addFilter(whiteBalanceFilter);
                addFilter(saturationFilter);
                break;

            case HOT:
                whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                whiteBalanceFilter.setTemperature(5000f + strength * 2000f);
                saturationFilter = new GPUImageSaturationFilter(1 + this.strength * 0.5f);

                addFilter(whiteBalanceFilter);
                addFilter(saturationFilter);
                break;
        }
    }
}
