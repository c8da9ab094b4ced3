package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class HefeFilter extends GPUImageFilter {
    public HefeFilter(Context context) {
    }
}
