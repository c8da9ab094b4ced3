package com.lanmero.shadows;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.lang.reflect.Method;

/**
 * Reads and writes an OpenCV Mat known only by its native address, as the project's native
 * filters receive it, through Mat's own static natives. No Java Mat is wrapped around the
 * address, so nothing frees it twice.
 */
final class MatAccess {
    private static Method rows;
    private static Method cols;
    private static Method type;
    private static Method create;
    private static Method getBytes;
    private static Method putBytes;
    private static Method getValues;

    private MatAccess() {
    }

    private static synchronized void init() throws ReflectiveOperationException {
        if (rows != null) {
            return;
        }
        rows = Mat.class.getDeclaredMethod("n_rows", long.class);
        cols = Mat.class.getDeclaredMethod("n_cols", long.class);
        type = Mat.class.getDeclaredMethod("n_type", long.class);
        create = Mat.class.getDeclaredMethod("n_create", long.class, int.class, int.class, int.class);
        getBytes = Mat.class.getDeclaredMethod("nGetB", long.class, int.class, int.class, int.class, byte[].class);
        putBytes = Mat.class.getDeclaredMethod("nPutB", long.class, int.class, int.class, int.class, byte[].class);
        getValues = Mat.class.getDeclaredMethod("nGet", long.class, int.class, int.class);
        for (Method m : new Method[]{rows, cols, type, create, getBytes, putBytes, getValues}) {
            m.setAccessible(true);
        }
    }

    private static Object call(String name, Object... args) {
        try {
            init();
            Method method = name.equals("rows") ? rows : name.equals("cols") ? cols : name.equals("type") ? type
                    : name.equals("create") ? create : name.equals("getBytes") ? getBytes
                    : name.equals("putBytes") ? putBytes : getValues;
            return method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int rows(long addr) {
        return (Integer) call("rows", addr);
    }

    static int cols(long addr) {
        return (Integer) call("cols", addr);
    }

    static int channels(long addr) {
        return CvType.channels((Integer) call("type", addr));
    }

    /** One byte per pixel: the first channel of an 8-bit Mat. */
    static byte[] readGray(long addr) {
        int r = rows(addr);
        int c = cols(addr);
        int ch = channels(addr);
        byte[] all = new byte[r * c * ch];
        if (all.length > 0) {
            call("getBytes", addr, 0, 0, all.length, all);
        }
        if (ch == 1) {
            return all;
        }
        byte[] gray = new byte[r * c];
        for (int i = 0; i < gray.length; i++) {
            gray[i] = all[i * ch];
        }
        return gray;
    }

    /** The whole 8-bit Mat as bytes, all channels. */
    static byte[] readAll(long addr) {
        byte[] all = new byte[rows(addr) * cols(addr) * channels(addr)];
        if (all.length > 0) {
            call("getBytes", addr, 0, 0, all.length, all);
        }
        return all;
    }

    /** The points of a MatOfPoint or MatOfPoint2f (one x, y pair per row). */
    static float[][] readPoints(long addr) {
        int r = rows(addr) * cols(addr);
        float[][] points = new float[r][];
        for (int i = 0; i < r; i++) {
            double[] v = (double[]) call("getValues", addr, i, 0);
            points[i] = new float[]{(float) v[0], (float) v[1]};
        }
        return points;
    }

    /** Makes the Mat rows x cols CV_8UC1 and fills it. */
    static void writeGray(long addr, int r, int c, byte[] gray) {
        call("create", addr, r, c, CvType.CV_8UC1);
        if (gray.length > 0) {
            call("putBytes", addr, 0, 0, gray.length, gray);
        }
    }
}
