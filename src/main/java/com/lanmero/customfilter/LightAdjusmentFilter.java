/*
 * Wraps a single levels filter whose mid value is 1 shifted by offset. DARKEN sets it to 0.8 and
 * LIGHTEN to 1.2, with input and output ranges left at 0 to 1. Any other case adds an unconfigured
 * levels filter.
 */
package com.lanmero.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;

public class LightAdjusmentFilter extends GPUImageFilterGroup {
    private float offset = 0.2f;

    public static enum Mode {
        DARKEN, LIGHTEN
    }

    public LightAdjusmentFilter(final Mode mode) {
        GPUImageLevelsFilter levelsFilter;
        switch (mode) {
            case DARKEN:
                levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f, 1f - offset, 1.0f, 0.0f, 1.0f);
                break;

            case LIGHTEN:
                levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f, 1f + offset, 1.f, 0, 1.0f);
                break;

            default:
                levelsFilter = new GPUImageLevelsFilter();
                break;
        }
        addFilter(levelsFilter);
    }
}
