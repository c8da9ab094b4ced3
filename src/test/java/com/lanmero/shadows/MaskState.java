package com.lanmero.shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the state the opencv_wrapper library keeps per handle: the base image, a
 * one-byte-per-pixel mask (255 kept, 0 removed), round brush and eraser strokes, and a history of
 * committed masks for undo and redo.
 */
final class MaskState {
    private static final Map<Long, MaskState> STATES = new HashMap<>();
    private static long nextHandle = 1;

    final int rows;
    final int cols;
    final byte[] image;
    final int imageChannels;
    byte[] mask;
    int radius = 10;
    int eraseRadius = 10;
    boolean magicErase;
    int edgeStrength;
    boolean smoothing;
    int magicBrushPoints;
    int magicErasePoints;
    private final List<byte[]> history = new ArrayList<>();
    private int index;

    private MaskState(long baseMat) {
        rows = MatAccess.rows(baseMat);
        cols = MatAccess.cols(baseMat);
        image = MatAccess.readAll(baseMat);
        imageChannels = MatAccess.channels(baseMat);
        mask = new byte[rows * cols];
        history.add(mask.clone());
    }

    static synchronized long create(long baseMat) {
        long handle = nextHandle++;
        STATES.put(handle, new MaskState(baseMat));
        return handle;
    }

    static synchronized MaskState get(long handle) {
        return STATES.get(handle);
    }

    void fill(int value) {
        java.util.Arrays.fill(mask, (byte) value);
        history.clear();
        history.add(mask.clone());
        index = 0;
    }

    /** Paints a disc of the brush radius around (x, y) in image pixels. */
    void stamp(float x, float y, int value) {
        int r = Math.max(1, value == 0 ? eraseRadius : radius);
        int cx = Math.round(x);
        int cy = Math.round(y);
        for (int row = Math.max(0, cy - r); row <= Math.min(rows - 1, cy + r); row++) {
            for (int col = Math.max(0, cx - r); col <= Math.min(cols - 1, cx + r); col++) {
                int dx = col - cx;
                int dy = row - cy;
                if (dx * dx + dy * dy <= r * r) {
                    mask[row * cols + col] = (byte) value;
                }
            }
        }
    }

    /** Magic brush: the disc, but only pixels whose colour is near the colour under (x, y). */
    void stampSimilar(float x, float y, int value) {
        int cx = Math.round(x);
        int cy = Math.round(y);
        if (cx < 0 || cy < 0 || cx >= cols || cy >= rows) {
            return;
        }
        int r = Math.max(1, value == 0 ? eraseRadius : radius);
        int threshold = 40 + 4 * edgeStrength;
        int seed = (cy * cols + cx) * imageChannels;
        for (int row = Math.max(0, cy - r); row <= Math.min(rows - 1, cy + r); row++) {
            for (int col = Math.max(0, cx - r); col <= Math.min(cols - 1, cx + r); col++) {
                int dx = col - cx;
                int dy = row - cy;
                if (dx * dx + dy * dy > r * r) {
                    continue;
                }
                int p = (row * cols + col) * imageChannels;
                int distance = 0;
                for (int c = 0; c < Math.min(3, imageChannels); c++) {
                    distance += Math.abs((image[p + c] & 0xff) - (image[seed + c] & 0xff));
                }
                if (distance <= threshold) {
                    mask[row * cols + col] = (byte) value;
                }
            }
        }
    }

    /** Keeps the current mask as a new history step; later steps are dropped. */
    void commit() {
        while (history.size() > index + 1) {
            history.remove(history.size() - 1);
        }
        history.add(mask.clone());
        index = history.size() - 1;
    }

    /**
     * Pushes a given mask as a layer of its own. Pushed onto the start mask (no stroke kept above it), it takes that
     * mask's place as the bottom layer, so undo stops at the pushed mask.
     */
    void push(byte[] pushed) {
        mask = pushed;
        commit();
        if (index == 1) {
            history.remove(0);
            index = 0;
        }
    }

    void undo() {
        if (index > 0) {
            index--;
            mask = history.get(index).clone();
        }
    }

    void redo() {
        if (index < history.size() - 1) {
            index++;
            mask = history.get(index).clone();
        }
    }

    boolean canUndo() {
        return index > 0;
    }

    boolean canRedo() {
        return index < history.size() - 1;
    }

    int undoCount() {
        return index;
    }

    byte[] lastCommitted() {
        return history.get(index).clone();
    }

    /** A magic stroke at (x, y) on the handle's mask: keeps to similar colours and counts the point. */
    static void magicStroke(long handle, float x, float y, int value) {
        MaskState s = get(handle);
        if (s != null) {
            s.stampSimilar(x, y, value);
            if (value == 0) {
                s.magicErasePoints++;
            } else {
                s.magicBrushPoints++;
            }
        }
    }

    static void setEdgeStrength(long handle, int edgeWidth) {
        MaskState s = get(handle);
        if (s != null) {
            s.edgeStrength = edgeWidth;
        }
    }

    static void undo(long handle) {
        MaskState s = get(handle);
        if (s != null) {
            s.undo();
        }
    }

    static void redo(long handle) {
        MaskState s = get(handle);
        if (s != null) {
            s.redo();
        }
    }

    static boolean canUndo(long handle) {
        MaskState s = get(handle);
        return s != null && s.canUndo();
    }

    static boolean canRedo(long handle) {
        MaskState s = get(handle);
        return s != null && s.canRedo();
    }

    static int magicBrushPoints(long handle) {
        MaskState s = get(handle);
        return s == null ? 0 : s.magicBrushPoints;
    }

    static int magicErasePoints(long handle) {
        MaskState s = get(handle);
        return s == null ? 0 : s.magicErasePoints;
    }

    /** Writes the handle's mask into the Mat. */
    static void writeMask(long handle, long mat) {
        MaskState s = get(handle);
        if (s != null) {
            MatAccess.writeGray(mat, s.rows, s.cols, s.mask.clone());
        }
    }

    /** Drops the strokes since the last commit and writes the committed mask into the Mat. */
    static void revertToLastCommitted(long handle, long mat) {
        MaskState s = get(handle);
        if (s != null) {
            s.mask = s.lastCommitted();
            writeMask(handle, mat);
        }
    }

    /** Smoothens the mask held in the Mat in place. */
    static void smoothenMat(long mat, int passes) {
        int r = MatAccess.rows(mat);
        int c = MatAccess.cols(mat);
        MatAccess.writeGray(mat, r, c, smoothen(MatAccess.readGray(mat), r, c, passes));
    }

    /** A 3x3 box blur of a one-byte-per-pixel mask, repeated passes times. */
    static byte[] smoothen(byte[] gray, int r, int c, int passes) {
        byte[] src = gray;
        for (int pass = 0; pass < passes; pass++) {
            byte[] out = new byte[src.length];
            for (int row = 0; row < r; row++) {
                for (int col = 0; col < c; col++) {
                    int sum = 0;
                    int n = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int y = row + dy;
                            int x = col + dx;
                            if (y >= 0 && x >= 0 && y < r && x < c) {
                                sum += src[y * c + x] & 0xff;
                                n++;
                            }
                        }
                    }
                    out[row * c + col] = (byte) (sum / n);
                }
            }
            src = out;
        }
        return src;
    }
}
