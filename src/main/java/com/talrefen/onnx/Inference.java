/*
 * Wraps a native library, loaded once when the class initializes, that keeps an inference session
 * behind a long handle. One constructor creates an enhancement session and the other a LAMA
 * inpainting session. enhance and inpaint allocate an output bitmap with the input's size and
 * config and pass it with the handle to the native side. release frees the session and zeroes the
 * handle, and finalize calls release.
 */
package com.talrefen.onnx;

import android.content.Context;
import android.graphics.Bitmap;

public class Inference {
    /**
     * Native session handle; set to 0 by release.
     */
    private long nativeHandle;

    static {
        System.loadLibrary("onnx");
    }

    public Inference(Context context, String path, boolean faceDetection){

        nativeHandle = newSelf(context, path, faceDetection);
    }
    /**
     * Static check that needs no session; only a native result of exactly 1 counts as containing
     * faces.
     */
    public static boolean containsFaces(Context context, Bitmap bitmap, String modelPath){
        return hasFaces(context, modelPath, bitmap) == 1;
    }

    public static long createHandle(Context context, String modelPath ){
        return createLamaInstance(context, modelPath );
    }

    public void release(){
        deleteSelf(nativeHandle);
        nativeHandle = 0;
    }
    public Bitmap enhance(Bitmap bitmap){
        // Fixed strength 0.5, passed to the native side as sigma.
        return enhanceWithStrength(bitmap, 0.5f);
    }

    public Bitmap enhanceWithStrength(Bitmap bitmap, float strength){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        return  run(nativeHandle, bitmap, output, strength);
    }
    public Bitmap inpaint(Bitmap image, Bitmap mask){
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig() );

        return runLama(nativeHandle,image, mask, output);
    }

    /**
     * Builds the session through createLamaInstance; this is the form inpaint uses.
     */
    public Inference(Context context, String modelPath){
        nativeHandle = createHandle(context, modelPath);
    }

    private static native int hasFaces(Context context, String modelPath, Bitmap bitmap);

    @Override
    protected void finalize() {
        release();
    }
    private static native long newSelf(Context context, String modelPath, boolean faceDetection);
    private static native void deleteSelf(long nativeHandle);
    private static native Bitmap run(long nativeHandle, Bitmap bitmap, Bitmap output, float sigma);
    private static native Bitmap runLama(long nativeHandle, Bitmap image, Bitmap mask, Bitmap output);

    private static native long createLamaInstance(Context context, String modelPath);


}
