// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
