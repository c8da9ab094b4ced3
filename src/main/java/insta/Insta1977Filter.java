package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Insta1977Filter extends GPUImageFilter {
    public Insta1977Filter(Context context) {
    }
}
