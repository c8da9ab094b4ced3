/*
 * Chains a contrast filter at 1.25 and then a saturation filter at 0.3, in that order, as one
 * filter group.
 */
package app.filter2;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class ContrastSaturationGroup extends GPUImageFilterGroup {

    public ContrastSaturationGroup() {
        GPUImageContrastFilter contrast = new GPUImageContrastFilter(1.25f);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(0.3f);
        addFilter(contrast);
        addFilter(saturation);
    }
}
