package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PresetShaderFilter extends GPUImageFilter {
}
