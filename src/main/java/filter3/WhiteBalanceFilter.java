package filter3;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class WhiteBalanceFilter extends GPUImageFilter {
}
