package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class EarlybirdFilter extends GPUImageFilter {
    public EarlybirdFilter(Context context) {
    }
}
