/*
 * Combines a saturation filter and a white balance filter, always in that order. COLD sets
 * saturation 0.8 and temperature 4500, while WARM sets 1.5 and 6500. Any other case keeps the
 * library defaults for both filters.
 */
package com.lanmero.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class DailyKelvinFilter extends GPUImageFilterGroup {

    public static enum Mode {
        WARM, COLD
    }

    public DailyKelvinFilter(final Mode mode) {
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        switch (mode) {
            case COLD:
                saturationFilter.setSaturation(0.8f);
                whiteBalanceFilter.setTemperature(4500f);
                break;

            case WARM:
                saturationFilter.setSaturation(1.5f);
                whiteBalanceFilter.setTemperature(6500f);
                break;

            default:
                break;


        }
        addFilter(saturationFilter);
        addFilter(whiteBalanceFilter);
    }
}
