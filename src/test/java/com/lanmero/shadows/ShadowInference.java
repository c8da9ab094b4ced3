/*
 * Replaces the native calls of Inference with plain Java pixel work so that tests can run without
 * the onnx runtime. newSelf and createLamaInstance each hand out the next number from a shared
 * counter and record it in HANDLES, and deleteSelf drops it again. hasFaces, run and runLama
 * ignore the handle and only read the bitmaps through pixels(). run also asks borderColor for a
 * reference colour.
 */
package com.lanmero.shadows;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrefen.onnx.Inference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain bodies for the onnx natives of Inference (the library and its models can't be had):
 * faces are reported when enough of the picture is skin-toned, segmentation keeps the opaque
 * pixels of a picture with transparency or else the pixels that differ from the border colour,
 * and inpainting fills the masked pixels from their unmasked neighbours.
 */
@Implements(Inference.class)
public class ShadowInference {
    /**
     * Static, so handles stay recorded across instances and tests until deleteSelf removes them;
     * newHandle and deleteSelf both lock on the class.
     */
    private static final Set<Long> HANDLES = new HashSet<>();
    private static long nextHandle = 1;

    /**
     * The first call returns 1, the next 2, and so on, so a zero handle is never handed out.
     */
    private static synchronized long newHandle() {
        long handle = nextHandle++;
        HANDLES.add(handle);
        return handle;
    }

    @Implementation
    protected static long newSelf(Context context, String modelPath, boolean faceDetection) {
        return newHandle();
    }

    @Implementation
    protected static long createLamaInstance(Context context, String modelPath) {
        return newHandle();
    }

    @Implementation
    protected static synchronized void deleteSelf(long nativeHandle) {
        HANDLES.remove(nativeHandle);
    }

    /** 1 when at least a tenth of the pixels are skin-toned, else 0. */
    @Implementation
    protected static int hasFaces(Context context, String modelPath, Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        int skin = 0;
        for (int color : pixels) {
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            // A pixel counts as skin under this rule: for example (192, 128, 96) passes because r
            // > g > b, r - b = 96 and r - g = 64.
            if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15) {
                skin++;
            }
        }
        // For 100 pixels, 10 skin pixels are enough; an empty bitmap gives 0 through the length
        // check rather than passing 0 >= 0.
        return pixels.length > 0 && skin * 10 >= pixels.length ? 1 : 0;
    }

    /** Foreground mask into output: white and opaque where kept, clear elsewhere. */
    @Implementation
    protected static Bitmap run(long nativeHandle, Bitmap bitmap, Bitmap output, float sigma) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = pixels(bitmap);
        boolean hasAlpha = false;
        for (int color : pixels) {
            // A single pixel that is not fully opaque switches the whole picture to alpha mode.
            if ((color >>> 24) != 255) {
                hasAlpha = true;
                break;
            }
        }
        int[] border = borderColor(pixels, width, height);
        int[] mask = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            boolean keep;
            if (hasAlpha) {
                keep = (color >>> 24) > 127;
            } else {
                // Sum of the absolute RGB differences from the border average: against a white
                // border, (230, 230, 230) scores 75 and is kept, while (240, 240, 240) scores 45
                // and is dropped.
                int distance = Math.abs(((color >> 16) & 0xff) - border[0])
                        + Math.abs(((color >> 8) & 0xff) - border[1])
                        + Math.abs((color & 0xff) - border[2]);
                keep = distance > 60;
            }
            mask[i] = keep ? 0xffffffff : 0x00000000;
        }
        // Writes from the origin with the input's size, so output must be at least width by
        // height.
        output.setPixels(mask, 0, width, 0, 0, width, height);
        return output;
    }

    /** The image with every masked pixel (mask red above half) filled from its neighbours. */
    @Implementation
    protected static Bitmap runLama(long nativeHandle, Bitmap image, Bitmap mask, Bitmap output) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = pixels(image);
        int[] maskPixels = new int[pixels.length];
        // Nearest-neighbour scaling makes the mask's indices line up with the image's pixels.
        Bitmap scaledMask = mask.getWidth() == width && mask.getHeight() == height
                ? mask : Bitmap.createScaledBitmap(mask, width, height, false);
        scaledMask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        boolean[] hole = new boolean[pixels.length];
        int remaining = 0;
        for (int i = 0; i < pixels.length; i++) {
            // A hole needs both red and alpha above 127, so a red but transparent mask pixel is
            // left alone.
            hole[i] = ((maskPixels[i] >> 16) & 0xff) > 127 && (maskPixels[i] >>> 24) > 127;
            if (hole[i]) {
                remaining++;
            }
        }
        // Peels the hole from its edge inwards: each pass fills the pixels that touch known ones.
        while (remaining > 0) {
            // Pixels filled in this pass stay holes in hole[] until the pass ends, so they are not
            // used as sources yet and scan order does not change the result.
            boolean[] next = hole.clone();
            int filled = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = y * width + x;
                    if (!hole[i]) {
                        continue;
                    }
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx;
                            int ny = y + dy;
                            if ((dx != 0 || dy != 0) && nx >= 0 && ny >= 0 && nx < width && ny < height && !hole[ny * width + nx]) {
                                int c = pixels[ny * width + nx];
                                a += c >>> 24;
                                r += (c >> 16) & 0xff;
                                g += (c >> 8) & 0xff;
                                b += c & 0xff;
                                n++;
                            }
                        }
                    }
                    if (n > 0) {
                        // Integer averages truncate: two known neighbours with red 255 and 0 give
                        // red 127.
                        pixels[i] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                        next[i] = false;
                        filled++;
                    }
                }
            }
            // No fill happens only when no hole touches a known pixel, for example when the whole
            // image is masked; those pixels keep their original colours.
            if (filled == 0) {
                break;
            }
            hole = next;
            remaining -= filled;
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Averages every pixel of the one-pixel frame once; long sums keep large bitmaps from
     * overflowing.
     */
    private static int[] borderColor(int[] pixels, int width, int height) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    int c = pixels[y * width + x];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
        }
        // n is zero only for a zero width or height, and then black is returned.
        return n == 0 ? new int[]{0, 0, 0} : new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }
}
