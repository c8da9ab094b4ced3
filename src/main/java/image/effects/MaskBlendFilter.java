package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class MaskBlendFilter extends GPUImageTwoInputFilter {
    public MaskBlendFilter() { super(""); }
}
