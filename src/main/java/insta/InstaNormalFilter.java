package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InstaNormalFilter extends GPUImageFilter {
    public InstaNormalFilter(Context context) {
    }
}
