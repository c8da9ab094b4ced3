/*
 * Wraps GPUImage's Gaussian blur in a filter group so it can be used as a group.
 */
package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

/**
 * A Gaussian blur whose size is set in texels.
 */
public class GaussianBlurGroup extends GPUImageFilterGroup {
    private final GPUImageGaussianBlurFilter blurFilter;

    public GaussianBlurGroup() {
        blurFilter = new GPUImageGaussianBlurFilter();
        addFilter(blurFilter);
    }

    public void setBlurSize(float blurSize) {
        // The size goes straight to the single blur filter added in the constructor.
        blurFilter.setBlurSize(blurSize);
    }
}
