package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class VignetteBlurGroup extends GPUImageFilterGroup {
}
