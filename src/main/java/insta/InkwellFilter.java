package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InkwellFilter extends GPUImageFilter {
    public InkwellFilter(Context context) {
    }
}
