/*
 * Renders the current edit of ImageEditor's live instance into a bitmap on a background thread,
 * then either returns it through the listener or writes it as PNG or JPEG under the public
 * Pictures directory. start() runs run() on a new thread, which reads the source uri and its EXIF,
 * asks the callback for a snapshot, and picks a base bitmap. The base is the application's current
 * bitmap, or a cropped thumbnail of the source loaded at the target size when the current bitmap
 * is smaller than the target. processBitmap loads a copied session's renderer with the editor's
 * source, preview and mask bitmaps and renders offscreen at the base's size. saveBitmap scales,
 * compresses, writes EXIF for JPEG and reports the scanned uri.
 */
package editor;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import app.filters.BlendFilterPanel;
import app.media.PictureSaveListener;
import app.blur.ConfigurableFilter;
import app.perspective.MaskRenderer;
import app.perspective.PerspectiveMaskFilter;
import app.perspective.PerspectiveOverlayFilter;
import app.project.EditSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.portrait.models.Silhoutte;
import com.lanmero.protools.view.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

/**
 * A Runnable run on its own thread by start(). saveMode picks the outcome. width and height are
 * the final file size, while rendering happens at the input bitmap's size.
 */
public class PhotoSaver implements Runnable {
    /* 0: hand the rendered bitmap to the callback, 1: save the started snapshot directly, otherwise render and save */
    private int saveMode;
    private int width, height;
    private boolean usePng;
    /**
     * Named at construction, so the timestamp is the time the saver was built, not the time of the
     * write.
     */
    private File outputFile;
    private PictureSaveListener callback;

    /**
     * Loaded from the source uri in run(); saveBitmap clears its orientation and writes it into
     * outputFile only for JPEG output.
     */
    private CustomExifInterface exif = null;

    private Uri sourceUri;

    /**
     * The output file's parent directory is created right away, even in mode 0, where no file is
     * written.
     */
    public PhotoSaver(int width, int height, boolean usePng, int saveMode) {
        this.saveMode = saveMode;
        this.width = width;
        this.height = height;
        this.usePng = usePng;
        this.outputFile = createOutputFile(usePng);

    }

    /**
     * Renders offscreen into a w by h PixelBuffer with alpha blending off and CENTER_INSIDE
     * scaling. The second setImageBitmap argument is false only when the bitmap is the
     * application's current bitmap itself. Image and buffer are released before returning.
     */
    private Bitmap renderWithFilter(Bitmap bitmap, GPUImageFilter filter, int w, int h) {
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setIsAlphaBlendEnabled(false);
        renderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), renderer.isFlippedVertically());
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer pixelBuffer = new PixelBuffer(w, h);
        pixelBuffer.setRenderer(renderer);
        renderer.setImageBitmap(bitmap, bitmap != LanmeroApplication.getInstance().getCurrentBitmap());
        Bitmap output = pixelBuffer.getBitmap();
        renderer.deleteImage();
        pixelBuffer.destroy();
        return output;
    }

    /**
     * Blocks the calling thread on Glide's future, so it must not run on the main thread. A null
     * uri, an execution failure or an interrupt yields null.
     */
    public static Bitmap loadThumbnail(Uri sourceUri, int width, int height) {
        if (sourceUri != null) {
            Future<Bitmap> targetFromCache = Glide.with(BaseApplication.getBaseApplication()).asBitmap().load(sourceUri).override(width, height).apply(new RequestOptions().override(width, height)).submit();
            try {
                return targetFromCache.get();

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private File createOutputFile(boolean usePng) {
        final String timeStamp = String.valueOf(System.currentTimeMillis());

        // The name is Pictures/Lanmero/<current millis>.png or .jpg, so two saves in the same
        // millisecond share a path.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Lanmero/" + timeStamp + (usePng ? ".png" : ".jpg"));
        // The mkdirs result is not checked; a missing directory shows up later as an IOException
        // in saveBitmap, which reports a null uri.
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Renders with the renderer of the session's copy(), fed from the editor's current bitmaps.
     * Any exception is printed and reported as a null uri to a non-null callback.
     */
    private void processBitmap(Bitmap bitmap) {
        try {
            EditSession session = ImageEditor.getInstance().getSession().copy();
            ConfigurableFilter renderer = session.getRenderer();
            renderer.setInputBitmap(ImageEditor.getInstance().getSourceBitmap());

            if (session.getEditor().isFreeformAllowed()){
                Bitmap preview = ImageEditor.getInstance().getPreviewBitmap();
                if (!session.getEditor().isInteractive()) {
                    if (!(session.getEditor().getBase() instanceof Silhoutte)) {
                        // A new bitmap of the preview's size and config has no content, so
                        // non-interactive freeform panels render without their overlay unless the
                        // base is a Silhoutte.
                        preview = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), preview.getConfig());
                    }
                }
                if (renderer instanceof PerspectiveOverlayFilter) {
                    ((PerspectiveOverlayFilter)renderer).setOverlayBitmap(preview);
                    if(session.getEditor() instanceof BlendFilterPanel) {
                        Bitmap maskBitmap = ImageEditor.getInstance().getMaskBitmap();
                        ((MaskRenderer)renderer).setMaskBitmap(maskBitmap);
                    }
                } else if (renderer instanceof PerspectiveMaskFilter) {
                    ((PerspectiveMaskFilter)renderer).setOverlayBitmap(preview);
                }
            }
            Bitmap rendered = renderWithFilter(bitmap, renderer, bitmap.getWidth(), bitmap.getHeight());
            // Mode 0 returns the bitmap. Modes 1 and 2 write the file; mode 1 gets here only when
            // the callback returned no snapshot.
            if(saveMode == 0) {
                callback.onBitmapGenerated(rendered);
            } else {
                saveBitmap(outputFile, rendered, usePng, width, height);
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPictureSaved(null);
            }

        }

    }


    /**
     * The transparent flag selects PNG at quality 100 or JPEG at 95, after scaling to width by
     * height; the unscaled bitmap is used only when scaling gives null. The callback receives the
     * media-scanned uri, or null on IOException.
     */
    public void saveBitmap(File pictureFile, Bitmap bitmap, boolean transparent, int width, int height) {
        try {
            FileOutputStream out = new FileOutputStream(pictureFile);
            if (transparent) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != null) {
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                    scaled.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != null) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    scaled.recycle();
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }

            out.close();

            if (exif != null) {
                exif.clearOrientation();
            }

            if (exif != null && !usePng) {
                OpenGlUtils.writeExifInterfaceTo(outputFile, exif);
            }

            MediaScannerConnection.scanFile(LanmeroApplication.getInstance(), new String[]{pictureFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    if (callback != null) {
                        callback.onPictureSaved(uri);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPictureSaved(null);
            }
        }
    }


    /**
     * Mode 1 with a non-null snapshot skips rendering. Otherwise, if the current bitmap is smaller
     * than the target on either side, a source thumbnail at the target size is loaded and cropped
     * with the session's crop. A 1000x800 current bitmap with a 2000x1600 target triggers that
     * reload, and if the reload returns null the smaller bitmap is rendered instead.
     */
    public void run() {


        EditSession session = ImageEditor.getInstance().getSession();
        this.sourceUri = session.getSourceUri();
        exif = new CustomExifInterface(OpenGlUtils.getExifInterface(LanmeroApplication.getInstance(), sourceUri));

        // The callback is dereferenced unconditionally here, so setCallback() must run before
        // start().
        Bitmap snapshot = callback.onPictureSaveStarted();
        if (saveMode == 1 && snapshot != null) {
            saveBitmap(outputFile, snapshot, usePng, width, height);
            return;
        }
        Bitmap base = LanmeroApplication.getInstance().getCurrentBitmap();
        if ((base.getWidth() < width || base.getHeight() < height)) {
            snapshot = loadThumbnail(sourceUri, width, height);
            if (snapshot != null) {
                processBitmap(CropImageView.cropBitmap(snapshot, session.getCrop()));
                return;
            }
        }
        processBitmap(base);
    }

    public void setCallback(PictureSaveListener callback) {
        this.callback = callback;
    }

    /**
     * Each call starts a new thread running run(), so setCallback must come first.
     */
    public void start() {
        new Thread(this).start();
    }

}
