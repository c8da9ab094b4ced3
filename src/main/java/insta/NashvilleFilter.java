package insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class NashvilleFilter extends GPUImageFilter {
    public NashvilleFilter(Context context) {
    }
}
