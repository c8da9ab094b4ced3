/*
 * Runs background removal and inpainting on a bitmap off the main thread through one shared
 * processor, and reports through a RemovalCallback. start stores a scaled input, the original size
 * and the callback, then a worker thread runs run(). With no type given, face detection picks
 * PORTRAIT or OBJECT. processPending then makes sure the model file exists, downloading it if
 * needed, and calls onnx.process, which calls back into onResult. onResult resizes the output back
 * to the original size and posts it to the handler. startInpaint follows the same path with the
 * LAMA model and a mask; each new request overwrites the shared callback, bitmap, type and size.
 */
package com.talrefen.onnx;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;

import listeners.DownloadListener;
import listeners.RemovalCallback;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BackgroundImageProcessor implements Runnable, RemovalCallback {
    /**
     * Single shared processor, created lazily by getInstance.
     */
    private static BackgroundImageProcessor instance;
    private ONNXInference onnx;
    /**
     * Size of the caller's original bitmap; every result is resized back to it in onResult.
     */
    private int width, height;

    /**
     * Cleared after one posted result or error, so each request reports at most once through the
     * handler.
     */
    private RemovalCallback callback = null;

    /**
     * Input of the current request; set to null once a result arrives.
     */
    private Bitmap pendingBitmap;

    /**
     * A null type means run() picks one by face detection.
     */
    private ONNXInference.InferenceType type;

    /**
     * The no-argument Handler binds to the looper of the thread that first called getInstance, so
     * posted results and errors run on that thread.
     */
    private Handler handler = new Handler();

    private BackgroundImageProcessor() {

    }

    /**
     * Runs on the worker thread: a detected face selects PORTRAIT, no face selects OBJECT, then
     * processing continues with that type.
     */
    private void chooseType() {
        boolean isPortrait = onnx.detectFaces(pendingBitmap);

        type = isPortrait ? ONNXInference.InferenceType.PORTRAIT : ONNXInference.InferenceType.OBJECT;

        processPending();
    }

    private void processPending() {


        if (pendingBitmap == null || pendingBitmap.isRecycled()) {


            // The error is posted, so the callback runs on the handler's thread rather than the
            // worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError("NUll or Recycled bitmap");
                        callback = null;
                    }
                }
            });
            return;
        }
        // When the model file is missing it is fetched first and inference starts on a new thread
        // from onComplete; otherwise inference runs right away on the current thread.
        boolean exists = new File(onnx.getModelPath(type)).exists();

        if (!exists) {
            onnx.ensureModel(type, new DownloadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onComplete(String outputFilePath) {
                    // Checked again because onResult sets pendingBitmap to null, and the download
                    // may finish after that.
                    if (pendingBitmap != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                onnx.process(pendingBitmap, type, BackgroundImageProcessor.this);
                            }
                        }).start();
                    } else {
                        BackgroundImageProcessor.this.onError("Bitmap null");
                    }
                }

                @Override
                public void onError(Error error) {
                    BackgroundImageProcessor.this.onError("Model not available ");

                }
            });

        } else {
            onnx.process(pendingBitmap, type, this);
        }


    }

    public static BackgroundImageProcessor getInstance() {
        if (instance == null) {
            instance = new BackgroundImageProcessor();
        }

        return instance;
    }

    /**
     * Returns the same object when the size already matches, so callers compare references to
     * decide whether to recycle. Otherwise the bitmap goes into an OpenCV Mat, is resized with
     * Lanczos interpolation and is written into a new ARGB_8888 bitmap; for example, a 512x512
     * output with a 1200x800 target yields a new 1200x800 bitmap.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        int targetWidth = width;
        int targetHeight = height;
        //first check if we need to scale
        if (bitmap.getHeight() == targetHeight && bitmap.getWidth() == targetWidth) {
            //no need to scale, return original
            return bitmap;
        } else {
            //scale
            Bitmap outputimage = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            //convert bitmap to matrix
            Mat input = new Mat();
            Mat output = new Mat();
            // create takes rows then columns, so output.size() below is targetWidth by
            // targetHeight; bitmapToMat then refills input from the source bitmap.
            output.create(targetHeight, targetWidth, CvType.CV_8UC1);
            input.create(targetHeight, targetWidth, CvType.CV_8UC1);
            Utils.bitmapToMat(bitmap, input);
            //resize using matrix
            Imgproc.resize(input, output, output.size(), 0, 0, Imgproc.INTER_LANCZOS4);
            //convert matrix to output bitmap
            Utils.matToBitmap(output, outputimage);

            //free Mats
            output.release();
            // Mats hold native memory that is freed only by release.
            input.release();

            return outputimage;
        }
    }

    /**
     * The inpainted output goes to onResult, which scales it from the model's size back to the
     * stored width and height.
     */
    private void inpaintInBackground(Bitmap bitmap, Bitmap mask) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap out = onnx.inpaint(bitmap, mask);

                onResult(out);

            }
        });

        t.start();
    }

    /**
     * Called on a worker thread by ONNXInference.process or inpaintInBackground. The raw output is
     * recycled once a resized copy exists; callback.onStart runs directly on this thread, while
     * callback.onResult is posted to the handler.
     */
    @Override
    public void onResult(final Bitmap bitmap) {
        final Bitmap resized = BackgroundImageProcessor.resizeBitmap(bitmap, width, height);

        if (bitmap != resized) {
            bitmap.recycle();
        }

        // The pending input is recycled only when both its width and height differ from the
        // original, and is then dropped.
        if (this.pendingBitmap != null && this.pendingBitmap.getWidth() != this.width && this.pendingBitmap.getHeight() != this.height) {
            this.pendingBitmap.recycle();
        }
        this.pendingBitmap = null;

        if (callback != null) {
            callback.onStart(resized);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    callback.onResult(resized);
                }
                callback = null;
            }
        });
    }

    /**
     * A null type defers the choice to face detection in run(); the work itself runs on a new
     * thread.
     */
    public void start(Context context, Bitmap bitmap, RemovalCallback callback, ONNXInference.InferenceType type) {

        if (onnx == null) {
            onnx = new ONNXInference(context.getApplicationContext());
        }
        this.type = type;
        // The size limit passed to scaleBitmap is 256 * 1024 = 262144 when
        // hasEnoughMemory(context, 4.0f) is true, else 169744.
        this.pendingBitmap = ImageUtils.BitmapTools.scaleBitmap(bitmap, ImageUtils.BitmapTools.hasEnoughMemory(context, 4.0f) ? 256 * 1024 : 169744);
        // Taken from the original bitmap, not the scaled one, so the result comes back at the
        // caller's size.
        this.height = bitmap.getHeight();
        this.width = bitmap.getWidth();
        this.callback = callback;


        // Unlike posted errors, this one reaches the caller synchronously on the calling thread.
        if (pendingBitmap == null) {
            callback.onError("Bitmap is null");
            return;
        }
        new Thread(this).start();
    }

    /**
     * Uses the bitmap without scaling and forwards download events to listener. When the LAMA file
     * already exists, listener.onComplete gets its path at once and inpainting starts on a new
     * thread.
     */
    public void startInpaint(Context context, Bitmap bitmap, Bitmap mask, final RemovalCallback removalCallback, final DownloadListener listener) {
        callback = removalCallback;
        if (onnx == null) {
            onnx = new ONNXInference(context.getApplicationContext());
        }

        height = bitmap.getHeight();
        width = bitmap.getWidth();

        pendingBitmap = bitmap;
        File f = onnx.getModelFile(ONNXInference.InferenceType.LAMA);
        if (!f.exists()) {
            onnx.ensureModel(ONNXInference.InferenceType.LAMA, new DownloadListener() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(int progress) {
                    listener.onProgress(progress);
                }

                @Override
                public void onComplete(String outputFilePath) {
                    listener.onComplete(outputFilePath);
                    inpaintInBackground(bitmap, mask);
                }

                @Override
                public void onError(Error error) {
                    listener.onError(error);
                    // A failed download is reported to both listeners, and removalCallback.onError
                    // is called directly rather than through the handler.
                    removalCallback.onError("Unable to Download Model");
                }
            });
        } else {
            listener.onComplete(f.getPath());
            inpaintInBackground(bitmap, mask);

        }

    }

    /**
     * Body of the worker thread started by start.
     */
    @Override
    public void run() {

        if (type != null) {
            processPending();
        } else {
            chooseType();
        }
    }

    @Override
    public void onStart(Bitmap bitmap) {

    }

    /**
     * Leaves the type null, so the worker chooses PORTRAIT or OBJECT by face detection.
     */
    public void startDefault(Context context, Bitmap bitmap, RemovalCallback callback) {
        start(context, bitmap, callback, null);
    }

    /**
     * Posts the message to the handler's thread and clears the callback, so a later result for the
     * same request is not delivered.
     */
    @Override
    public void onError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message);
                }
                callback = null;

            }
        });

    }
}
