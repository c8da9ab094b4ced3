/*
 * Gives Robolectric bodies for the filter's native calls, keeping all state in a MaskState looked
 * up by the handle that nativeSetOriginalMat gets from MaskState.create, so that call must come
 * first. Point arrays are read from their Mat address through MatAccess and stamped as discs: 255
 * for foreground, auto-cutout and brush points, and 0 for background and erase points. Manual
 * masks are merged pixel by pixel, magic strokes add only similar colours, and
 * nativeProcessOnOriginalMat commits the current mask as an undo step. With an unknown handle
 * every call does nothing or answers false or 0.
 */
package com.lanmero.shadows;

import com.lanmero.jni.EdgePreservingGrabCutPointFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain bodies for the opencv_wrapper natives of EdgePreservingGrabCutPointFilter (the library
 * can't be had): foreground and brush points and the manual brush mask set the mask, background,
 * erase points and the manual erase mask clear it, magic strokes keep to similar colours, and
 * processing commits the mask for undo/redo. See MaskState.
 */
@Implements(EdgePreservingGrabCutPointFilter.class)
public class ShadowEdgePreservingGrabCutPointFilter {

    /**
     * Each row of the points Mat is one x, y pair in image pixels; the disc uses the radius last
     * set by nativeSetBrushRadius for 255 or nativeSetEraseRadius for 0, with a minimum of 1.
     */
    private static void stampAll(long handle, long pointsMat, int value) {
        MaskState s = MaskState.get(handle);
        if (s == null) {
            return;
        }
        for (float[] p : MatAccess.readPoints(pointsMat)) {
            s.stamp(p[0], p[1], value);
        }
    }

    /**
     * A manual mask of another size is ignored without error; only the first channel is read,
     * through readGray.
     */
    private static void combine(long handle, long maskMat, boolean brush) {
        MaskState s = MaskState.get(handle);
        if (s == null || MatAccess.rows(maskMat) != s.rows || MatAccess.cols(maskMat) != s.cols) {
            return;
        }
        byte[] manual = MatAccess.readGray(maskMat);
        for (int i = 0; i < manual.length; i++) {
            // Only marked pixels change the mask: a manual value of 128 forces 255 (brush) or 0
            // (erase), while 127 or below leaves that pixel as it was.
            if ((manual[i] & 0xff) > 127) {
                s.mask[i] = (byte) (brush ? 255 : 0);
            }
        }
    }

    @Implementation
    protected static long nativeSetOriginalMat(long nativeObjAddr, boolean filter) {
        // The Mat's size, channels and pixels are copied into the new state here, so later changes
        // to that Mat are not seen by the magic colour check.
        return MaskState.create(nativeObjAddr);
    }

    @Implementation
    protected static void nativeSetManualBrushMask(long nativeHandle, long manualBrushArray) {
        combine(nativeHandle, manualBrushArray, true);
    }

    @Implementation
    protected static void nativeSetManualEraseMask(long nativeHandle, long manualEraseArray) {
        combine(nativeHandle, manualEraseArray, false);
    }

    @Implementation
    protected static void nativeSetForegroundPoints(long nativeHandle, long foregroundArray) {
        stampAll(nativeHandle, foregroundArray, 255);
    }

    @Implementation
    protected static void nativeSetAutoCutoutForegroundPoints(long nativeHandle, long autoCutoutForegroundPointArray) {
        stampAll(nativeHandle, autoCutoutForegroundPointArray, 255);
    }

    @Implementation
    protected static void nativeSetBackgroundPoints(long nativeHandle, long backgroundPointArray) {
        stampAll(nativeHandle, backgroundPointArray, 0);
    }

    @Implementation
    protected static void nativeSetBrushPointArray(long nativeHandle, long brushPointArray) {
        stampAll(nativeHandle, brushPointArray, 255);
    }

    @Implementation
    protected static void nativeSetEdgeStrength(long nativeHandle, int edgeWidth) {
        MaskState.setEdgeStrength(nativeHandle, edgeWidth);
    }

    @Implementation
    protected static void nativeSetErasePointArray(long nativeHandle, long erasePointArray) {
        stampAll(nativeHandle, erasePointArray, 0);
    }

    @Implementation
    protected static void nativeSetBrushRadius(long nativeHandle, int radius, float sigma) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.radius = radius;
        }
    }

    @Implementation
    protected static void nativeSetEraseRadius(long nativeHandle, int radius, float sigma) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.eraseRadius = radius;
        }
    }

    @Implementation
    protected static void nativeSmoothenBorders(long nativeHandle, long maskMat, int edgeWidth) {
        // The pass count is clamped to 1..5, so edgeWidth 0 gives one pass and 8 gives five; the
        // blur works on the given Mat only and leaves the stored mask alone.
        MaskState.smoothenMat(maskMat, Math.max(1, Math.min(5, edgeWidth)));
    }

    @Implementation
    protected static void nativeUndoFilter(long nativeHandle) {
        MaskState.undo(nativeHandle);
    }

    @Implementation
    protected static void nativeApplyBrushAtPoint(long nativeHandle, float x, float y) {
        // The point is counted even when it falls outside the image and stampSimilar paints
        // nothing; magic strokes are not committed until processing.
        MaskState.magicStroke(nativeHandle, x, y, 255);
    }

    @Implementation
    protected static void nativeApplyEraseAtPoint(long nativeHandle, float x, float y) {
        MaskState.magicStroke(nativeHandle, x, y, 0);
    }

    @Implementation
    protected static void nativeApplyFilterOnMask(long nativeHandle, long mat) {
        // the given mask (a lasso or loaded mask) becomes the filter's mask, unrefined
        MaskState s = MaskState.get(nativeHandle);
        // When sizes differ the stored mask stays, and the next line still overwrites the Mat with
        // it at the state's size.
        if (s != null && MatAccess.rows(mat) == s.rows && MatAccess.cols(mat) == s.cols) {
            s.mask = MatAccess.readGray(mat);
        }
        MaskState.writeMask(nativeHandle, mat);
    }

    @Implementation
    protected static void nativeApplyRedoMode(long nativeHandle) {
        MaskState.redo(nativeHandle);
    }

    @Implementation
    protected static void nativeEnableMagicBrushMode(long nativeHandle) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.magicErase = false;
        }
    }

    @Implementation
    protected static void nativeEnableMagicEraseMode(long nativeHandle) {
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.magicErase = true;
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
    protected static void nativeGetProcessedMaskMat(long nativeHandle, long mat) {
        MaskState.writeMask(nativeHandle, mat);
    }

    @Implementation
    protected static boolean nativeIsRedoModeAvailable(long nativeHandle) {
        return MaskState.canRedo(nativeHandle);
    }

    @Implementation
    protected static boolean nativeIsUndoModeAvailable(long nativeHandle) {
        return MaskState.canUndo(nativeHandle);
    }

    /**
     * Commits the mask built so far and hands it back in the first Mat: both callers
     * (processOnOriginal) pass the mask Mat they read back first and the scaled picture second.
     */
    @Implementation
    protected static void nativeProcessOnOriginalMat(long nativeHandle, long scaledMat, long lastProcessedNonFilteredMask) {
        // Committing drops any redo steps above the current one before adding this mask.
        MaskState s = MaskState.get(nativeHandle);
        if (s != null) {
            s.commit();
            // The first Mat is recreated as a one-channel 8-bit image of the state's size and
            // holds the committed mask.
            MaskState.writeMask(nativeHandle, scaledMat);
        }
    }

    @Implementation
    protected static void nativeRevertToLastProcessedMaskMat(long nativeHandle, long lastProcessedNonFilteredMask) {
        // The mask goes back to a copy of the current history step, discarding strokes made since
        // the last commit, undo or redo.
        MaskState.revertToLastCommitted(nativeHandle, lastProcessedNonFilteredMask);
    }
}
