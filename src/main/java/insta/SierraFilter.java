package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SierraFilter extends GPUImageFilter {
    public SierraFilter(Context context) {
    }
}
