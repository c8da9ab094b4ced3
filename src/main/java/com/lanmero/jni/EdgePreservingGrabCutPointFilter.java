/*
 * Drives a native mask-editing engine through an opaque long handle. setOriginalMat asks the
 * native side to build the engine for an OpenCV image and keeps the returned handle, and every
 * other public method forwards that handle, plus coordinates, sizes or Mat native addresses, to a
 * matching static native method. The class keeps no state but the handle, so brush, erase,
 * magic-mode, undo and redo state all live on the native side. setOriginalMat therefore has to run
 * first, and isValid tells whether it has.
 */
package com.lanmero.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class EdgePreservingGrabCutPointFilter {

    /**
     * Stays 0 until setOriginalMat assigns it; only isValid checks it, so every other method
     * passes 0 to native code if called before setOriginalMat.
     */
    private long nativeHandle = 0;

    public void undo() {
        nativeUndoFilter(nativeHandle);
    }

    public void applyBrushAtPoint(float x, float y) {
        nativeApplyBrushAtPoint(nativeHandle, x, y);
    }

    public void applyEraseAtPoint(float x, float y) {
        nativeApplyEraseAtPoint(nativeHandle, x, y);
    }

    /**
     * The mask must be non-null because getNativeObjAddr runs in Java before the native call, so a
     * null Mat throws NullPointerException here; the same holds for every Mat or MatOfPoint
     * argument in this class.
     */
    public void applyFilterOnMask(Mat mask) {
        nativeApplyFilterOnMask(nativeHandle, mask.getNativeObjAddr());
    }

    public void redo() {
        nativeApplyRedoMode(nativeHandle);
    }

    public void enableMagicBrushMode() {
        nativeEnableMagicBrushMode(nativeHandle);
    }

    public void enableMagicEraseMode() {
        nativeEnableMagicEraseMode(nativeHandle);
    }

    /**
     * The count comes straight from the native engine on each call, since nothing is cached on the
     * Java side.
     */
    public int getMagicBrushPointCount() {
        return nativeGetMagicBrushPointCount(nativeHandle);
    }

    public int getMagicErasePointCount() {
        return nativeGetMagicErasePointCount(nativeHandle);
    }

    public void getProcessedMask(Mat mask) {
        nativeGetProcessedMaskMat(nativeHandle, mask.getNativeObjAddr());
    }

    public boolean isValid() {
        return nativeHandle != 0;
    }

    public boolean isRedoAvailable() {
        return nativeIsRedoModeAvailable(nativeHandle);
    }

    public boolean isUndoAvailable() {
        return nativeIsUndoModeAvailable(nativeHandle);
    }

    /**
     * srcMat goes to the native parameter named scaledMat and maskedMat to the one named
     * lastProcessedNonFilteredMask, so the argument order must match the native signature.
     */
    public void processOnOriginal(Mat srcMat, Mat maskedMat) {
        nativeProcessOnOriginalMat(nativeHandle, srcMat.getNativeObjAddr(), maskedMat.getNativeObjAddr());
    }

    public void revertToLastProcessedMask(Mat lastProcessedNonFilteredMask) {
        nativeRevertToLastProcessedMaskMat(nativeHandle, lastProcessedNonFilteredMask.getNativeObjAddr());
    }

    public void setAutoCutoutForegroundPoints(MatOfPoint foregroundPoint) {
        nativeSetAutoCutoutForegroundPoints(nativeHandle, foregroundPoint.getNativeObjAddr());
    }

    public void setBackgroundPoints(MatOfPoint backgroundPointArray) {
        nativeSetBackgroundPoints(nativeHandle, backgroundPointArray.getNativeObjAddr());
    }

    public void setBrushPointArray(MatOfPoint brushPointArray) {
        nativeSetBrushPointArray(nativeHandle, brushPointArray.getNativeObjAddr());
    }

    /**
     * Radius and sigma are forwarded without any range check; setEraseRadius does the same for the
     * erase tool.
     */
    public void setBrushRadius(int radius, float sigma) {
        nativeSetBrushRadius(nativeHandle, radius, sigma);
    }

    public void setEdgeStrength(int strength) {
        nativeSetEdgeStrength(nativeHandle, strength);
    }

    public void setErasePointArray(MatOfPoint erasePointArray) {
        nativeSetErasePointArray(nativeHandle, erasePointArray.getNativeObjAddr());
    }

    public void setEraseRadius(int radius, float sigma) {
        nativeSetEraseRadius(nativeHandle, radius, sigma);
    }

    public void setForegroundPoints(MatOfPoint foregroundPoint) {
        nativeSetForegroundPoints(nativeHandle, foregroundPoint.getNativeObjAddr());
    }

    public void setManualBrushMask(Mat manualBrushMask) {
        nativeSetManualBrushMask(nativeHandle, manualBrushMask.getNativeObjAddr());
    }

    public void setManualEraseMask(Mat manualEraseMask) {
        nativeSetManualEraseMask(nativeHandle, manualEraseMask.getNativeObjAddr());
    }

    /**
     * Each call replaces the handle with a new one from the native side, and the previous handle
     * is not passed back to native code here; the filter flag is always false.
     */
    public void setOriginalMat(Mat mat) {
        nativeHandle = nativeSetOriginalMat(mat.getNativeObjAddr(), false);
    }

    public void smoothenBorders(Mat maskMat, int edgeWidth){
        nativeSmoothenBorders(nativeHandle, maskMat.getNativeObjAddr(), edgeWidth);
    }

    /*native functions*/
    private static native long nativeSetOriginalMat(long nativeObjAddr, boolean filter);
    private static native void nativeSetManualBrushMask(long nativeHandle, long manualBrushArray);
    private static native void nativeSetManualEraseMask(long nativeHandle, long manualEraseArray);
    private static native void nativeSetForegroundPoints(long nativeHandle, long foregroundArray);

    private static native void nativeSetAutoCutoutForegroundPoints(long nativeHandle, long autoCutoutForegroundPointArray);
    private static native void nativeSetBackgroundPoints(long nativeHandle, long backgroundPointArray);
    private static native void nativeSetBrushPointArray(long nativeHandle, long brushPointArray);
    /**
     * The value given to setEdgeStrength arrives here in the parameter named edgeWidth.
     */
    private static native void nativeSetEdgeStrength(long nativeHandle, int edgeWidth);
    private static native void nativeSetErasePointArray(long nativeHandle, long erasePointArray);
    private static native void nativeSetBrushRadius(long nativeHandle, int radius, float sigma);
    private static native void nativeSetEraseRadius(long nativeHandle, int radius, float sigma);
    private static native void nativeSmoothenBorders(long nativeHandle,long maskMat,int edgeWidth);

    private static native void nativeUndoFilter(long nativeHandle);
    private static native void nativeApplyBrushAtPoint(long nativeHandle, float x, float y);
    private static native void nativeApplyEraseAtPoint(long nativeHandle, float x, float y);
    private static native void nativeApplyFilterOnMask(long nativeHandle, long mat);
    private static native void nativeApplyRedoMode(long nativeHandle);
    private static native void nativeEnableMagicBrushMode(long nativeHandle);
    private static native void nativeEnableMagicEraseMode(long nativeHandle);
    private static native int nativeGetMagicBrushPointCount(long nativeHandle);
    private static native int nativeGetMagicErasePointCount(long nativeHandle);
    private static native void nativeGetProcessedMaskMat(long nativeHandle, long mat);
    private static native boolean nativeIsRedoModeAvailable(long nativeHandle);
    private static native boolean nativeIsUndoModeAvailable(long nativeHandle);
    private static native void nativeProcessOnOriginalMat(long nativeHandle, long scaledMat, long lastProcessedNonFilteredMask);
    private static native void nativeRevertToLastProcessedMaskMat(long nativeHandle, long lastProcessedNonFilteredMask);
}
