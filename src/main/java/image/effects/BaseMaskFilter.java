package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class BaseMaskFilter extends GPUImageTwoInputFilter {
    public BaseMaskFilter() { super(""); }
}
