package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class BrannanFilter extends GPUImageFilter {
    public BrannanFilter(Context context) {
    }
}
