package effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LockedItem extends GPUImageFilter {
}
