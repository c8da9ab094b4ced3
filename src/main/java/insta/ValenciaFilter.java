package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ValenciaFilter extends GPUImageFilter {
    public ValenciaFilter(Context context) {
    }
}
