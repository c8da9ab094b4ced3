/*
 * Holds the editing state for one template session as a single shared object, and resizes
 * templates to new aspect ratios. A resize runs on a single background thread:
 * buildResizedTemplate copies the template, tags each design item with its nearest canvas anchor,
 * then dispatches each item to a rescaler that changes its size and moves it by that anchor before
 * the result is posted to the main thread. The anchor is stored in the item's layer index, so
 * assignAnchor must run before offsetItemAxis reads it. Cutout entries are kept in insertion order
 * and addressed by position; loadEntry runs background removal and stores the cropped result in a
 * CutoutState. Call setProject and setupCanvasSize before resizing, since both the canvas size and
 * the project are read without checks; release tears down this state and the application-wide
 * bitmap caches.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talrefen.onnx.BackgroundImageProcessor;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.Filters;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BGImage;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.BoxItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.ImageData;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.template.models.Template;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.view.BatchTemplateFragment;
import com.lanmero.view.TemplateView;

import app.callback.BitmapIndexCallback;
import app.callback.TemplateCallback;
import app.callback.TemplateSelectCallback;
import listeners.RemovalCallback;
import app.filter2.FilterRenderer;
import image.effects.MaskBlendFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * A singleton object for creating and holding data for the current template.
 */
public class TemplateEditor {

    /**
     * The shared instance; getInstance creates it on first use and release sets it back to null so
     * the next getInstance builds a fresh one.
     */
    private static TemplateEditor instance;

    private TemplateCallback frameData;
    private ResizeCategory.ResizeItem resizeItem;
    private TemplateProject project;
    private Filters.Filter filter;
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.ORIGINAL;
    private FilterCreater.FilterType activeFilterType = FilterCreater.FilterType.ORIGINAL;
    public String statusText = "";
    private String tag = "";
    private int count = 0;
    /**
     * Paired with tag: setCutoutTag sets this to -1 and setRevision clears the tag, so setting one
     * resets the other.
     */
    private int revision = 72422;
    private Bitmap bitmap = null;
    private DesignItem selectedItem;
    protected double scale = 100;
    /**
     * Stored as a fraction: setBrushWidth maps a progress value onto it and getBrushWidth maps it
     * back to that progress scale.
     */
    protected float brushWidth = 0.05f;
    private String outputPath;
    private String sourcePath;
    private boolean ready = true;
    public boolean dirty = false;
    public boolean visible = true;
    public Map<Integer, TemplateView> viewsByIndex;
    private Context context;
    /**
     * Insertion-ordered so that a position index stays tied to the same key; loadEntry and
     * getEntry turn an index into a key by copying the key set into a list.
     */
    public LinkedHashMap<String, CutoutState> cutoutEntries;
    public LinkedHashMap<String, String> savedPaths;
    private Handler mainHandler;
    private ExecutorService executor;
    public Map<Integer, String> labels;
    private FilterCreater.FilterType defaultFilterType = FilterCreater.FilterType.TOP_LEFT;
    int quality = 100;
    /**
     * Upper bound used by computeCanvasSize; while it is null that method falls back to the
     * project's canvas info.
     */
    private AspectRatio maxSize;
    /**
     * Set by setupCanvasSize and read by assignAnchor to turn fractional item positions into
     * pixels.
     */
    private AspectRatio canvasSize;


    /**
     * Private so instances come only from getInstance; the handler is bound to the main looper so
     * background results can be delivered on the UI thread.
     */
    private TemplateEditor(Context context) {
        this.context = context;
        viewsByIndex = new HashMap<>();
        cutoutEntries = new LinkedHashMap<>();
        savedPaths = new LinkedHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        labels = new HashMap<>();
        // A single worker thread, so resize jobs submitted through resizeAsync run one at a time
        // in submission order.
        executor = ExecutorFactory.newSingleThreadExecutor();

    }

    /**
     * Builds the resized template off the main thread, loads it into the current project, then
     * reports it on the main thread; the callback always receives true.
     */
    public void resizeAsync(Template template, ResizeCategory.ResizeItem item, TemplateSelectCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Works on a copy made inside buildResizedTemplate, so the passed template keeps
                // its original geometry.
                Template finalizedTemplate = buildResizedTemplate(template, item);

                finalizedTemplate.setSocialPlatformId(item.getSocialId());
                finalizedTemplate.setFormat(item.getFormatId());
                finalizedTemplate.setCustom(item.isCustom());
                // May be null when maxSize is unset and the project has no canvas info yet; that
                // null is passed on to the project as is.
                AspectRatio askedRatio = computeCanvasSize(item.getAspectRatio());
                getProject().loadItemsFromTemplate(askedRatio, finalizedTemplate, false);

                // Posted to the main handler so the callback can touch views after the project has
                // been updated on the worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onTemplateSelected(true, finalizedTemplate);
                    }
                });
            }
        });
    }

    /**
     * Picks a canvas size in pixels for a ratio treated as height over width, bounded by maxSize,
     * and rounds both sides up to even numbers.
     */
    public AspectRatio computeCanvasSize(float canvasRatio) {
        // Without a maximum the project's existing canvas size is returned as a new object, or
        // null when the project has none.
        if (maxSize == null) {
            if (project.getCanvasInfo() == null)
                return null;
            return new AspectRatio(
                    project.getCanvasInfo().width,
                    project.getCanvasInfo().height
            );
        }

        // Both sides start at the maximum; each branch below replaces only what it needs, so an
        // unchanged side keeps its maximum value.
        int finalWidth = maxSize.width;
        int finalHeight = maxSize.height;

        // Example with maxSize 800x1000 and a 1080-pixel screen: ratio 0.5 gives width 540, which
        // is under 800, so the height stays 1000 and the result is 540x1000.
        if (canvasRatio < 1f) {
            // Half the screen width, capped at the maximum width
            finalWidth = Utils.getScreenWidth(getContext()) / 2;
            if (finalWidth > maxSize.width) {
                finalWidth = maxSize.width;
                // Only reached when half the screen is wider than the maximum; then the height
                // follows the clamped width, e.g. 800 x 0.5 gives 400.
                finalHeight = (int) (finalWidth * canvasRatio);
            }

        } else if (canvasRatio > 1f) {
            // Height from the width, falling back to half the screen width when it exceeds the maximum
            finalHeight = (int) (finalWidth * canvasRatio);
            // Example with maxSize 800x1000 and ratio 1.5: the height 800 x 1.5 = 1200 exceeds
            // 1000, so the height becomes 1000 and the width half the screen, 540 on a 1080-pixel
            // screen.
            if (finalHeight > maxSize.height) {
                finalHeight = maxSize.height;
                finalWidth = Utils.getScreenWidth(getContext()) / 2;
            }

        } else {
            // Square (1:1) — use smaller dimension
            finalHeight = finalWidth < finalHeight ? finalWidth : finalHeight;
            // With maxSize 800x1000 a ratio of exactly 1 gives 800x800.
            finalWidth = finalHeight;
        }

        // Round both dimensions up to even values
        if (finalHeight % 2 != 0) finalHeight++;
        if (finalWidth % 2 != 0) finalWidth++;

        return new AspectRatio(finalWidth, finalHeight);
    }
    /**
     * Returns a resized copy: anchors are taken against the current canvas, the copy gets the new
     * dimensions and ratio, the background and each design item are rescaled, and the source
     * template is left unchanged.
     */
    public Template buildResizedTemplate(Template source, ResizeCategory.ResizeItem item) {
        // Step 1 — copy the full template object
        Template copy = source.copy();

        // Step 2 — anchor every DesignItem to its nearest anchor point
        //           so resize calculations have a stable reference position
        for (DesignItem item1 : copy.getImageData().getDesignItems()) {
            // Anchors are computed before any geometry changes, so they reflect where each item
            // sits in the original layout; getCanvasSize must already be set.
            assignAnchor(item1, getCanvasSize());
        }

        // Step 3 — apply new dimensions & ratio
        copy.setDimensionRatio(item.getAspectRatio());
        // The dimension string joins width and height with a dash, e.g. 1080 and 1920 give
        // "1080-1920".
        copy.setDimension(item.getWidth() + "-" + item.getHeight());

        ImageData imageData = copy.getImageData();
        imageData.setHeightRatio(item.getHeight());
        imageData.setWidthRatio(item.getWidth());

        float newCanvasRatio = item.getAspectRatio();
        // The source's ratio is read from the untouched template, since the copy's ratio has just
        // been overwritten.
        float templateRatio  = source.getAspect();

        imageData.setRatio(item.getAspectRatio());

        // Step 4 — scale background image to fill new canvas
        if (imageData.getBackgroundImage() != null) {
            Image bgImage = imageData.getBackgroundImage();
            // Only one axis is changed: when the new ratio is smaller the image is moved up and
            // keeps its width, otherwise it is widened and moved left; with equal ratios the else
            // branch leaves it unchanged.
            if (newCanvasRatio < templateRatio) {
                // Canvas became taller — move the image up by half its added height
                float h = (float) (bgImage.getWidth() / bgImage.getAspectRatio());
                bgImage.setX(bgImage.getX());
                // Example: template ratio 1, new ratio 0.5, width 1 and aspect 1 give h = 1, so y
                // drops by 0.5 x (2 x 1 - 1) = 0.5.
                bgImage.setY(bgImage.getY() - 0.5f * (templateRatio / newCanvasRatio * h - h));
                bgImage.setWidth(bgImage.getWidth());

            } else {
                // Canvas became wider — widen the image, center horizontally
                float w = bgImage.getWidth();
                // Width scales by new ratio over template ratio; template 1 and new 2 turn width 1
                // into 2 and move x left by half the gain, 0.5, keeping the image centred.
                float v = w / (templateRatio / newCanvasRatio);
                bgImage.setX(bgImage.getX() - 0.5f * (v - w));
                bgImage.setWidth(v);
                bgImage.setY(bgImage.getY());
            }
        }

        // Step 5 — rescale every design item for the new ratio
        for (DesignItem designItem : imageData.getDesignItems()) {
            // The original ratio handed to each rescaler comes from the project's resize item, not
            // from the item passed to this method.
            rescaleForAspect(designItem, getProject().getResizeItem().getAspectRatio(), newCanvasRatio, templateRatio);
        }

        return copy;
    }
    // ─────────────────────────────────────────────────────────────────────────
    // Anchor assignment — determines which anchor point each item "belongs to"
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Assigns the item to the anchor point nearest to its centre; background images
     * always get the centre anchor (8).
     * This anchor is later used to keep items stable when the canvas ratio changes.
     */
    private void assignAnchor(BaseModel item, AspectRatio canvas) {
        // The centre is in pixels: fractional x and width are scaled by the canvas width, and the
        // height is derived as width over the item's aspect.
        int centerX = (int) (canvas.width  * (item.getX() + item.getWidth() / 2f));
        // Example on a 400x600 canvas: y 0.1, width 0.2 and aspect 1 give 600 x (0.1 + 0.1) = 120.
        int centerY = (int) (canvas.height * (item.getY() + item.getWidth() / item.getAspect() / 2f));

        // The anchor index is written into the layer index, which offsetItemAxis later reads to
        // decide how the item moves.
        int anchor = (item instanceof BGImage) ? 8 : nearestAnchor(centerX, centerY, canvas);
        item.setLayerIndex(anchor);
    }

    /**
     * Returns the index 0 to 8 of the anchor closest to the point.
     */
    private int nearestAnchor(int cx, int cy, AspectRatio canvas) {
        double minDist = distance(cx, cy, horizontalOffset(0, canvas), verticalOffset(0, canvas));
        int nearest = 0;
        // The comparison is strict, so on a tie the lower index wins: on a 400x600 canvas the
        // point (100,100) is about 141.4 from both anchor 0 and anchor 4, and 0 is returned.
        for (int anchor = 0; anchor < 9; ++anchor) {
            double dist = distance(cx, cy, horizontalOffset(anchor, canvas), verticalOffset(anchor, canvas));
            if (dist < minDist) {
                minDist = dist;
                nearest = anchor;
            }
        }
        return nearest;
    }

    /**
     * Plain Euclidean distance between two pixel points.
     */
    private double distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * X coordinate of an anchor point: 0-3 are the corners clockwise from top-left,
     * 4-7 the edge midpoints clockwise from the top, 8 the centre.
     */
    private int horizontalOffset(int anchor, AspectRatio canvas) {
        switch (anchor) {
            case 0:                            return 0;
            case 1: case 2: case 5:            return canvas.width;
            case 3: case 7:                    return 0;
            case 4: case 6: case 8:            return (int) (canvas.width / 2f);
            default:                           return 0;
        }
    }

    /** Y coordinate of an anchor point — same numbering as horizontalOffset. */
    private int verticalOffset(int anchor, AspectRatio canvas) {
        switch (anchor) {
            case 0: case 1: case 4:            return 0;
            case 2: case 3: case 6:            return canvas.height;
            case 5:                            return (int) (canvas.height / 2f);
            case 7: case 8:                    return (int) (canvas.height / 2f);
            default:                           return 0;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Rescale dispatcher
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * @param item                 the element being rescaled
     * @param originalRatio        aspect ratio of the project's current resize item
     * @param newRatio             aspect ratio of the target size
     * @param targetTemplateRatio  aspect ratio of the source template
     */
    private void rescaleForAspect(DesignItem item, float originalRatio, float newRatio, float targetTemplateRatio) {
        // Types other than 0 and 1 fall through both checks and are left unchanged.
        int entityType = item.getItemType();

        if (entityType == 0) {          // ─── IMAGE ────────────────────────────
            rescaleImage(item, originalRatio, newRatio, targetTemplateRatio);

        } else if (entityType == 1) {   // ─── TEXT ─────────────────────────────
            rescaleText(item, originalRatio, newRatio, targetTemplateRatio);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Image rescaling
    // ─────────────────────────────────────────────────────────────────────────

    private void rescaleImage(DesignItem item, float originalRatio, float newRatio, float targetTemplateRatio) {
        // Box types 0 and 3 go to the shape rescaler and 1 and 2 to the box-media rescaler; any
        // other box type is left as is.
        BoxItem box = item.getBox();
        int boxType = item.getBox().getEntityType();

        switch (boxType) {
            case 0:
            case 3: {
                rescaleShapeImage(item, box, originalRatio, newRatio, targetTemplateRatio);
                break;
            }
            case 1:   // ─── Box with inner images ───────────────────────────────
            case 2: {
                rescaleBoxMediaImage(item, box, originalRatio, newRatio, targetTemplateRatio);
                break;
            }
        }
    }

    /**
     * Box types 0 and 3: stretch the item and its images to the new ratio, or, for
     * aspect-locked boxes, aspect-fit masks and transparent canvases, move and
     * resize the item by its anchor.
     */
    private void rescaleShapeImage(DesignItem item, BoxItem box,
                                   float originalRatio, float newRatio, float targetTemplateRatio) {
        // Any one of these conditions keeps the item's shape and repositions it instead of
        // stretching its aspect.
        if (box.getMaintainAspect() == 1 || box.isAspectFitMask() || getProject().isCanvasTransparent()) {
            // Logos in this branch keep both position and size.
            if (item.isLogo()) {
                return;
            }
            // When the new ratio equals the project's, the template ratio decides the axis; if
            // that also matches nothing is changed.
            if (newRatio == originalRatio) {
                if (targetTemplateRatio != originalRatio) {
                    if (targetTemplateRatio > originalRatio) {
                        float startY = item.getY();
                        float h = item.getWidth() / item.getAspect() * (1f / targetTemplateRatio);
                        float w = (targetTemplateRatio / newRatio) * h;
                        // Vertical case: only the position moves, using the height h from the
                        // template ratio and its rescaled value w; e.g. template 2, new 1 gives w
                        // = 2h, so the size change is -h.
                        offsetItemAxis(item, false, h - w, targetTemplateRatio / newRatio);

                        if (box.getImgArray() != null) {
                            for (Image img : box.getImgArray()) {
                                img.setX(img.getX());
                                // The start y is read before offsetItemAxis moved the item, so
                                // each image keeps its offset inside the box scaled by w/h,
                                // measured from the item's new top.
                                img.setY((img.getY() - startY) * (w / h) + item.getY());
                            }
                        }
                    } else {
                        float w = item.getWidth();
                        float h = w / (targetTemplateRatio / newRatio);
                        float startX = item.getX();
                        // Horizontal case: the new width is the old one times new over template
                        // ratio, set before the offset so the image loop below can read it.
                        item.setWidth(h);
                        offsetItemAxis(item, true, w - h, targetTemplateRatio / newRatio);

                        if (box.getImgArray() != null) {
                            for (Image img : box.getImgArray()) {
                                img.setX((img.getX() - startX) * (item.getWidth() / w) + item.getX());
                                img.setY(img.getY());
                                img.setWidth(img.getWidth() / (targetTemplateRatio / newRatio));
                            }
                        }
                    }
                }

            } else if (newRatio > originalRatio) {
                float startY = item.getY();
                float h = item.getWidth() / item.getAspect() * (1f / targetTemplateRatio);
                float w = (targetTemplateRatio / newRatio) * h;
                offsetItemAxis(item, false, h - w, targetTemplateRatio / newRatio);

                if (box.getImgArray() != null) {
                    for (Image img : box.getImgArray()) {
                        img.setX(img.getX());
                        img.setY((img.getY() - startY) * (w / h) + item.getY());
                    }
                }

            } else {
                float w = item.getWidth();
                float startX = item.getX();
                float h = w / (targetTemplateRatio / newRatio);
                item.setWidth(h);
                offsetItemAxis(item, true, w - h, targetTemplateRatio / newRatio);

                if (box.getImgArray() != null) {
                    for (Image img : box.getImgArray()) {
                        img.setX((img.getX() - startX) * (item.getWidth() / w) + item.getX());
                        img.setY(img.getY());
                        img.setWidth(img.getWidth() / (targetTemplateRatio / newRatio));
                    }
                }
            }

        } else {
            // Stretch the item's aspect to the new ratio and recentre its images
            float aspect = item.getAspect();
            // Example: template ratio 1 and new ratio 2 give a factor 0.5, halving the item's
            // aspect while the box's aspect doubles.
            item.setAspect(aspect * (targetTemplateRatio / newRatio));
            // The box aspect moves the opposite way from the item aspect.
            box.setAspectRatio(box.getAspect() / (targetTemplateRatio / newRatio));

            if (box.getImgArray() != null) {
                for (Image img : box.getImgArray()) {
                    if (newRatio < targetTemplateRatio) {
                        // Canvas taller — move origin up by half the added height
                        float h = (float) (img.getWidth() / img.getAspectRatio());
                        img.setX(img.getX());
                        img.setWidth(img.getWidth());
                        // Same upward shift as the background in buildResizedTemplate: half of the
                        // height the ratio change adds.
                        img.setY(img.getY() - 0.5 * (h * (targetTemplateRatio / newRatio) - h));
                    } else {
                        // Canvas wider — widen the image, shift origin left
                        float w = img.getWidth();
                        // The widened width is w times new over template ratio, and x moves left
                        // by half the gain so the image stays centred.
                        float scale = w / (targetTemplateRatio / newRatio);
                        img.setX(img.getX() - 0.5 * (scale - w));
                        img.setWidth(scale);
                        img.setY(img.getY());
                    }
                }
            }
        }
    }

    /**
     * Box with inner images — recalculate each inner image's position
     * relative to the new box bounds.
     */
    private void rescaleBoxMediaImage(DesignItem item, BoxItem box,
                                      float originalRatio, float newRatio, float targetTemplateRatio) {
        // Same branch layout as rescaleText, but also carries each inner image along; the image
        // array is walked without a null check here, unlike the shape branch.
        if (newRatio == originalRatio) {
            if (targetTemplateRatio == originalRatio) {
                return;

            } else if (targetTemplateRatio > originalRatio) {
                // Captured before offsetItemAxis moves the item, so inner images can be placed
                // relative to both the old and the new top.
                float startY = item.getY();
                float h = item.getWidth() / item.getAspect() * (1f / targetTemplateRatio);
                float w = (targetTemplateRatio / newRatio) * h;
                offsetItemAxis(item, false, h - w, targetTemplateRatio / newRatio);

                // Each image keeps its horizontal place; its vertical distance from the box top is
                // scaled by w/h and re-based on the new top.
                for (Image img : box.getImgArray()) {
                    img.setX(img.getX()); // horizontal unchanged
                    img.setY((img.getY() - startY) * (w / h) + item.getY());
                    // Vertical offset within box scales proportionally
                }

            } else {
                // Example: width 0.4 with template ratio 2 and new ratio 1 gives 0.2, so the item
                // loses 0.2 of width that offsetItemAxis distributes by anchor.
                float originalW = item.getWidth();
                float w = originalW / (targetTemplateRatio / newRatio);
                float startX = item.getX();
                item.setWidth(w);
                offsetItemAxis(item, true, originalW - w, targetTemplateRatio / newRatio);

                for (Image img : box.getImgArray()) {
                    // Horizontal offset within box scales proportionally
                    img.setX((img.getX() - startX) * (item.getWidth() / originalW) + item.getX());
                    img.setY(img.getY());

                    img.setWidth(img.getWidth() / (targetTemplateRatio / newRatio));
                }
            }

        } else if (newRatio > originalRatio) {
            // Taller new canvas
            float startY = item.getY();
            // Height from the template ratio, then scaled by template over new ratio to give the
            // vertical size change passed to offsetItemAxis.
            float h = item.getWidth() / item.getAspect() * (1f / targetTemplateRatio);
            float v = (targetTemplateRatio / newRatio) * h;
            offsetItemAxis(item, false, h - v, targetTemplateRatio / newRatio);

            for (Image img : box.getImgArray()) {
                img.setX(img.getX());
                img.setY((img.getY() - startY) * (v / h) + item.getY());
            }

        } else {
            // Wider new canvas
            float oldW = item.getWidth();
            float startX = item.getX();
            float w = oldW / (targetTemplateRatio / newRatio);
            // The same factor as new over template ratio; it scales each inner image's horizontal
            // distance from the box's left edge.
            float scaleFactor = w / oldW;

            item.setWidth(w);
            offsetItemAxis(item, true, oldW - w, targetTemplateRatio / newRatio);

            for (Image img : box.getImgArray()) {
                img.setX((img.getX() - startX) * scaleFactor + item.getX());
                img.setY(img.getY());

                img.setWidth(img.getWidth() / (targetTemplateRatio / newRatio));
            }
        }

    }

    // ─────────────────────────────────────────────────────────────────────────
    // Text rescaling
    // ─────────────────────────────────────────────────────────────────────────

    private void rescaleText(DesignItem item, float originalRatio, float newRatio, float targetTemplateRatio) {
        // Text only moves, plus a width change on the horizontal axis; its aspect is kept.
        if (newRatio == originalRatio) {
            if (targetTemplateRatio == originalRatio) {
                return;
            }

            if (targetTemplateRatio > originalRatio) {
                // Example: width 0.5, aspect 1 and template ratio 2 give h = 0.25; with new ratio
                // 1, w = 0.5, so the change passed on is -0.25.
                float h = item.getWidth() / item.getAspect() * (1f / targetTemplateRatio);
                float w = (targetTemplateRatio / newRatio) * h;
                offsetItemAxis(item, false, h - w, targetTemplateRatio / newRatio);
            } else {
                // Example: width 0.5 with template ratio 1 and new ratio 2 gives a new width 1.0,
                // a gain of 0.5 that anchor 0 turns into x moving left by 0.25.
                float oldW = item.getWidth();
                float w = oldW / (targetTemplateRatio / newRatio);
                item.setWidth(w);
                offsetItemAxis(item, true, oldW - w, targetTemplateRatio / newRatio);
            }

        } else if (newRatio > originalRatio) {
            float h = item.getWidth() / item.getAspect() * (1f / targetTemplateRatio);
            float w = (targetTemplateRatio / newRatio) * h;
            offsetItemAxis(item, false, h - w, targetTemplateRatio / newRatio);

        } else {
            float oldW = item.getWidth();
            float w = oldW / (targetTemplateRatio / newRatio);
            item.setWidth(w);
            offsetItemAxis(item, true, oldW - w, targetTemplateRatio / newRatio);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Axis-aware offset
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Corrects an item's position after a dimension change, displacing it along
     * one axis according to the anchor it occupies.
     *
     * @param item         the element being repositioned
     * @param allowedAxis  true = horizontal axis, false = vertical axis
     * @param scaleDelta   how much the element's size changed on that axis
     * @param ratio        scale factor applied along that axis
     */
    private void offsetItemAxis(DesignItem item, boolean allowedAxis, float scaleDelta, float ratio) {
        // The anchor stored by assignAnchor; coordinates are handled as fractions of the canvas,
        // with 1.0 the far edge and 0.5 the centre.
        int anchor = item.getLayerIndex();
        if (allowedAxis) {
            switch (anchor) {
                case 0: case 4:                    // shifted by half the size change
                    // Moves by half the passed size change, e.g. a change of -0.5 moves x by
                    // -0.25.
                    item.setX(item.getX() + scaleDelta * 0.5F); break;
                case 1:                            // right-side anchors — distance to the right edge scales
                case 2:
                case 5:
                    // Keeps the gap to the right edge in proportion: x 0.8 with ratio 2 becomes 1
                    // - 0.2 / 2 = 0.9.
                    item.setX(1.0 - (1.0 - item.getX()) / ratio); break;
                case 3:                            // left-side anchors — distance to the left edge scales
                case 7:
                    // Scales the gap to the left edge: x 0.4 with ratio 2 becomes 0.2.
                    item.setX(item.getX() / ratio); break;
                case 6:                            // horizontally centred anchors
                case 8:
                    // Scales the gap to the centre: x 0.3 with ratio 2 becomes 0.5 - 0.2 / 2 =
                    // 0.4.
                    item.setX(0.5 - (0.5 - item.getX()) / ratio); break;
                default:
                    item.setX(item.getX() + scaleDelta * 0.5); break;
            }

        } else {
            switch (anchor) {
                case 1: case 4:                    // distance to the top edge scales
                    // On the vertical axis the ratio multiplies the gap rather than dividing it: y
                    // 0.2 with ratio 2 becomes 0.4.
                    item.setY(item.getY() * ratio); break;
                case 2: case 3: case 6:            // bottom anchors — distance to the bottom edge scales
                    // Example: y 0.9 with ratio 2 becomes 1 - 0.1 x 2 = 0.8, keeping the item tied
                    // to the bottom edge.
                    item.setY(1.0 - (1.0 - item.getY()) * ratio); break;
                case 5: case 7: case 8:            // vertically centred anchors
                    // Example: y 0.4 with ratio 2 becomes 0.5 - 0.1 x 2 = 0.3.
                    item.setY(0.5 - (0.5 - item.getY()) * ratio); break;
                case 0:
                default:
                    // Anchor 0 and any unknown anchor move by half the size change, as on the
                    // horizontal axis.
                    item.setY(item.getY() + scaleDelta * 0.5); break;
            }
        }
    }

    /**
     * The context passed on the first call is kept; contexts passed later are ignored until
     * release clears the instance.
     */
    public static TemplateEditor getInstance(Context context) {
        if (instance == null) {
            instance = new TemplateEditor(context);
        }
        return instance;
    }
    /**
     * Runs background removal for the entry at index unless it is already done,
     * then reports the result through the callback.
     */
    public void loadEntry(final BitmapIndexCallback callback, final int index) {
        // Turns the position into a key by insertion order; an index outside the entry count
        // throws from the list lookup.
        List<String> keys = new ArrayList<>(cutoutEntries.keySet());
        final CutoutState entry = cutoutEntries.get(keys.get(index));



        // Check if entry is already done
        if (entry.isDone() && entry.getCutoutBitmap() != null) {
            // Entry already loaded, notify without a bitmap
            if(callback != null){
                // A null bitmap tells the caller the entry already holds its result.
                callback.onBitmapIndex(null, index);
            }
            return;
        }

        // Entry not done, start cutout processing
        if (context instanceof AppBaseActivity) {

            // Processing starts only when the context is an AppBaseActivity; otherwise the method
            // returns without calling the callback.
            final Bitmap source = entry.getSourceBitmap();
            BackgroundImageProcessor.getInstance().startDefault(context, source, new RemovalCallback() {

                // Written in onStart and read in onResult, which links the two callbacks through
                // this anonymous object.
                private Bitmap resultBitmap;

                @Override
                public void onResult(Bitmap bitmap) {

                    // Reports the bitmap kept from onStart, not the argument. It is null if
                    // onStart did not run or returned early.
                    if(callback != null)
                        callback.onBitmapIndex(resultBitmap, index);
                }

                @Override
                public void onStart(Bitmap cutoutBitmap) {

                    // At this point, ensure fragment's context is valid
                    if (cutoutEntries == null) return;
                    // The activity check is made only while the batch fragment is shown; a dead
                    // activity then stops the result from being stored.
                    if (cutoutEntries != null && context != null && ((AppBaseActivity) context).getFragment() instanceof BatchTemplateFragment) {
                        boolean isValid = ((AppBaseActivity) context).isActivityAlive();
                        if (!isValid) return;

                    }
                    // Turns the removal mask into a cut and cropped copy of the source, with the
                    // crop bounds.
                    CropResult cropResult = processCutout(source, cutoutBitmap);
                    resultBitmap = cropResult.resultBitmap;
                    // Looked up again by position, so the result goes to whatever entry holds that
                    // index now.
                    CutoutState state = getEntry(index);
                    // store base values
                    CropResult cr = new CropResult();
                    cr.cropLeft = cropResult.cropLeft;
                    cr.cropTop = cropResult.cropTop;
                    cr.cropRight = cropResult.cropRight;
                    cr.cropBottom = cropResult.cropBottom;
                    cr.resultBitmap = resultBitmap;
                    // Also marks the entry done, so the next loadEntry for this index returns
                    // without reprocessing.
                    state.setCutoutBitmap(resultBitmap);
                    state.setResult(cr);
                    state.setPreviewBitmap(cutoutBitmap);
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Clears this object's maps and bitmap and the shared undo, collage and filter caches, and
     * turns off the application's cache flag; a later getInstance builds a new editor.
     */
    public void release() {
        context = null;
        cutoutEntries.clear();
        // With the entries nulled, a removal callback that arrives later returns early in onStart
        // instead of storing into released state.
        cutoutEntries = null;
        executor = null;
        // Only the static reference is dropped; code still holding this object sees the nulled
        // fields.
        instance = null;
        savedPaths.clear();
        savedPaths = null;
        viewsByIndex.clear();
        viewsByIndex = null;
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap = null;
        // Each shared list is cleared before its reference is set to null.
        LanmeroApplication.getInstance().getUndoBitmaps().clear();
        LanmeroApplication.getInstance().setUndoBitmaps(null);
        CollageImageProvider.getInstance().getSelectedImages().clear();
        CollageImageProvider.getInstance().recycleBitmaps();
        CollageImageProvider.getInstance().reset();
        LanmeroApplication.getInstance().getFilterBitmaps().clear();
        LanmeroApplication.getInstance().setFilterBitmaps(null);
        LanmeroApplication.getInstance().useCache = false;
    }

    /**
     * The limited bitmaps are gathered in an insertion-ordered map, so they join the filter cache
     * in the source map's key order.
     */
    public void persistCutouts() {
        // Copy the size-limited bitmaps into the application's filter bitmap cache
        Map<String, Bitmap> cutouts = new LinkedHashMap<>();
        // The key list is rebuilt from the other editor's bitmap map on each pass and indexed by
        // i.
        for (int i = 0; i < app.math.TemplateEditor.getInstance().getBitmapMap().size(); i++) {
            List<String> keys = new ArrayList<>(app.math.TemplateEditor.getInstance().getBitmapMap().keySet());
            Bitmap bitmap = BitmapHelper.limitResolution(app.math.TemplateEditor.getInstance().getBitmapMap().get(keys.get(i)));
            cutouts.put(keys.get(i), bitmap);
        }
        LanmeroApplication.getInstance().getFilterBitmaps().putAll(cutouts);
    }

    public void setupCanvasSize(Template activeTemplate) {
        // Half the screen width after subtracting a 20dp margin resource; e.g. a 1080-pixel screen
        // with a 60-pixel margin gives 510.
        int width = (Utils.getScreenWidth(context) - context.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp))/2;
        // Height is width times the template's aspect, so aspect 1.5 turns 510 into 765.
        int height = (int) (((float)width) * activeTemplate.getAspect());

        canvasSize = new AspectRatio();
        canvasSize.width = width;
        canvasSize.height = height;

        // Also stored as the project's canvas info, which computeCanvasSize falls back to when
        // maxSize is null.
        project.setCanvasInfo(canvasSize);
    }

    /**
     * Per-image cutout record: the source bitmap, the cropped cutout, the raw preview, the crop
     * bounds and a done flag.
     */
    public static class CutoutState {
        private Bitmap cutoutBitmap;

        private CropResult result;
        private Bitmap previewBitmap;
        private boolean done;
        private Bitmap sourceBitmap;

        public Bitmap getSourceBitmap() {
            return sourceBitmap;
        }

        /**
         * Setting a cutout always marks the entry done, even when the bitmap passed is null.
         */
        public void setCutoutBitmap(Bitmap cutoutBitmap) {
            this.cutoutBitmap = cutoutBitmap;
            this.done = true;
        }

        public CropResult getResult() {
            return result;
        }

        public Bitmap getCutoutBitmap() { return cutoutBitmap; }
        public Bitmap getPreviewBitmap() { return previewBitmap; }
        public boolean isDone() { return done; }

        public void setResult(CropResult result) {
            this.result = result;
        }

        /**
         * Lets a caller clear the done flag so loadEntry processes the entry again.
         */
        public void setDone(boolean done) {
            this.done = done;
        }

        public void setPreviewBitmap(Bitmap previewBitmap) {
            this.previewBitmap = previewBitmap;
        }

        public void setSourceBitmap(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
        }
    }
    // Crop bounds and the resulting bitmap of a cutout
    public static class CropResult {
        /**
         * The bounds stay -1 until a crop fills them; the fallback in processCutout returns them
         * that way.
         */
        public int cropLeft = -1, cropTop = -1, cropRight = -1, cropBottom = -1;
        public Bitmap resultBitmap;
    }

    /**
     * Resizes the mask to the source's size, blends it over the source, renders the filter group
     * and crops away transparent borders; on any exception it returns the uncut source.
     */
    public CropResult processCutout(Bitmap loaded, Bitmap croppedBitmap) {
        long st = System.currentTimeMillis();
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        curveFilter.setRedControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(0.29f, 0.71000004f), new PointF(1f, 1f)});
        // The mask must match the source's pixel size for the blend filter to line up with it.
        Bitmap scaledMask = com.talrefen.onnx.BackgroundImageProcessor.resizeBitmap(croppedBitmap, loaded.getWidth(), loaded.getHeight());

        GPUImageFilterGroup filtersList = new GPUImageFilterGroup();
        MaskBlendFilter maskFilter = new MaskBlendFilter();
        // An empty bitmap of the source's size is the filter's second input, with the scaled mask
        // deciding what shows through.
        maskFilter.setBitmap(BitmapHelper.createEmptyScaled(loaded, loaded.getWidth(), loaded.getHeight()));
        maskFilter.setMask(scaledMask);
        filtersList.addFilter(maskFilter);
        Log.d("Test","Scaled Cutout time "+(System.currentTimeMillis() - st));
        try {
            // Rendering happens on the source bitmap, so the filter group's output keeps the
            // source's dimensions.
            Bitmap bitmapToSave = FilterRenderer.getInstance().renderFilter(filtersList, loaded);
            // The boolean and the new CropResult are passed to the helper, which returns the
            // cropped bitmap with its bounds.
            return BitmapHelper.cropTransparentWithResult(bitmapToSave, true, new CropResult());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when rendering or cropping threw; the bounds stay -1.
        CropResult cropResult = new CropResult();
        cropResult.resultBitmap = loaded;
        // fallback: return the uncut source
        return cropResult;
    }

    /**
     * Setting a tag sets the revision to -1.
     */
    public void setCutoutTag(String cutoutTag) {
        tag = cutoutTag;
        revision = -1;
    }

    /**
     * Unlike getInstance this never creates an editor, so it returns null before the first
     * getInstance and after release.
     */
    public static TemplateEditor peekInstance() {
        return instance;
    }
    public double getScale() {
        return scale;
    }
    public FilterCreater.FilterType getActiveFilterType() {
        return activeFilterType;
    }

    public TemplateProject getProject() {
        return project;
    }

    public Filters.Filter getFilter() {
        return filter;
    }
    public FilterCreater.FilterType getFilterType() {
        return filterType;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

    public int getRevision() {
        return revision;
    }
    public ResizeCategory.ResizeItem getResizeItem() {
        return resizeItem;
    }

    public TemplateCallback getFrameData() {
        return frameData;
    }
    public boolean hasBitmap () {
        return (bitmap != null);
    }
    public boolean isReady() {
        return ready;
    }
    public void setReady(boolean isReady) {
        ready = isReady;
    }

    /**
     * Example: progress 50 gives 50 x 8 / 1000 = 0.4.
     */
    public void setBrushWidth(int progress) {
        brushWidth = (progress * 8) / 1000f;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setSelectedItem(DesignItem item) {
        selectedItem = item;
    }

    public void setBitmap (Bitmap theBitmap){
        bitmap = theBitmap;
    }

    public void setScale(float value) {
        scale = value;
    }

    public void setActiveFilterType(FilterCreater.FilterType type) {
        activeFilterType = type;
    }

    public void setProject(TemplateProject batchProject) {
        project = batchProject;
    }

    public void setFilter(Filters.Filter mFilter) {
        filter = mFilter;
    }

    public void setFilterType(FilterCreater.FilterType type) {
        filterType = type;
    }

    public void setCount(int mCount) {
        count = mCount;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setResizeItem(ResizeCategory.ResizeItem mItem) {
        resizeItem = mItem;
    }

    public void setFrameData(TemplateCallback data) {
        frameData = data;
    }

    public LinkedHashMap<String, CutoutState> getCutoutEntries() {
        return cutoutEntries;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public DesignItem getSelectedItem() {
        return selectedItem;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public FilterCreater.FilterType getDefaultFilterType() {
        return defaultFilterType;
    }

    /**
     * Only the filter's type is kept, not the filter.
     */
    public void setDefaultFilter(Filters.Filter defaultFilter) {
        this.defaultFilterType = defaultFilter.getType();
    }

    /**
     * The radius is the width plus 0.1, e.g. 0.4 gives 0.5.
     */
    public float getBrushRadius() {
        return (float) (brushWidth+0.1);
    }

    /**
     * Inverse of setBrushWidth, truncated to an int: 0.4 gives 50, and the initial 0.05 gives 6.
     */
    public int getBrushWidth() {
        return (int) (brushWidth * 1000.0f / 8);
    }

    /**
     * Returns 0 after release has nulled the entries instead of failing.
     */
    public int getEntryCount() {
        return cutoutEntries != null ? cutoutEntries.size() : 0;
    }

    /**
     * Uses the insertion-order position like loadEntry; an index outside the range throws.
     */
    public CutoutState getEntry(int position) {
        List<String> keys = new ArrayList<>(cutoutEntries.keySet());
        return cutoutEntries.get(keys.get(position));
    }

    /**
     * Setting a revision clears the tag, the reverse of setCutoutTag.
     */
    public void setRevision(int rev) {
        revision = rev;
        tag = "";
    }

    public AspectRatio getCanvasSize() {
        return canvasSize;
    }

    private Context getContext() {
        return context;
    }
}
