/*
 * Same handle-based bridge as the grab-cut point filter, for a native mask filter. setBaseMat
 * creates the native object from a base Mat and stores its handle; points are then added one at a
 * time as plain or manual brush and erase strokes, and masks are pushed in with updateMaskMat or
 * read back with getMaskMat and getInvertMaskMat. Java keeps only the handle, so undo and redo
 * history, smoothing and point counts live behind it, and setBaseMat must come before the other
 * calls.
 */
package com.lanmero.jni;

import org.opencv.core.Mat;

public class EdgePreservingMaskFilter {

    /**
     * Zero until setBaseMat; redo is the only method that skips the native call while it is zero,
     * and the others forward 0 unchanged.
     */
    private long nativeHandle = 0;

    public void redo() {
        if (nativeHandle != 0){
            nativeApplyRedoMode(nativeHandle);
        }
    }

    /**
     * Brush and erase points each have a plain and a manual variant with separate native entry
     * points; x and y are passed on unchanged.
     */
    public void addBrushPoint(float x, float y) {
        nativeAddBrushPoint(nativeHandle, x, y);
    }

    public void addManualBrushPoint(float x, float y) {
        nativeAddManualBrushPoint(nativeHandle, x, y);
    }

    public void addErasePoint(float x, float y) {
        nativeAddErasePoint(nativeHandle, x ,y);
    }

    public void addManualErasePoint(float x, float y) {
        nativeAddManualErasePoint(nativeHandle, x ,y);
    }

    public void enableRealTimeSmoothing(boolean enabled) {
        nativeEnableRealTimeSmoothing(nativeHandle, enabled);
    }

    public void getInvertMaskMat(Mat invertedMask) {
        nativeGetInvertMaskMat(nativeHandle, invertedMask.getNativeObjAddr());
    }

    public int getMagicBrushPointCount() {
        return nativeGetMagicBrushPointCount(nativeHandle);
    }

    public int getMagicErasePointCount() {
        return nativeGetMagicErasePointCount(nativeHandle);
    }

    public void getMaskMat(Mat mask) {
        nativeGetMaskMat(nativeHandle, mask.getNativeObjAddr());
    }

    /**
     * Gives an int count from the native side, where isUndoAvailable gives only a boolean.
     */
    public int getUndoCount() {
        return nativeUndoCountAvailable(nativeHandle);
    }

    public boolean isRedoAvailable() {
        return nativeIsRedoModeAvailable(nativeHandle);
    }

    public boolean isUndoAvailable() {
        return nativeIsUndoModeAvailable(nativeHandle);
    }

    public void revertToLastProcessedMask(Mat lastProcessedNonFilteredMask) {
        nativeRevertToLastProcessedMaskMat(nativeHandle, lastProcessedNonFilteredMask.getNativeObjAddr());
    }

    /**
     * Replaces the handle on every call; the previous handle is not handed back to native code
     * here.
     */
    public void setBaseMat(Mat mat) {
        nativeHandle = nativeSetBaseMat(mat.getNativeObjAddr());
    }

    public void setBrushSize(int radius, float sigma) {
        nativeSetBrushSize(nativeHandle, radius, sigma);
    }

    /**
     * The int is forwarded unchanged, with no range enforced in Java.
     */
    public void setDefaultMaskValue(int defaultMaskValue) {
        nativeSetDefaultMaskValue(nativeHandle, defaultMaskValue);
    }

    public void setEdgeStrength(int strength) {
        nativeSetEdgeStrength(nativeHandle, strength);
    }

    /**
     * Unlike the grab-cut filter's smoothenBorders, this one takes no edge width argument.
     */
    public void smoothenBorders(Mat maskMat){
        nativeSmoothenBorders(nativeHandle, maskMat.getNativeObjAddr());
    }

    public void undo() {
        nativeUndoFilter(nativeHandle);
    }

    public void updateMaskMat(Mat mask) {
        nativeUpdateMaskMat(nativeHandle, mask.getNativeObjAddr());
    }

    public void updateProcessedMaskMatArray() {
        nativeUpdateProcessedMaskMatArray(nativeHandle);
    }

    /*native functions*/
    private static native long nativeSetBaseMat(long nativeObjAddr);
    private static native void nativeUpdateMaskMat(long handle, long mat);
    private static native void nativeGetMaskMat(long handle, long mat);
    private static native void nativeUpdateProcessedMaskMatArray(long handle);
    private static native void nativeAddBrushPoint(long nativeHandle, float x, float y);
    private static native void nativeAddManualBrushPoint(long nativeHandle, float x, float y);
    private static native void nativeAddErasePoint(long nativeHandle, float x, float y);
    private static native void nativeAddManualErasePoint(long nativeHandle, float x, float y);
    private static native void nativeSetBrushSize(long nativeHandle, int radius, float sigma);
    private static native void nativeSetDefaultMaskValue(long handle, int value);
    private static native void nativeSmoothenBorders(long nativeHandle,long maskMat);
    private static native void nativeSetEdgeStrength(long nativeHandle, int edgeWidth);
    private static native void nativeEnableRealTimeSmoothing(long nativeHandle, boolean enable);

    private static native void nativeUndoFilter(long nativeHandle);
    private static native void nativeApplyRedoMode(long nativeHandle);
    private static native void nativeGetInvertMaskMat(long handle, long invertMat);
    private static native int nativeGetMagicBrushPointCount(long nativeHandle);
    private static native int nativeGetMagicErasePointCount(long nativeHandle);
    private static native boolean nativeIsRedoModeAvailable(long nativeHandle);
    private static native boolean nativeIsUndoModeAvailable(long nativeHandle);
    private static native void nativeRevertToLastProcessedMaskMat(long nativeHandle, long lastProcessedNonFilteredMask);
    private static native int nativeUndoCountAvailable(long nativeHandle);
}
