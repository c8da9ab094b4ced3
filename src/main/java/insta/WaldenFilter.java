package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class WaldenFilter extends GPUImageFilter {
    public WaldenFilter(Context context) {
    }
}
