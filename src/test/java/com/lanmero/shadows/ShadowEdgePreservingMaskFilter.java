/*
 * Gives Robolectric bodies for this filter's native calls on the same MaskState store, with
 * nativeSetBaseMat creating the handle the other calls need. Manual brush and erase points stamp
 * full discs, while plain brush and erase points go through magicStroke and touch only pixels near
 * the colour under the point. nativeUpdateProcessedMaskMatArray commits the current mask for undo
 * and redo, and nativeUpdateMaskMat pushes a whole mask as its own layer. Unknown handles make
 * calls do nothing or answer false or 0.
 */
package com.lanmero.shadows;

import com.lanmero.jni.EdgePreservingMaskFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain bodies for the opencv_wrapper natives of EdgePreservingMaskFilter (the library can't be
 * had): a mask painted with round strokes, magic strokes limited to similar colours, and undo/redo
 * over committed masks. See MaskState.
 */
@Implements(EdgePreservingMaskFilter.class)
public class ShadowEdgePreservingMaskFilter {

    @Implementation
    protected static long nativeSetBaseMat(long nativeObjAddr) {
        return MaskState.create(nativeObjAddr);
    }

    @Implementation
    protected static void nativeUpdateMaskMat(long handle, long mat) {
        MaskState s = MaskState.get(handle);
        // A pushed mask straight on the start mask replaces it: history [start] becomes [start,
        // pushed] at index 1, then [pushed] at index 0, so undo cannot go below it.
        if (s != null && MatAccess.rows(mat) == s.rows && MatAccess.cols(mat) == s.cols) {
            s.push(MatAccess.readGray(mat));
        }
    }

    @Implementation
    protected static void nativeGetMaskMat(long handle, long mat) {
        MaskState s = MaskState.get(handle);
        if (s != null) {
            // With real-time smoothing on, only the copy handed out gets one 3x3 box-blur pass;
            // the stored mask keeps its hard values.
            MatAccess.writeGray(mat, s.rows, s.cols, s.smoothing ? MaskState.smoothen(s.mask, s.rows, s.cols, 1) : s.mask.clone());
        }
    }

    @Implementation
    protected static void nativeUpdateProcessedMaskMatArray(long handle) {
        MaskState s = MaskState.get(handle);
        if (s != null) {
            s.commit();
        }
    }

    @Implementation
    protected static void nativeAddBrushPoint(long nativeHandle, float x, float y) {
        // A magic stroke: colour distance over up to three channels must be within 40 + 4 × edge
        // strength, so strength 5 allows 60.
        MaskState.magicStroke(nativeHandle, x, y, 255);
    }

    @Implementation
    protected static void nativeAddManualBrushPoint(long nativeHandle, float x, float y) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.stamp(x, y, 255);
        }
    }

    @Implementation
    protected static void nativeAddErasePoint(long nativeHandle, float x, float y) {
        MaskState.magicStroke(nativeHandle, x, y, 0);
    }

    @Implementation
    protected static void nativeAddManualErasePoint(long nativeHandle, float x, float y) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.stamp(x, y, 0);
        }
    }

    @Implementation
    protected static void nativeSetBrushSize(long nativeHandle, int radius, float sigma) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            // Brush and erase share one radius here, so a later erase stroke is as wide as the
            // brush.
            s.radius = radius;
            s.eraseRadius = radius;
        }
    }

    @Implementation
    protected static void nativeSetDefaultMaskValue(long handle, int value) {
        MaskState s = MaskState.get(handle);
        if (s != null) {
            // Filling resets history to this one mask, so every earlier undo and redo step is lost
            // and the undo count becomes 0.
            s.fill(value);
        }
    }

    @Implementation
    protected static void nativeSmoothenBorders(long nativeHandle, long maskMat) {
        // Always two blur passes over the given Mat; the stored mask is not changed.
        MaskState.smoothenMat(maskMat, 2);
    }

    @Implementation
    protected static void nativeSetEdgeStrength(long nativeHandle, int edgeWidth) {
        MaskState.setEdgeStrength(nativeHandle, edgeWidth);
    }

    @Implementation
    protected static void nativeEnableRealTimeSmoothing(long nativeHandle, boolean enable) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.smoothing = enable;
        }
    }

    @Implementation
    protected static void nativeUndoFilter(long nativeHandle) {
        MaskState.undo(nativeHandle);
    }

    @Implementation
    protected static void nativeApplyRedoMode(long nativeHandle) {
        MaskState.redo(nativeHandle);
    }

    @Implementation
    protected static void nativeGetInvertMaskMat(long handle, long invertMat) {
        MaskState s = MaskState.get(handle);
        if (s != null) {
            byte[] inverted = new byte[s.mask.length];
            for (int i = 0; i < inverted.length; i++) {
                // Each value is mirrored: 255 becomes 0, 0 becomes 255, and a blurred 100 becomes
                // 155.
                inverted[i] = (byte) (255 - (s.mask[i] & 0xff));
            }
            MatAccess.writeGray(invertMat, s.rows, s.cols, inverted);
        }
    }

    @Implementation
    protected static int nativeGetMagicBrushPointCount(long nativeHandle) {
        return MaskState.magicBrushPoints(nativeHandle);
    }

    @Implementation
    protected static int nativeGetMagicErasePointCount(long nativeHandle) {
        return MaskState.magicErasePoints(nativeHandle);
    }

    @Implementation
    protected static boolean nativeIsRedoModeAvailable(long nativeHandle) {
        return MaskState.canRedo(nativeHandle);
    }

    @Implementation
    protected static boolean nativeIsUndoModeAvailable(long nativeHandle) {
        return MaskState.canUndo(nativeHandle);
    }

    @Implementation
    protected static void nativeRevertToLastProcessedMaskMat(long nativeHandle, long lastProcessedNonFilteredMask) {
        MaskState.revertToLastCommitted(nativeHandle, lastProcessedNonFilteredMask);
    }

    @Implementation
    protected static int nativeUndoCountAvailable(long nativeHandle) {
        MaskState s = MaskState.get(nativeHandle);
        // The count equals the history index: two commits after creation or a fill give 2, and one
        // undo brings it to 1.
        return s == null ? 0 : s.undoCount();
    }
}
