package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SutroFilter extends GPUImageFilter {
    public SutroFilter(Context context) {
    }
}
