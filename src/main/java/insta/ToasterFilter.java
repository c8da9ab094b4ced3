package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ToasterFilter extends GPUImageFilter {
    public ToasterFilter(Context context) {
    }
}
