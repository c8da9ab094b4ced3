package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RiseFilter extends GPUImageFilter {
    public RiseFilter(Context context) {
    }
}
