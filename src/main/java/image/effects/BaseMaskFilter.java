package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * A brush-mask preview: the second bitmap is the mask drawn over the input.
 */
public class BaseMaskFilter extends GPUImageTwoInputFilter {

    public BaseMaskFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
