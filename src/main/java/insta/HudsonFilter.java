package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class HudsonFilter extends GPUImageFilter {
    public HudsonFilter(Context context) {
    }
}
