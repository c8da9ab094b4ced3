package filter3;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * White balance (temperature and tint) over the picture, as GPUImage's filter computes it.
 */
public class WhiteBalanceFilter extends GPUImageWhiteBalanceFilter {
}
