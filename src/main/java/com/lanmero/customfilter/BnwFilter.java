/*
 * Builds a black-and-white GPUImage filter chain for one of eight modes. Every mode first removes
 * colour with a saturation filter set to 0, and the group runs its filters in the order they are
 * added. The constructor reads the current bitmap from IFilterConfig, so a config bitmap must
 * exist when this is built. DRAMA, VENUS and MARS also render a grey copy of that bitmap with
 * FilterRenderer and use it as a blend or overlay input.
 */
package com.lanmero.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import app.filter2.FilterRenderer;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import image.effects.VignetteBlurGroup;

public class BnwFilter extends GPUImageFilterGroup {
    public enum Mode {
        NORMAL, DRAMA, NOIR, VINTAGE, WASH, VENUS, MARS, POP
    }
    public BnwFilter(Mode mode) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter(0.0f);
        Bitmap image = IFilterConfig.getConfig().getCurrentBitmap();
        // The blur scales with the square root of the pixel count: blur = 20 / √(2,000,000 / (w ×
        // h)). A 2,000,000-pixel image gives 20, and an 8,000,000-pixel image gives 40. Only DRAMA
        // uses it, after truncating it to an int.
        double translate = 2E06 / (float) (image.getWidth() * image.getHeight());
        float blur = 20.f / (float) Math.sqrt(translate);
        switch (mode) {
            case VINTAGE:
                GPUImageTwoInputFilter softLightFilter = new GPUImageSoftLightBlendFilter();
                Bitmap fromBmp = IFilterConfig.getConfig().getCurrentBitmap();
                // Builds a solid-colour bitmap the same size as the source, filled with one ARGB
                // colour, to act as the second input of the soft-light blend.
                Bitmap face = Bitmap.createBitmap(fromBmp.getWidth(), fromBmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(face);
                canvas.drawARGB(76, 178, 122, 89);
                canvas.drawBitmap(face, 0, 0, null);
                softLightFilter.setBitmap(face);
                                
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                // The tone curve raises pure black to 0.15 and lowers pure white to 0.9, so the
                // output never reaches full black or full white.
                toneCurveFilter.setRgbCompositeControlPoints(new PointF[] {
                        new PointF(0.0f, 0.15f),
                        new PointF(0.27450982f, 0.3137255f),
                        new PointF(0.6666667f, 0.74509805f),
                        new PointF(1f, 0.9f)
                });
                addFilter(saturationFilter);
                addFilter(softLightFilter);
                addFilter(toneCurveFilter);
                break;
            case POP:
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(1.2f);
                addFilter(saturationFilter);
                addFilter(contrastFilter);
                break;
            case DRAMA:
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                // The grey copy is rendered ahead of time and passed to the vignette blur group as
                // its overlay, while the group's own chain also begins with desaturation.
                Bitmap modSource = FilterRenderer.getInstance().renderFilter(saturationFilter,
                        IFilterConfig.getConfig().getCurrentBitmap());
                VignetteBlurGroup vignetteGroup = new VignetteBlurGroup();
                vignetteGroup.setBlurRadius((int) blur);
                vignetteGroup.setIntensity(1.5f);
                vignetteGroup.setOverlayBitmap(modSource);
                addFilter(saturationFilter);
                addFilter(vignetteGroup);
                break;
            case NOIR:
                GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                // Levels are set with an input range of 0.2 to 0.85 and a mid value of 1, so tones
                // outside that band clip.
                levelsFilter.setMin(0.2f, 1f, 0.85f);

                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
                vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));

                addFilter(saturationFilter);
                addFilter(levelsFilter);
                addFilter(vignetteFilter);
                break;
            case NORMAL:
                addFilter(saturationFilter);
                break;
            case VENUS:
                // VENUS and MARS share this step. They differ only in the blend that combines the
                // grey chain with the pre-rendered grey copy: screen here, and overlay in MARS.
                modSource = FilterRenderer.getInstance().renderFilter(saturationFilter,
                        IFilterConfig.getConfig().getCurrentBitmap());
                GPUImageTwoInputFilter filter;
                filter = new GPUImageScreenBlendFilter();
                filter.setBitmap(modSource);
                addFilter(saturationFilter);
                addFilter(filter);
                break;
            case MARS:
                modSource = FilterRenderer.getInstance().renderFilter(saturationFilter,
                        IFilterConfig.getConfig().getCurrentBitmap());
                filter = new GPUImageOverlayBlendFilter();
                filter.setBitmap(modSource);
                addFilter(saturationFilter);
                addFilter(filter);
                break;
            case WASH:
                GPUImageToneCurveFilter washFilter = new GPUImageToneCurveFilter();
                // A curve with two points maps 0 to 0.15 and 1 to 0.85, which flattens contrast
                // across the whole range.
                washFilter.setRgbCompositeControlPoints(new PointF[] {
                        new PointF(0.0f, 0.15f),
                        new PointF(1f, 0.85f)
                });
                addFilter(saturationFilter);
                addFilter(washFilter);
                break;
            default:
                break;
        }
    }

}
