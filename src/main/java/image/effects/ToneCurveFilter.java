package image.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ToneCurveFilter extends GPUImageFilter {
}
