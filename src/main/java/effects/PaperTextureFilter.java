package effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PaperTextureFilter extends GPUImageFilter {
}
