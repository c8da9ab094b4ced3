package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AmaroFilter extends GPUImageFilter {
    public AmaroFilter(Context context) {
    }
}
