package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class XProIIFilter extends GPUImageFilter {
    public XProIIFilter(Context context) {
    }
}
