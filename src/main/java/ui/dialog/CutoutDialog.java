/*
 * Full-screen dialog that loads an image from a file path passed in its arguments, plays a
 * scanning animation over it and runs background removal through BackgroundImageProcessor. When
 * the processor first reports a mask, applyCutoutFilter renders the masked, trimmed image into the
 * application. When it reports the final mask, the masked preview is shown, the mask and URI are
 * saved in the application, the listener is called and the dialog closes itself. The binding field
 * also serves as an "open" flag: dismiss and onDestroy null it, and every asynchronous callback
 * checks it before touching views or publishing results.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.history.TemplatizerHelper;

import app.callback.BitmapCallback;
import app.callback.SimpleActionCallback;

import app.core.BitmapHelper;

import app.databinding.CutoutDialogBinding;

import app.filter2.FilterRenderer;

import com.talrefen.onnx.BackgroundImageProcessor;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.util.Utils;

import image.effects.MaskBlendFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import listeners.RemovalCallback;

import java.io.File;

public class CutoutDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Decoded by the GPUImage view once loading finishes. Both dismiss and onDestroy recycle it.
     * applyCutoutFilter returns this same object, and onResult passes that object to the listener.
     */
    private Bitmap sourceBitmap;
    private CutoutDialogBinding binding;
    /**
     * Created in onCreateView on the UI thread, so its delayed dismiss runs there too; it is
     * nulled on teardown.
     */
    private Handler handler;

    /**
     * Called at most once, from onResult, after the scanning animation stops; it is cleared on
     * teardown so it is never called after the dialog closes.
     */
    private BitmapCallback resultListener;
    /**
     * Built from the "param" file path and stored as the application's first URI on success.
     */
    private Uri imageUri;

    public CutoutDialog() {
    }

    // The processed bitmap is stored in the application; the input bitmap is returned.
    public static Bitmap applyCutoutFilter(Bitmap sourceBitmap, Bitmap cutoutMask) {
        long startTime = System.currentTimeMillis();
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setRedControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.29f, 0.71000004f),
                new PointF(1.0f, 1.0f)
        });

        // The mask is resized to the source's exact width and height so that mask and image line
        // up pixel for pixel in the blend.
        Bitmap scaledCutoutBitmap = BackgroundImageProcessor.resizeBitmap(cutoutMask,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());
        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
        MaskBlendFilter cutoutFilter = new MaskBlendFilter();
        // The blend's base layer is an empty bitmap at the source's size, and the group is
        // rendered onto the source itself.
        cutoutFilter.setBitmap(BitmapHelper.createEmptyScaled(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight()));
        cutoutFilter.setMaskBitmap(scaledCutoutBitmap);
        gpuImageFilterGroup.addFilter(cutoutFilter);
        Log.d("Test", "Scaled Cutout time " + (System.currentTimeMillis() - startTime));
        try {
            Bitmap processedBitmap = FilterRenderer.getInstance().renderFilter(gpuImageFilterGroup, sourceBitmap);
            // Trimming transparent borders leaves only the bounds of the kept subject.
            processedBitmap = BitmapHelper.cropTransparent(processedBitmap, true);
            LanmeroApplication.getInstance().setProcessedBitmap2(processedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // Storing null on failure keeps an earlier run's bitmap from being read as this run's
            // result.
            LanmeroApplication.getInstance().setProcessedBitmap2(null);
        } finally {
            // Returning from finally hands back the input bitmap even when rendering throws, and
            // the exception is swallowed. In that case the stored processed bitmap is cleared.
            return sourceBitmap;
        }
    }

    /**
     * Hands the bitmap to the background remover and wires its three callbacks to the dialog's
     * views and to the application's shared bitmaps. It must run after binding and sourceBitmap
     * are set, which the post in onCreateView ensures.
     */
    private void processImage(Bitmap sourceBitmap) {
        long scannerStartTime = System.currentTimeMillis();
        binding.scannerView.startScanning();
        BackgroundImageProcessor.getInstance().startDefault(getContext(), sourceBitmap,
                new RemovalCallback() {
                    // Set by onStart and read later by onResult. It stays null if onStart did not
                    // run while the binding existed.
                    private Bitmap result;

                    @Override
                    public void onStart(Bitmap cutoutBitmap) {
                        if (binding != null) {
                            // Uses the field rather than the parameter, but onImageLoaded passes
                            // the same bitmap to both.
                            result = applyCutoutFilter(CutoutDialog.this.sourceBitmap, cutoutBitmap);
                        }
                    }

                    @Override
                    public void onResult(Bitmap cutoutBitmap) {
                        if (binding != null) {
                            // Unlike applyCutoutFilter, the preview filter takes the mask exactly
                            // as the processor delivered it, without resizing.
                            MaskBlendFilter cutoutFilter = new MaskBlendFilter();
                            Bitmap scaledSrc = BitmapHelper.scaleToFit(sourceBitmap,
                                    sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            cutoutFilter.setBitmap(scaledSrc);
                            cutoutFilter.setMaskBitmap(cutoutBitmap);
                            binding.gpuImage.setFilter(cutoutFilter);
                            // The rest runs only after the animation finishes, so the binding is
                            // checked again in case the dialog closed in the meantime.
                            binding.scannerView.stopScanning(new SimpleActionCallback() {
                                @Override
                                public void onSimpleAction() {
                                    if (binding != null) {
                                        LanmeroApplication.getInstance().setFirstUri(imageUri);
                                        LanmeroApplication.getInstance().setSourceBitmap2(cutoutBitmap);
                                        if (resultListener != null)
                                            resultListener.onBitmap(result);
                                        // The 100 ms delay lets the preview show before the dialog
                                        // closes, and the validity check avoids dismissing against
                                        // a finishing activity.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Utils.isActivityValid(CutoutDialog.this.getActivity())) {
                                                    CutoutDialog.this.dismiss();
                                                }
                                            }
                                        }, 100);
                                    } else {
                                        // The dialog was closed during the animation, so the
                                        // processed bitmap is cleared rather than left for a
                                        // caller that will never be notified.
                                        LanmeroApplication.getInstance().setProcessedBitmap2(null);
                                    }
                                }
                            });
                        } else {
                            // The dialog is already gone when the result arrives, so the processed
                            // bitmap is discarded.
                            LanmeroApplication.getInstance().setProcessedBitmap2(null);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // An error only stops the animation; the dialog stays open and the
                        // listener is not called.
                        if (binding != null) {
                            binding.scannerView.stopScanning(new SimpleActionCallback() {
                                @Override
                                public void onSimpleAction() {
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Nulling the binding is what the pending callbacks test, so they stop touching views once
        // this runs.
        binding = null;
        resultListener = null;
        handler = null;
        // The isRecycled guard makes the second teardown harmless when onDestroy follows dismiss.
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating only when the binding is null means a view recreated for the same instance
        // reuses its views and does not start a second load.
        if (binding == null) {
            TemplatizerHelper.cutoutCounted = false;
            binding = CutoutDialogBinding.inflate(inflater);
            handler = new Handler();
            // The arguments must contain a "param" string holding a file path; a missing bundle or
            // key throws here.
            imageUri = Uri.fromFile(new File(getArguments().getString("param")));
            binding.gpuImage.setImage(imageUri, new GPUImage.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    // The image can finish loading after the dialog has closed; in that case the
                    // bitmap is ignored.
                    if (binding == null) {
                        return;
                    }
                    if (null != bitmap) {
                        sourceBitmap = bitmap;
                        // Posting defers the scanner setup and processing to the view's message
                        // queue instead of running them inside the load callback.
                        binding.gpuImage.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null && binding != null) {
                                    binding.scannerView.setImageView(bitmap);
                                    processImage(bitmap);
                                }
                            }
                        });
                    } else {
                        // A null bitmap means the file could not be decoded, so the dialog closes
                        // without calling the listener.
                        dismiss();
                    }
                }
            });
            binding.gpuImage.enableCompleteView(false);
            binding.gpuImage.enableZoom(false);
            binding.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
        resultListener = null;
        handler = null;
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both dimensions are MATCH_PARENT, so the window covers the whole screen behind the
            // scanner.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.pro_template_background)));

        }
    }

    /**
     * Must be set before onResult fires; a listener set later misses the result.
     */
    public void setResultListener(BitmapCallback resultListener) {
        this.resultListener = resultListener;
    }
}
