package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LomoFilter extends GPUImageFilter {
    public LomoFilter(Context context) {
    }
}
