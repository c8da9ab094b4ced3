package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LordKelvinFilter extends GPUImageFilter {
    public LordKelvinFilter(Context context) {
    }
}
