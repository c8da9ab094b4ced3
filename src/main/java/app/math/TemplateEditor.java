/*
 * Holds one editing session for a template project; the static factories replace the shared
 * instance. Each instance owns the project, an undo history, a single-thread executor, a
 * main-looper handler and a set of observable values. Item edits change draw items on the project
 * and then bump the revision counter. Structural edits first call prepareEdit, so commitPending
 * can turn any difference from the project's original template into a global RECREATE history
 * entry. Undo and redo pop entries and replay global RECREATE ones through LoadTemplateTask on the
 * executor, with the result posted back through the handler. Resizing follows the same
 * executor-then-handler path, and release tears the session down and clears the shared instance.
 */
package app.math;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.animation3.AnimationController;
import app.callback.ActionCallback2;
import app.callback.BooleanCallback;
import app.callback.ReadyCallback;
import app.callback.SimpleActionCallback;
import app.callback.TaskDoneCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.history.ActionEntity;
import app.history.HistoryManager;
import presets.AnimOptions;

import com.lanmero.application.LanmeroApplication;
import com.lanmero.databinding.ObservableBoolean;
import com.lanmero.databinding.ObservableField;
import com.lanmero.databinding.ObservableFloat;
import com.lanmero.databinding.ObservableInt;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.FilteredDrawItem;
import com.lanmero.template.draw.GroupDrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BGImage;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.BoxItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.ImageData;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateAnimation;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.observables.LightxObservableBoolean;
import com.lanmero.template.observables.LightxObservableField;
import com.lanmero.template.observables.LightxObservableFloat;
import com.lanmero.template.observables.LightxObservableInt;
import com.lanmero.template.options.AnimOption;
import com.lanmero.template.project.ProjectRepository;
import com.lanmero.template.project.ProjectSummary;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Editor state for the active template project.
 */
public class TemplateEditor {

    /**
     * Shared editor returned by getInstance; each static factory overwrites it and release sets it
     * to null. LoadTemplateResult and saveImages reach the editor through getInstance rather than
     * a direct reference.
     */
    private static TemplateEditor instance;
    /**
     * Most recent global RECREATE entry built by submitAction or commitPending; getPendingAction
     * exposes it, and submitAction also hands it to LoadTemplateTask as the entry to re-queue
     * after the reload.
     */
    private ActionEntity pendingAction;
    /**
     * canUndo and canRedo are set by LoadTemplateResult after each reload, from hasPreview() and
     * hasActiveAnimation() respectively.
     */
    ObservableBoolean canUndo;
    ObservableBoolean canRedo;
    /**
     * Copy of the template given to the Template constructor; the summary and key constructors
     * leave it null.
     */
    private Template template;
    private String projectName = "Projects";
    private String templateName = "Template";
    private boolean previewOnly;
    private boolean flagged = false;
    private int loadCount = 0;
    int counter = 0;
    private boolean initialized = false;
    /**
     * Set by setBackground and after a reload that re-queues a global action; read through
     * hasBackgroundChanged and never reset to false in this class.
     */
    boolean backgroundChanged = false;
    /**
     * Incremented on every history change made through enqueueAction, postAction or flushActions,
     * so observers can re-read canUndoAction and canRedoAction.
     */
    private ObservableInt dirtyCounter;
    /**
     * Undo/redo history, loaded from the project in initObservables.
     */
    private HistoryManager actionQueue;
    /**
     * Current selection; selectAndNotify is its usual writer, and clearSelection reads it to reset
     * the previously selected item.
     */
    private ObservableField<DrawItem> selectedItem;
    private ObservableField hoveredItem;
    private TaskDoneCallback editCallback = null;
    private ObservableBoolean editLocked;
    private ObservableInt revision;
    private ObservableFloat zoomLevel;
    /**
     * Area that fitSize fits into; when null, fitSize falls back to the project's canvas size.
     */
    private AspectRatio canvasSize;
    private ObservableBoolean loading;
    private ObservableBoolean resizeMode;
    private ObservableInt layoutRevision;
    private ObservableInt itemCount;
    /**
     * Main-looper handler: background tasks post their results through it, and every observable
     * created in initObservables is built with it.
     */
    Handler handler;
    /**
     * Single-thread executor shared by undo/redo reloads and resizeAsync, so these jobs run one at
     * a time in submission order; release stops it with shutdownNow.
     */
    private ExecutorService executor;
    private TemplateProject project;
    /**
     * Animation controller built on the project in initObservables; refreshPreview and hasPreview
     * check it for null before use.
     */
    private AnimationController previewManager;

    private ActionEntity createGlobalAction(Template t) {

        // Wraps the template's JSON in a RECREATE entry with entity type "global", the only
        // combination submitAction replays through LoadTemplateTask.
        ActionEntity entity = new ActionEntity("global");
        entity.setAction(FilterCreater.ActionType.RECREATE, t.toJson());
        return entity;
    }

    private TemplateEditor(Template t) {
        // The project is built from t while the editor keeps its own copy; project must be set
        // before initObservables, which loads the history and the preview controller from it.
        project = TemplateProject.forTemplate(t);
        template = t.copy();
        initObservables();
    }

    private TemplateEditor(ProjectSummary.Summary summary) {
        project = TemplateProject.openSummary(summary);
        // Preview-only mode follows the summary's templatizer flag.
        previewOnly = summary.isTemplatizer();
        initObservables();
    }

    public TemplateEditor(String key, Template t) {
        // Unlike the static factories, this public constructor does not set the shared instance,
        // so getInstance does not return an editor created this way.
        project = TemplateProject.openTemplate(key, t);
        initObservables();
    }

    public static TemplateEditor create(Template t, boolean previewOnly) {
        // previewOnly is assigned after construction; createForTemplate builds the same kind of
        // editor and leaves it false.
        instance = new TemplateEditor(t);
        instance.previewOnly = previewOnly;
        return instance;
    }

    public static TemplateEditor createForSummary(ProjectSummary.Summary summary) {
        return instance = new TemplateEditor(summary);
    }

    public static TemplateEditor createForTemplateWithKey(String key, Template t) {
        return instance = new TemplateEditor(key, t);
    }

    /**
     * Anchors 0 to 8 map to canvas points: x is the full width for 1, 2 and 5, half the width for
     * 4, 6 and 8, and 0 for 0, 3, 7 or any other value. Example: width 1000 and anchor 6 give 500.
     */
    private int anchorX(int anchor, AspectRatio size) {

        switch (anchor) {
            case 1:
            case 2:
            case 5:
                return size.width;
            case 4:
            case 6:
            case 8:
                return (int) (size.width / 2.0f);
            default:
                return 0;
        }
    }

    /**
     * Pairs with anchorX: y is the full height for 2, 3 and 6, half the height for 5, 7 and 8, and
     * 0 otherwise. So anchor 0 is (0, 0), anchor 2 is (width, height) and anchor 8 is the centre.
     */
    private int anchorY(int anchor, AspectRatio size) {

        switch (anchor) {
            case 2:
            case 3:
            case 6:
                return size.height;
            case 5:
            case 7:
            case 8:
                return (int) (size.height / 2.0f);
            default:
                return 0;
        }
    }

    // Rescales and repositions a design item (and its images) after the canvas aspect ratio changes.
    private void resizeItem(DesignItem item, float scaleX, float oldAspect, float newAspect) {
        // resizeTemplate passes scaleX as the project's current resize aspect, oldAspect as the
        // target aspect and newAspect as the template's previous aspect, and factor is always
        // newAspect / oldAspect. Type 1 items and box entity types 1 and 2 choose a vertical or
        // horizontal rescale by comparing these aspects with scaleX. Item types other than 0 and 1
        // are left unchanged.
        int itemType = item.getItemType();
        if (itemType != 0) {
            if (itemType == 1) {
                // When the first aspect equals scaleX, nothing changes if the second also equals
                // it; otherwise the second aspect decides which axis is rescaled.
                if (oldAspect == scaleX) {
                    if (newAspect != scaleX) {
                        if (newAspect > scaleX) {
                            // Vertical rescale: height is the item height divided by newAspect,
                            // and the offset height − height·factor goes to applyScale. Example:
                            // width 0.5, aspect 1, newAspect 2 and oldAspect 1 give height 0.25,
                            // factor 2 and offset −0.25.
                            float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                            float factor = newAspect / oldAspect;
                            applyScale(item, false, height - height * factor, factor);
                        } else {
                            // Horizontal rescale: the width is divided by factor and the freed
                            // width becomes the offset. Example: width 0.6 and factor 2 give width
                            // 0.3 and offset 0.3, which a layer-0 item turns into x + 0.15,
                            // keeping its centre where it was.
                            float oldW = item.getWidth();
                            float factor = newAspect / oldAspect;
                            float newW = oldW / factor;
                            item.setWidth(newW);
                            applyScale(item, true, oldW - newW, factor);
                        }
                    }
                } else if (oldAspect > scaleX) {
                    float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                    float factor = newAspect / oldAspect;
                    applyScale(item, false, height - height * factor, factor);
                } else {
                    float oldW = item.getWidth();
                    float factor = newAspect / oldAspect;
                    float newW = oldW / factor;
                    item.setWidth(newW);
                    applyScale(item, true, oldW - newW, factor);
                }
            }
        } else {
            // Type 0 items carry a box. Entity types 1 and 2 use the same axis choice as type 1
            // and also move the box images. Types 0 and 3 fall through to the stretch block below,
            // and any other entity type is left unchanged.
            BoxItem box = item.getBox();
            int entityType = item.getBox().getEntityType();
            if (entityType != 0) {
                if (entityType == 1) {
                    if (oldAspect == scaleX) {
                        if (newAspect == scaleX) {
                            return;
                        }
                        if (newAspect > scaleX) {
                            float oldY = item.getY();
                            float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                            float factor = newAspect / oldAspect;
                            float newHeight = height * factor;
                            applyScale(item, false, height - newHeight, factor);
                            // Each image keeps its x, and its offset from the item's old y is
                            // scaled by newHeight/height, which equals factor, measured from the
                            // item's new y.
                            for (Image icon : box.getImgArray()) {
                                icon.setX(icon.getX());
                                float delta = -oldY + icon.getY();
                                icon.setY(item.getY() + delta * (newHeight / height));
                            }
                            return;
                        }
                        float oldW = item.getWidth();
                        float factor = newAspect / oldAspect;
                        float newW = oldW / factor;
                        float oldX = item.getX();
                        item.setWidth(newW);
                        applyScale(item, true, oldW - newW, factor);
                        // Each image's offset from the item's old x is scaled by the width change
                        // (1/factor), and its width is divided by factor. Example: old x 0.2, old
                        // width 0.6, new x 0.35, image x 0.5 and factor 2 put the image at 0.35 +
                        // 0.3·0.5 = 0.5.
                        for (Image icon : box.getImgArray()) {
                            float delta = -oldX + icon.getX();
                            float scale = item.getWidth() / oldW;
                            icon.setX(item.getX() + delta * scale);
                            icon.setY(icon.getY());
                            icon.setWidth(icon.getWidth() / factor);
                        }
                        return;
                    }
                    if (oldAspect > scaleX) {
                        float oldY = item.getY();
                        float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                        float factor = newAspect / oldAspect;
                        float newHeight = height * factor;
                        applyScale(item, false, height - newHeight, factor);
                        for (Image icon : box.getImgArray()) {
                            icon.setX(icon.getX());
                            float delta = -oldY + icon.getY();
                            icon.setY(item.getY() + delta * (newHeight / height));
                        }
                        return;
                    }
                    float oldW = item.getWidth();
                    float oldX = item.getX();
                    float factor = newAspect / oldAspect;
                    float newW = oldW / factor;
                    item.setWidth(newW);
                    applyScale(item, true, oldW - newW, factor);
                    for (Image icon : box.getImgArray()) {
                        float delta = -oldX + icon.getX();
                        float scale = item.getWidth() / oldW;
                        icon.setX(item.getX() + delta * scale);
                        icon.setY(icon.getY());
                        icon.setWidth(icon.getWidth() / factor);
                    }
                    return;
                }
                // Entity type 2 goes through exactly the same steps as entity type 1.
                if (entityType == 2) {
                    if (oldAspect == scaleX) {
                        if (newAspect == scaleX) {
                            return;
                        }
                        if (newAspect > scaleX) {
                            float oldY = item.getY();
                            float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                            float factor = newAspect / oldAspect;
                            float newHeight = height * factor;
                            applyScale(item, false, height - newHeight, factor);
                            for (Image icon : box.getImgArray()) {
                                icon.setX(icon.getX());
                                float delta = -oldY + icon.getY();
                                icon.setY(item.getY() + delta * (newHeight / height));
                            }
                            return;
                        }
                        float oldW = item.getWidth();
                        float factor = newAspect / oldAspect;
                        float newW = oldW / factor;
                        float oldX = item.getX();
                        item.setWidth(newW);
                        applyScale(item, true, oldW - newW, factor);
                        for (Image icon : box.getImgArray()) {
                            float delta = -oldX + icon.getX();
                            float scale = item.getWidth() / oldW;
                            icon.setX(item.getX() + delta * scale);
                            icon.setY(icon.getY());
                            icon.setWidth(icon.getWidth() / factor);
                        }
                        return;
                    }
                    if (oldAspect > scaleX) {
                        float oldY = item.getY();
                        float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                        float factor = newAspect / oldAspect;
                        float newHeight = height * factor;
                        applyScale(item, false, height - newHeight, factor);
                        for (Image icon : box.getImgArray()) {
                            icon.setX(icon.getX());
                            float delta = -oldY + icon.getY();
                            icon.setY(item.getY() + delta * (newHeight / height));
                        }
                        return;
                    }
                    float oldW = item.getWidth();
                    float oldX = item.getX();
                    float factor = newAspect / oldAspect;
                    float newW = oldW / factor;
                    item.setWidth(newW);
                    applyScale(item, true, oldW - newW, factor);
                    for (Image icon : box.getImgArray()) {
                        float delta = -oldX + icon.getX();
                        float scale = item.getWidth() / oldW;
                        icon.setX(item.getX() + delta * scale);
                        icon.setY(icon.getY());
                        icon.setWidth(icon.getWidth() / factor);
                    }
                    return;
                }
                // Only entity type 3 continues from here; type 0 skipped this chain and also
                // reaches the stretch block below.
                if (entityType != 3) {
                    return;
                }
            }
            // Stretch block: unless the box keeps its aspect (maintainAspect 1), fits its mask or
            // the canvas is transparent, the item is stretched instead of moved. ratio =
            // newAspect/oldAspect multiplies the item aspect and divides the box aspect ratio, so
            // aspect 1 with ratio 2 becomes 2 and the box ratio is halved.
            if (box.getMaintainAspect() != 1 && !box.isAspectFitMask() && !getProject().isCanvasTransparent()) {
                float aspect = item.getAspect();
                float ratio = newAspect / oldAspect;
                item.setAspect(aspect * ratio);
                box.setAspectRatio(box.getAspectRatio() / ratio);
                if (box.getImgArray() != null) {
                    for (Image icon : box.getImgArray()) {
                        // Images are re-centred on the stretched axis. When oldAspect < newAspect,
                        // the image y moves up by half its height growth, imgH·ratio − imgH.
                        // Otherwise its width becomes width/ratio and x moves left by half the
                        // gain, so width 0.4 with ratio 0.5 becomes 0.8 and x drops by 0.2.
                        if (oldAspect < newAspect) {
                            float imgH = (float) (icon.getWidth() / icon.getAspectRatio());
                            icon.setX(icon.getX());
                            icon.setWidth(icon.getWidth());
                            icon.setY(icon.getY() - (imgH * ratio - imgH) * 0.5);
                            continue;
                        }
                        float piW = icon.getWidth();
                        float tmpW = piW / ratio;
                        icon.setX(icon.getX() - (tmpW - piW) * 0.5);
                        icon.setWidth(tmpW);
                        icon.setY(icon.getY());
                    }
                }
            } else if (oldAspect == scaleX) {
                // Without stretching, the usual axis choice runs, and the image array is checked
                // for null before any image is moved.
                if (newAspect != scaleX) {
                    if (newAspect > scaleX) {
                        float oldY = item.getY();
                        float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                        float factor = newAspect / oldAspect;
                        float newHeight = height * factor;
                        applyScale(item, false, height - newHeight, factor);
                        if (box.getImgArray() != null) {
                            for (Image icon : box.getImgArray()) {
                                icon.setX(icon.getX());
                                float delta = -oldY + icon.getY();
                                icon.setY(item.getY() + delta * (newHeight / height));
                            }
                        }
                    } else {
                        float oldW = item.getWidth();
                        float factor = newAspect / oldAspect;
                        float newW = oldW / factor;
                        float oldX = item.getX();
                        item.setWidth(newW);
                        applyScale(item, true, oldW - newW, factor);
                        if (box.getImgArray() != null) {
                            for (Image icon : box.getImgArray()) {
                                float delta = -oldX + icon.getX();
                                float scale = item.getWidth() / oldW;
                                icon.setX(item.getX() + delta * scale);
                                icon.setY(icon.getY());
                                icon.setWidth(icon.getWidth() / factor);
                            }
                        }
                    }
                }
            } else if (oldAspect > scaleX) {
                float oldY = item.getY();
                float height = item.getWidth() / item.getAspect() * (1.0F / newAspect);
                float factor = newAspect / oldAspect;
                float newHeight = height * factor;
                applyScale(item, false, height - newHeight, factor);
                if (box.getImgArray() != null) {
                    for (Image icon : box.getImgArray()) {
                        icon.setX(icon.getX());
                        float delta = -oldY + icon.getY();
                        icon.setY(item.getY() + delta * (newHeight / height));
                    }
                }
            } else {
                float oldW = item.getWidth();
                float oldX = item.getX();
                float factor = newAspect / oldAspect;
                float newW = oldW / factor;
                item.setWidth(newW);
                applyScale(item, true, oldW - newW, factor);
                if (box.getImgArray() != null) {
                    for (Image icon : box.getImgArray()) {
                        float delta = -oldX + icon.getX();
                        float scale = item.getWidth() / oldW;
                        icon.setX(item.getX() + delta * scale);
                        icon.setY(icon.getY());
                        icon.setWidth(icon.getWidth() / factor);
                    }
                }
            }
        }
    }

    /**
     * Positions are fractions of the canvas: the centre is x + width/2 across and y +
     * (width/aspect)/2 down, scaled to pixels. Example: canvas 1000×1000, x 0.7, width 0.2, y 0.1
     * and aspect 1 give centre (800, 200), nearest to anchor 1 at (1000, 0), about 283 px away.
     * The anchor is stored as the layer index that applyScale reads later, and background images
     * always get 8.
     */
    private void assignAnchor(BaseModel item, AspectRatio projectSize) {

        int centerX = (int) (projectSize.width * (item.getX() + item.getWidth() / 2.0F));
        int centerY = (int) (projectSize.height * (item.getY() + item.getWidth() / item.getAspect() / 2.0F));
        if (item instanceof BGImage) {
            item.setLayerIndex(8);
        } else {
            item.setLayerIndex(nearestAnchor(centerX, centerY, projectSize));
        }
    }

    // Index of the anchor point closest to (x, y).
    private int nearestAnchor(int x, int y, AspectRatio projectSize) {

        // Anchor 0 seeds the minimum and the loop checks all nine anchors with a strict <, so on a
        // tie the lower index wins.
        double minDistance = distance(x, y, anchorX(0, projectSize), anchorY(0, projectSize));
        int nearest = 0;

        for (int anchor = 0; anchor < 9; anchor++) {
            double current = distance(x, y, anchorX(anchor, projectSize), anchorY(anchor, projectSize));
            if (current < minDistance) {
                nearest = anchor;
                minDistance = current;
            }
        }

        return nearest;
    }

    /**
     * Euclidean distance in pixels; the differences and squares are computed in int before
     * Math.sqrt.
     */
    private double distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // Shifts the item so that its anchor point stays in place after scaling.
    private void applyScale(DesignItem item, boolean horizontal, float offset, float factor) {
        // Horizontal: layers 1, 2 and 5 keep the gap to the right edge (x = 1 − (1 − x)/factor), 3
        // and 7 scale x from the left edge, and 6 and 8 scale about 0.5. Layers 0, 4 and any other
        // value shift by half the offset. Example: factor 2, layer 1 and x 0.8 give 0.9; layer 3
        // and x 0.4 give 0.2.
        if (horizontal) {
            switch (item.getLayerIndex()) {
                case 0:
                    item.setX(item.getX() + offset * 0.5F);
                    break;
                case 1:
                    item.setX(1.0 - (1.0 - item.getX()) / factor);
                    break;
                case 2:
                    item.setX(1.0 - (1.0 - item.getX()) / factor);
                    break;
                case 3:
                    item.setX(item.getX() / factor);
                    break;
                case 4:
                    item.setX(item.getX() + offset * 0.5F);
                    break;
                case 5:
                    item.setX(1.0 - (1.0 - item.getX()) / factor);
                    break;
                case 6:
                    item.setX(0.5 - (0.5 - item.getX()) / factor);
                    break;
                case 7:
                    item.setX(item.getX() / factor);
                    break;
                case 8:
                    item.setX(0.5 - (0.5 - item.getX()) / factor);
                    break;
                default:
                    item.setX(item.getX() + offset * 0.5);
                    break;
            }
        } else {
            // Vertical multiplies by factor instead of dividing: layers 1, 4 and 5 scale y from
            // the top, 2, 3 and 6 keep the gap to the bottom, and 7 and 8 scale about 0.5. Layer 0
            // and any other value shift by half the offset. Example: factor 0.5, layer 2 and y 0.6
            // give 1 − 0.4·0.5 = 0.8.
            switch (item.getLayerIndex()) {
                case 0:
                    item.setY(item.getY() + offset * 0.5);
                    break;
                case 1:
                    item.setY(item.getY() * factor);
                    break;
                case 2:
                    item.setY(1.0 - (1.0 - item.getY()) * factor);
                    break;
                case 3:
                    item.setY(1.0 - (1.0 - item.getY()) * factor);
                    break;
                case 4:
                    item.setY(item.getY() * factor);
                    break;
                case 5:
                    item.setY(item.getY() * factor);
                    break;
                case 6:
                    item.setY(1.0 - (1.0 - item.getY()) * factor);
                    break;
                case 7:
                    item.setY(0.5 - (0.5 - item.getY()) * factor);
                    break;
                case 8:
                    item.setY(0.5 - (0.5 - item.getY()) * factor);
                    break;
                default:
                    item.setY(item.getY() + offset * 0.5);
                    break;
            }
        }
    }

    private void initObservables() {
        // Order matters: the history and the animation controller both read project, which every
        // constructor assigns first, and the handler must exist before the observables that take
        // it.
        actionQueue = new HistoryManager();
        actionQueue.loadFromProject(project);
        executor = ExecutorFactory.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        dirtyCounter = new LightxObservableInt(handler);
        loading = new LightxObservableBoolean(handler);
        revision = new LightxObservableInt(handler);
        selectedItem = new LightxObservableField<>(handler);
        hoveredItem = new LightxObservableField<>(handler);
        editLocked = new LightxObservableBoolean(handler);
        resizeMode = new LightxObservableBoolean(handler);
        zoomLevel = new LightxObservableFloat(handler);
        layoutRevision = new LightxObservableInt(handler);
        itemCount = new LightxObservableInt(handler);
        canUndo = new LightxObservableBoolean(handler);
        canRedo = new LightxObservableBoolean(handler);
        previewManager = new AnimationController(getProject());
    }

    /**
     * Adds the entry with the caller's flag straight onto the history on the calling thread,
     * unlike postAction, and bumps dirtyCounter so observers re-read the undo/redo state.
     */
    final void enqueueAction(ActionEntity action, boolean flag) {
        actionQueue.addEntry(action, flag);
        dirtyCounter.setValue(dirtyCounter.getValue() + 1);
    }

    /**
     * True when the item animation's type equals that of a pro option in the singles list.
     */
    private boolean matchesAnimation(TemplateAnimation.ItemAnimation anim) {
        for (AnimOption opt : AnimOptions.singles().getOptions()) {
            if (opt.getAnimationType() == anim.getAnimationType() && opt.isPro()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A global animation whose type matches a pro option returns true at once; the combined list
     * is searched when the animation is combined and the singles list otherwise. Failing that,
     * only the first item animation decides the result. No animation, or no item animations, gives
     * false.
     */
    final boolean hasActiveAnimation() {

        TemplateAnimation animation = getProject().getTemplate().getAnimation();
        if (animation != null) {
            if (animation.isCombined()) {
                for (AnimOption opt : AnimOptions.combined().getOptions()) {
                    if (opt.getAnimationType() == animation.getGlobalAnimationType() && opt.isPro()) {
                        return true;
                    }
                }
            } else {
                for (AnimOption opt : AnimOptions.singles().getOptions()) {
                    if (opt.getAnimationType() == animation.getGlobalAnimationType() && opt.isPro()) {
                        return true;
                    }
                }
            }
            Iterator<TemplateAnimation.ItemAnimation> items = animation.getItemAnimations().iterator();
            if (items.hasNext()) {
                return matchesAnimation(items.next());
            }
        }

        return false;
    }

    /**
     * Only entries with entity type "global" are replayed. For RECREATE, the current template is
     * snapshotted into pendingAction before LoadTemplateTask parses the entry's JSON on the
     * executor. A rejected submission, a null entry or any other global action type completes the
     * callback at once. Entries of other entity types do nothing and leave the callback uncalled.
     * The return value is always false.
     */
    private boolean submitAction(ActionEntity action, boolean flag, ActionCallback2 callback) {

        if (action != null) {

            FilterCreater.ActionType actionType = action.getActionType();
            String entityType = action.getEntityType();
            if (entityType.equals("global")) {
                switch (actionType) {
                    case RECREATE:

                        // The snapshot is taken before the reload, so LoadTemplateResult can push
                        // the state being replaced back into the history as its own RECREATE
                        // entry.
                        pendingAction = createGlobalAction(getProject().getTemplate());
                        try {
                            executor.submit(new LoadTemplateTask(this, action, callback, pendingAction, flag));
                        } catch (RejectedExecutionException e) {
                            if (callback != null)
                                callback.onComplete();
                        }
                        break;
                    default:
                        if (callback != null)
                            callback.onComplete();
                        break;
                }

            }
        } else {

            if (callback != null)
                callback.onComplete();
        }

        return false;
    }

    /**
     * While loading is true the undo is skipped: the callback completes, the item count is
     * refreshed and true is returned. Otherwise the popped entry is replayed with flag false, and
     * a null entry only completes the callback.
     */
    public boolean undo(ActionCallback2 callback) {

        if (loading.getValue()) {
            if (callback != null)
                callback.onComplete();
            refreshItemCount();
            return true;
        }

        ActionEntity action = actionQueue.undo();

        return submitAction(action, false, callback);
    }

    final void refreshPreview(DrawItem item) {
        if (previewManager != null) {
            previewManager.refreshItem(item);
        }
    }

    public static TemplateEditor getInstance() {
        return instance;
    }


    /**
     * Exact string match against a fixed list of labels; any other label, including one that
     * differs only in case, gives false.
     */
    private boolean isDefaultImage(String imageLabel) {
        switch (imageLabel) {
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/basic1/001.png":
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/basic1/002.png":
            case "default_img_1.jpeg":
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/basic1/001.png":
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/basic1/002.png":
                return true;
            default:
                return false;
        }
    }

    static public TemplateEditor createForTemplate(Template t) {
        return instance = new TemplateEditor(t);
    }

    public void setItemOutlineColor(DrawItem item, TemplateKey key) {
        item.setOutlineColor(key);
        bumpRevision();
    }

    /**
     * Observable callbacks are cleared, project bitmaps freed and fonts re-initialised before the
     * optional async save. Without a bitmap no save runs and callback is not passed on.
     * shutdownNow then drops reload or resize tasks still queued, so their results never post, and
     * the shared instance is cleared.
     */
    public void release(Bitmap bitmap, ReadyCallback callback) {
        releaseObservables();
        project.clearBitmaps();
        FontUtils.init();
        if (bitmap != null) {
            ProjectRepository.getInstance().saveProjectAsync(project, bitmap, callback);
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        instance = null;
    }

    public void setItemOutlineOpacity(DrawItem item, int i) {
        item.setOutlineOpacity(i);
        bumpRevision();
    }

    public void setItemOutlineThickness(DrawItem item, int i) {
        item.setOutlineThickness(i);
        bumpRevision();
    }

    public void setItemReflectionGap(DrawItem item, int i) {
        item.setReflectionGap(i);
        bumpRevision();
    }

    public void setItemReflectionLength(DrawItem item, int i) {
        item.setReflectionLength(i);
        bumpRevision();
    }

    /**
     * Removes without calling prepareEdit, then refreshes the count and clears the selection,
     * whose commitPending still records a pending change if a snapshot exists.
     */
    public void removeItem(DrawItem item) {
        project.removeDrawItem(item);
        refreshItemCount();
        clearSelectionAndRefresh();
    }

    public void setItemReflectionOpacity(DrawItem item, int i) {
        item.setReflectionOpacity(i);
        bumpRevision();
    }

    /**
     * item must wrap a DesignItem and childItem a GlobalCanvas; both casts throw otherwise.
     */
    public void detachFromCanvas(DrawItem item, DrawItem childItem) {
        AspectRatio projectSize = project.getCanvasInfo();
        DesignItem drawItem = (DesignItem) item.getItem();
        GlobalCanvas canvas = (GlobalCanvas) childItem.getItem();
        float y = drawItem.getY();
        // Removing the first child moves the item down by that child's height as a fraction of
        // canvas height, so 200 px on a 1000 px canvas adds 0.2 to y; removing any other child
        // keeps y.
        float newY = item.getChildren().indexOf(childItem) == 0
                ? y + childItem.getBaseHeight() / projectSize.height : y;
        drawItem.getCanvas().getGlobalCanvases().remove(canvas);
        drawItem.setY(newY);
        boolean hasSpecialCanvas = false;

        // If any remaining canvas is type 2 or 3, the item is rebuilt as a GroupDrawItem at the same
        // list position. Otherwise the whole item is removed.
        for (GlobalCanvas other : drawItem.getCanvas().getGlobalCanvases()) {
            if (!other.isCanvasType2() && !other.isCanvasType3()) {
                continue;
            }
            hasSpecialCanvas = true;
        }

        if (hasSpecialCanvas) {
            int index = project.getDrawItems().indexOf(item);
            GroupDrawItem replacement = new GroupDrawItem(drawItem, projectSize);
            project.getDrawItems().set(index, replacement);
        } else {
            project.getDrawItems().remove(item);
        }

        refreshItemCount();
        clearSelectionAndRefresh();
    }

    /**
     * The callback stays in editCallback and also runs for every later addLayerWithCallback
     * result until it is replaced.
     */
    public void addItemWithCallback(boolean selectLayer, String path, SvgImageItem svgImageItem, boolean isCutout, boolean isSvgMask, TaskDoneCallback callback) {
        this.editCallback = callback;
        addLayerWithCallback(path, svgImageItem, isCutout, isSvgMask, selectLayer);
    }

    /**
     * Also bumps layoutRevision, unlike the plain property setters, so observers of
     * getLayoutRevision see the geometry change.
     */
    public void rotateAndScaleItem(DrawItem item, float rotation, float scale) {

        item.applyTransform(rotation, scale, getProject().getTemplate().getAspect());
        layoutRevision.setValue(layoutRevision.getValue() + 1);
        bumpRevision();
    }

    /**
     * Resets the given item, leaves resize mode and commits pending changes. Then, only for
     * DesignItem-backed items, it selects and previews the copy returned by duplicateItem rather
     * than the item passed in.
     */
    public void selectItem(DrawItem item) {
        if (item != null) {
            item.onReset();
        }
        setResizeMode(Boolean.FALSE);
        commitPending();
        if (item.getItem() instanceof DesignItem) {
            DrawItem copy = project.duplicateItem(item);
            selectAndNotify(copy);
            refreshPreview(copy);
            bumpRevision();
        }
    }

    /**
     * An item whose selected flag is set forces an extra notifyChange and then has the flag
     * cleared; loadLayerWithFlag sets that flag before calling here. Selecting any non-null item
     * stops the preview, while selecting null leaves it running.
     */
    public void selectAndNotify(DrawItem item) {
        selectedItem.setValue(item);
        if (item != null && item.isSelected()) {
            selectedItem.notifyChange();
            item.setSelected(false);
        }

        if (previewManager != null && item != null) {
            previewManager.stop();
        }
    }

    public void setNames(String name, String tName) {
        this.projectName = name;
        this.templateName = tName;
    }

    /**
     * Sets and then notifies explicitly, unlike startResizeMode, which only sets true.
     */
    public void setResizeMode(Boolean flag) {
        resizeMode.setValue(flag);
        resizeMode.notifyChange();
    }

    /**
     * Writes the flag into the template's image data as its transparency and refreshes the
     * background before notifying, so the lock flag and canvas transparency change together here.
     */
    public void setEditLocked(boolean flag) {
        project.getTemplate().getImageData().setTransparent(flag);
        project.refreshBackground();
        editLocked.setValue(flag);
        editLocked.notifyChange();
    }

    /**
     * Replaces lockedItem with an item built from t, gives it the project's scale info, then
     * previews and selects it; it differs from addOptionItem only in the project call that builds
     * the replacement.
     */
    public void addTemplateItem(Template t, GroupDrawItem lockedItem, FilterCreater.OptionType optionType) {
        DrawItem item = project.replaceTemplateItem(t, lockedItem);
        item.setScaleInfo(getProjectSize());
        refreshPreview(item);
        selectAndNotify(item);
        bumpRevision();
    }

    public void setItemShadowOpacity(DrawItem item, int i) {
        item.setShadowOpacity(i);
        bumpRevision();
    }

    /**
     * Only FilteredDrawItem instances flip; the revision is bumped for any item, and
     * flipItemVertically works the same way.
     */
    public void flipItemHorizontally(DrawItem item) {
        if (item instanceof FilteredDrawItem) {
            ((FilteredDrawItem) item).toggleFlipX();
        }
        bumpRevision();
    }

    public void addOptionItem(Template t, GroupDrawItem lockedItem, FilterCreater.OptionType optionType) {
        DrawItem item = project.replaceWithTemplate(t, lockedItem, optionType);
        item.setScaleInfo(getProjectSize());
        refreshPreview(item);
        selectAndNotify(item);
        bumpRevision();
    }

    public void setItemShadowColor(DrawItem item, String s) {
        item.setShadowColor(s);
        bumpRevision();
    }

    public void flipItemVertically(DrawItem item) {
        if (item instanceof FilteredDrawItem) {
            ((FilteredDrawItem) item).toggleFlipY();
        }
        bumpRevision();
    }

    public void setItemShadowBlur(DrawItem item, int i) {
        item.setShadowBlur(i);
        bumpRevision();
    }

    /**
     * With a hit child, REFLECTION_GAP toggles reflection on the parent and returns the new state,
     * while other options return whether the child supports them. With no hit child the parent is
     * asked. The revision is bumped in every case.
     */
    public boolean toggleOption(DrawItem item, FilterCreater.OptionType optionType) {
        DrawItem resultItem = item.getHitChild();
        boolean result;
        if (resultItem != null) {
            if (optionType == FilterCreater.OptionType.REFLECTION_GAP) {
                item.toggleReflection();
                result = item.isReflectionEnabled();
            } else {
                result = resultItem.supportsOption(optionType);
            }
        } else {
            result = item.supportsOption(optionType);
        }
        bumpRevision();
        return result;
    }

    public void setItemShadowOffsetX(DrawItem item, int i) {
        item.setShadowOffsetX(i);
        bumpRevision();
    }

    public void setItemShadowOffsetY(DrawItem item, int i) {
        item.setShadowOffsetY(i);
        bumpRevision();
    }

    public void setItemAlign(DrawItem item, int i) {
        item.applyColorRecursive(i);
        bumpRevision();
    }

    public void setItemText(DrawItem item, String s) {
        item.setTextRecursive(s);
        bumpRevision();
    }

    /**
     * Sets the colour as both the base and the altered background colour, removes the background
     * image and turns transparency off before redrawing the background.
     */
    public void clearLayer(String bgColor) {
        project.getTemplate().getImageData().setBackgroundColor(bgColor);
        project.getTemplate().getImageData().setBackgroundColorAltered(bgColor);
        project.getTemplate().getImageData().setBackgroundImage(null);
        project.getTemplate().getImageData().setTransparent(false);
        project.refreshBackground();
        bumpRevision();
    }

    public void setItemCrop(DrawItem item, float dx, float dy, int handle) {
        item.applyDimension(dx, dy, handle);
        bumpRevision();
    }

    public void moveItemBy(DrawItem item, float dx, float dy) {
        item.moveBy(dx, dy);
        bumpRevision();
    }

    public Map<String, Bitmap> getBitmapMap() {
        return project.getBitmapCache();
    }

    /**
     * Marks the background as changed and saves the project with the bitmap as its thumbnail;
     * commitPending calls this with null.
     */
    public void setBackground(Bitmap bitmap) {
        backgroundChanged = true;
        ProjectRepository.getInstance().saveProjectWithThumbnail(project, bitmap);
    }

    public Boolean isAssetTransparent(String s) {
        return project.isTransparent(s);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        setBackground(bitmap);
    }

    /**
     * Fits a box into canvasSize where aspect is the target height/width. Below 1, the width is
     * kept when height/aspect would overflow it; above 1, the height is kept when width·aspect
     * would overflow it; at 1, the shorter side is taken. Example: canvas 1000×800 gives 1000×500
     * for aspect 0.5, 400×800 for aspect 2 and 888×800 for aspect 0.9.
     */
    public AspectRatio fitSize(float aspect) {

        AspectRatio projectSize = canvasSize;
        // Without a canvas size the project size is copied unchanged, ignoring aspect, and null is
        // returned if the project has no size either.
        if (projectSize == null) {
            if (getProjectSize() == null) {
                return null;
            } else {
                return new AspectRatio(getProjectSize().width, getProjectSize().height);
            }
        }
        int width = projectSize.width;
        int height = projectSize.height;
        if ((double) aspect < 1.0D) {
            int scaled = (int) (height / aspect);
            if (scaled > width) {
                height = (int) (width * aspect);
            } else {
                width = scaled;
            }
        } else if ((double) aspect > 1.0D) {
            int scaled = (int) (width * aspect);
            if (scaled > height) {
                width = (int) (height / aspect);
            } else {
                height = scaled;
            }
        } else {
            if (height < width) {
                width = height;
            }
            height = width;
        }

        // Odd sides gain one pixel to become even, so 887 becomes 888.
        height = height % 2 != 0 ? height + 1 : height;
        width = width % 2 != 0 ? width + 1 : width;
        return new AspectRatio(width, height);
    }

    /**
     * Runs only while the project has an original template. After syncing the image JSON, an
     * original that differs from the current template becomes a global RECREATE entry. That entry
     * is pushed to history through the handler, kept as pendingAction and followed by
     * setBackground(null). The original is cleared either way, so repeated calls do nothing until
     * the project has one again.
     */
    public void commitPending() {

        if (project.getOriginalTemplate() != null) {
            project.getTemplate().syncImageJson();
            if (!project.getOriginalTemplate().equals(project.getTemplate())) {
                ActionEntity action = createGlobalAction(project.getOriginalTemplate());
                postAction(action);
                pendingAction = action;
                setBackground(null);
            }
            project.setOriginalTemplate(null);
        }
    }

    /**
     * Pushes on the main thread through the handler with pushEntry, rather than the addEntry used
     * by enqueueAction, and bumps dirtyCounter after the push.
     */
    private void postAction(ActionEntity action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                actionQueue.pushEntry(action);
                dirtyCounter.setValue(dirtyCounter.getValue() + 1);
            }
        });
    }

    /**
     * Only groupable items whose box has at least one image are checked, using the first image
     * label. In category 25, a label whose URI scheme contains "http" gives true. Otherwise,
     * including labels with no scheme, the result is whether the label is a default image.
     */
    public boolean isRemoteImage(DrawItem item) {
        if (item != null && item.isGroupable()) {
            int categoryId = getProject().getTemplate().getCategoryId();
            BoxItem box = ((DesignItem) item.getItem()).getBox();
            if (box.getImgArray() != null && box.getImgArray().size() > 0) {
                Image icon = box.getImgArray().get(0);
                String scheme = Uri.parse(icon.getImageLabel()).getScheme();
                return categoryId == 25 && !TextUtils.isEmpty(scheme) && scheme.contains("http") ?
                        true : isDefaultImage(icon.getImageLabel());
            }
        }

        return false;
    }

    /**
     * Selects the first croppable draw item in list order, if any; the revision is bumped even
     * when nothing is selected or the project is null.
     */
    public void selectNextPending() {
        if (getProject() != null) {
            List<DrawItem> items = getProject().getDrawItems();
            if (items != null) {
                for (DrawItem item : items) {
                    if (item.isCroppable()) {
                        selectAndNotify(item);
                        break;
                    }
                }
            }
        }
        bumpRevision();
    }

    public void bringToFront(DrawItem item) {
        item.onPrepare();
        bumpRevision();
    }

    public void sendToBack(DrawItem item) {
        if (item != null) {
            item.toggleDrawable();
            bumpRevision();
        }
    }

    /**
     * Only toggles the item's shadow and bumps the revision; no new item is added to the project
     * here.
     */
    public void duplicateItem(DrawItem item) {
        item.toggleShadow();
        bumpRevision();
    }

    /**
     * Null-safe, and unlike most item edits it does not bump the revision.
     */
    public void resetItemState(DrawItem item) {
        if (item != null) {
            item.normalizeSize();
        }
    }

    /**
     * Works on a copy of template. Anchors are assigned from the current project size before the
     * dimensions change, so each layer index reflects the item's position on the old canvas. The
     * copy then takes the target ratio, a "width-height" dimension string (1080 and 1920 give
     * "1080-1920") and rescaled background and design items.
     */
    public Template resizeTemplate(Template template, ResizeCategory.ResizeItem resizeItem) {
        Template resized = template.copy();

        for (DesignItem designItem : resized.getImageData().getDesignItems()) {
            assignAnchor(designItem, getProjectSize());
        }

        resized.setDimensionRatio(resizeItem.getAspectRatio());
        resized.setDimension(resizeItem.getWidth() + "-" + resizeItem.getHeight());
        ImageData imageData = resized.getImageData();
        imageData.setHeightRatio(resizeItem.getHeight());
        imageData.setWidthRatio(resizeItem.getWidth());
        imageData.setRatio(resizeItem.getAspectRatio());
        float oldAspect = template.getAspect();
        float aspect = resizeItem.getAspectRatio();
        // resizeAspect comes from the project's current resize item, not from resizeItem, and goes
        // to resizeItem as scaleX.
        double resizeAspect = getProject().getResizeItem().getAspectRatio();
        if (imageData.getBackgroundImage() != null) {
            Image bgImage = imageData.getBackgroundImage();
            // When the target aspect is smaller, the background y moves up by half the height
            // growth, height·old/new − height. Otherwise its width is divided by old/new and x
            // moves left by half the gain. Example: width 1 and aspect ratio 1 with old 1 and new
            // 0.5 lift y by 0.5; with old 1 and new 2 the width becomes 2 and x drops by 0.5.
            if (aspect < oldAspect) {
                float bgHeight = (float) (bgImage.getWidth() / bgImage.getAspectRatio());
                bgImage.setX(bgImage.getX());
                bgImage.setY(bgImage.getY() - (oldAspect / aspect * bgHeight - bgHeight) * 0.5F);
                bgImage.setWidth(bgImage.getWidth());
            } else {
                float bgWidth = bgImage.getWidth();
                float newWidth = bgWidth / (oldAspect / aspect);
                bgImage.setX(bgImage.getX() - (newWidth - bgWidth) * 0.5F);
                bgImage.setWidth(newWidth);
                bgImage.setY(bgImage.getY());
            }
        }

        for (DesignItem designItem : imageData.getDesignItems()) {
            // The target aspect goes in as resizeItem's oldAspect and the previous aspect as its
            // newAspect.
            resizeItem(designItem, (float) resizeAspect, aspect, oldAspect);
        }

        return resized;
    }

    /**
     * While loading, only the callback runs and true is returned, without the item-count refresh
     * that undo does. Otherwise flag true travels with the entry to enqueueAction when the reload
     * re-queues its snapshot.
     */
    public boolean redo(ActionCallback2 callback) {

        if (loading.getValue()) {
            if (callback != null)
                callback.onComplete();
            return true;
        }

        ActionEntity action = actionQueue.redo();
        return submitAction(action, true, callback);
    }

    /**
     * parent must be a GroupDrawItem. Its animation and transition types are read before it is removed and are
     * later applied to the split canvas items. Each non-dirty shape becomes its own single-shape
     * item at the parent's y.
     */
    public void regroupItems(DrawItem parent, DrawItem item) {
        AspectRatio projectSize = project.getCanvasInfo();
        DesignItem designItem = (DesignItem) parent.getItem();
        List<DrawItem> children = parent.getChildren();
        int animationType = parent.getAnimationType();
        int transitionType = parent.getTransitionType();
        project.removeDrawItem(parent);
        // y starts at the parent's top, and every shape item uses this start value, because the
        // shape loop runs before the canvas loop advances y.
        float y = designItem.getY();
        for (DrawItem childItem : ((GroupDrawItem) parent).getChildItems()) {
            DesignItem designItem1 = designItem.deepCopy();
            designItem1.getCanvas().getGlobalCanvases().clear();
            designItem1.getCanvas().getShapeObjects().clear();
            if (!childItem.isDirty()) {
                Shape shape = (Shape) childItem.getItem();
                designItem1.getCanvas().getShapeObjects().add(shape);
                designItem1.setY(y);
                float designAspect = shape.getAspect();
                float height;
                float width;
                // A primary-flagged parent gives the shape item the parent's width, and its aspect
                // stays the parent's, since height is that width divided by the copied aspect.
                // Otherwise a linked factor of −1 means unset. For example, widthLinked 0.5 on a
                // 0.8-wide parent gives 0.4, then heightLinked 0.5 with aspect 2 gives height 0.1
                // and aspect 4. With no height link the shape's own aspect is used.
                if (parent.isPrimaryFlagged()) {
                    designItem1.setWidth(designItem.getWidth());
                    height = designItem1.getWidth() / designItem1.getAspect();
                    width = designItem1.getWidth();
                    designAspect = width / height;
                } else {
                    if (shape.getWidthLinked() != -1.0D) {
                        designItem1.setWidth((float) (designItem.getWidth() * shape.getWidthLinked()));
                    }
                    if (shape.getHeightLinked() != -1.0D) {
                        height = (float) (designItem1.getWidth() / designItem1.getAspect() * shape.getHeightLinked());
                        width = designItem1.getWidth();
                        designAspect = width / height;
                    }
                }

                designItem1.setAspect(designAspect);
                getProject().getTemplate().getImageData().getDesignItems().add(designItem1);
                GroupDrawItem newLocked = new GroupDrawItem(designItem1, projectSize);
                getProject().getDrawItems().add(newLocked);
            }
        }

        // Each canvas child gets a fresh index, an aspect of width2/baseHeight and the parent's
        // animation and transition types. y advances for every child, dirty or not: by the
        // secondary height when primary-flagged and by the base height otherwise. Children of 200
        // and 300 px on a 1000 px canvas starting at 0.1 land at 0.1 and 0.3.
        for (DrawItem childItem : children) {
            DesignItem designItem2 = designItem.deepCopy();
            designItem2.getCanvas().getGlobalCanvases().clear();
            if (!childItem.isDirty()) {
                designItem2.getCanvas().addGlobalCanvas((GlobalCanvas) childItem.getItem());
                designItem2.getCanvas().getShapeObjects().clear();
                designItem2.setY(y);
                designItem2.setAspect(childItem.getWidth2() / childItem.getBaseHeight());
                getProject().assignNewIndex(designItem2);
                getProject().getTemplate().getImageData().getDesignItems().add(designItem2);
                DrawItem newItem = new GroupDrawItem(designItem2, projectSize);
                getProject().getDrawItems().add(newItem);
                if (newItem.isDesignItem()) {
                    getPreviewManager().applyToItem(newItem, animationType, transitionType, false);
                }
            }

            float childHeight;
            if (childItem.isPrimaryFlagged()) {
                childHeight = childItem.getSecondaryHeight();
            } else {
                childHeight = childItem.getBaseHeight();
            }
            y += childHeight / projectSize.height;
        }

        // The selection is cleared before clearSelectionAndRefresh, whose commitPending records
        // the regroup if the project has an original template; play() is called on the preview
        // afterwards.
        selectAndNotify(null);
        bumpRevision();
        clearSelectionAndRefresh();
        getPreviewManager().play();
    }

    public void setItemAngle(DrawItem item, double value) {
        item.setRotationValue(value);
        bumpRevision();
    }

    public void setItemScale(DrawItem item, float scale) {
        item.setScaleValue(scale);
        bumpRevision();
    }

    /**
     * Writes the flag to the outline setting of the first image in the item's box; item must wrap
     * a DesignItem whose box has at least one image.
     */
    public void setItemFlipped(DrawItem item, boolean flipped) {
        DesignItem designItem = (DesignItem) item.getItem();
        Image icon = designItem.getBox().getImgArray().get(0);
        icon.setOutlineEnabled(flipped);
        bumpRevision();
    }

    public void setItemAdjustValue(FilteredDrawItem filteredItem, int filterPreset) {
        filteredItem.setAdjustValue(filterPreset);
        bumpRevision();
    }

    /**
     * prepareEdit runs first, so the previous change is committed before the new illustration is
     * added, previewed, selected and counted.
     */
    public void openTemplate(Template t) {
        prepareEdit();
        DrawItem item = project.addIllustration(t);
        refreshPreview(item);
        selectAndNotify(item);
        refreshItemCount();
        bumpRevision();
    }

    /**
     * With flag set, the source bitmap goes to the project's cutout mask directory and the
     * processed bitmap to its image cutout directory. Both are named by the hash of the first URI
     * path and written as PNG, and saveImagesAt makes the same two writes.
     */
    public void saveImages(boolean flag) {
        if (flag) {
            if (LanmeroApplication.getInstance().getSourceBitmap2() != null) {
                BitmapHelper.saveBitmapRecycling(LanmeroApplication.getInstance(),
                        TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()),
                        Utils.hashString(LanmeroApplication.getInstance().getFirstUri().getPath()),
                        BitmapHelper.scaleToFitIfNotNull(LanmeroApplication.getInstance().getSourceBitmap2(),
                                LanmeroApplication.getInstance().getSourceBitmap2().getWidth(),
                                LanmeroApplication.getInstance().getSourceBitmap2().getHeight()),
                        Bitmap.CompressFormat.PNG);
            }
            if (LanmeroApplication.getInstance().getFirstUri() != null) {
                BitmapHelper.saveBitmapToDir(LanmeroApplication.getInstance(),
                        TemplateProject.getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()),
                        Utils.hashString(LanmeroApplication.getInstance().getFirstUri().getPath()),
                        BitmapHelper.scaleToFitIfNotNull(LanmeroApplication.getInstance().getProcessedBitmap2(),
                                LanmeroApplication.getInstance().getProcessedBitmap2().getWidth(),
                                LanmeroApplication.getInstance().getProcessedBitmap2().getHeight()),
                        Bitmap.CompressFormat.PNG, false);
            }
        }
    }

    /**
     * The item-dependent steps run in the callback given to addImage, once the project reports the
     * new item.
     */
    public void openProject(String path, boolean flag) {

        prepareEdit();
        project.addImage(path, new TemplateProject.ItemCallback() {
            @Override
            public void onResult(DrawItem item) {
                refreshPreview(item);
                selectAndNotify(item);
                refreshItemCount();
                bumpRevision();
            }
        }, flag);
    }

    public void saveImagesAt(boolean flag, long time) {
        if (!flag) {
            return;
        }

        if (LanmeroApplication.getInstance().getSourceBitmap2() != null) {
            BitmapHelper.saveBitmapRecycling(LanmeroApplication.getInstance(),
                    TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()),
                    Utils.hashString(LanmeroApplication.getInstance().getFirstUri().getPath()),
                    BitmapHelper.scaleToFitIfNotNull(LanmeroApplication.getInstance().getSourceBitmap2(),
                            LanmeroApplication.getInstance().getSourceBitmap2().getWidth(),
                            LanmeroApplication.getInstance().getSourceBitmap2().getHeight()),
                    Bitmap.CompressFormat.PNG);
        }

        if (LanmeroApplication.getInstance().getFirstUri() != null) {
            BitmapHelper.saveBitmapToDir(LanmeroApplication.getInstance(),
                    TemplateProject.getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()),
                    Utils.hashString(LanmeroApplication.getInstance().getFirstUri().getPath()),
                    BitmapHelper.scaleToFitIfNotNull(LanmeroApplication.getInstance().getProcessedBitmap2(),
                            LanmeroApplication.getInstance().getProcessedBitmap2().getWidth(),
                            LanmeroApplication.getInstance().getProcessedBitmap2().getHeight()),
                    Bitmap.CompressFormat.PNG, false);
        }
    }

    public void setItemBlurRadius(FilteredDrawItem filteredItem, int i) {
        filteredItem.setBlurRadius(i);
        bumpRevision();
    }

    public void clearCache() {
        project.refreshItems();
    }

    /**
     * Enables reflection only when the item reports isNotModified(); the revision is bumped either
     * way, and toggleVisibility does the same with isUnlocked() and enableShadow.
     */
    public void toggleLock(DrawItem item) {
        if (item.isNotModified()) {
            item.enableReflection();
        }
        bumpRevision();
    }

    /**
     * Only SvgImageItem applies the colour, and setItemBorderWidth likewise applies only to
     * SvgImageItem; the revision is bumped for any item.
     */
    public void setItemBorderColor(DrawItem item, TemplateKey key) {
        if (item instanceof SvgImageItem) {
            ((SvgImageItem) item).applyColor(key);
        }
        bumpRevision();
    }

    public void toggleVisibility(DrawItem item) {
        if (item.isUnlocked()) {
            item.enableShadow();
        }
        bumpRevision();
    }

    public void setItemBorderWidth(DrawItem item, int i) {
        if (item instanceof SvgImageItem) {
            ((SvgImageItem) item).setBorderThickness(i);
        }
        bumpRevision();
    }

    public void setItemStroke(DrawItem item, TemplateKey key) {
        item.applyFilter(key);
        bumpRevision();
    }

    /**
     * The callback receives true from the sticker callback after preview, selection, count and
     * revision are updated; nothing here passes false.
     */
    public void applyTemplate(Template t, BooleanCallback callback) {
        prepareEdit();
        project.addSticker(t, new TemplateProject.ItemCallback() {
            @Override
            public void onResult(DrawItem item) {
                refreshPreview(item);
                selectAndNotify(item);
                refreshItemCount();
                bumpRevision();
                if (callback != null) {
                    callback.onBoolean(true);
                }
            }
        });
    }

    /**
     * Skipped when the project has no draw item list; otherwise the list size is published and
     * observers are notified explicitly.
     */
    public void refreshItemCount() {
        if (project.getDrawItems() != null) {
            itemCount.setValue(project.getDrawItems().size());
            itemCount.notifyChange();
        }
    }

    public void replaceTemplate(Template t) {
        prepareEdit();
        DrawItem item = project.addTemplateItem(t);
        refreshPreview(item);
        selectAndNotify(item);
        refreshItemCount();
        bumpRevision();
    }

    public void setItemIntensity(FilteredDrawItem filteredItem, int i) {
        filteredItem.setIntensity(i);
        bumpRevision();
    }

    public void setItemAlignment(DrawItem item, int i) {
        item.setAlignment(i);
        bumpRevision();
    }

    public void setItemFont(DrawItem item, String family, String fontName) {
        item.applyFont(family, fontName);
        bumpRevision();
    }

    public void setItemFontSize(DrawItem item, int i) {
        item.setFontSize(i);
        bumpRevision();
    }

    public void setItemLetterSpacing(DrawItem item, float spacing) {
        item.applyLetterSpacing(spacing);
        bumpRevision();
    }

    public boolean canRedoAction() {
        return actionQueue.canRedo();
    }

    /**
     * Sets true without the explicit notifyChange that setResizeMode adds.
     */
    public void startResizeMode() {
        resizeMode.setValue(true);
    }

    /**
     * Null gives false; otherwise the result is the item's shouldDraw().
     */
    public boolean isItemEditable(DrawItem item) {
        if (item != null) {
            return item.shouldDraw();
        }
        return false;
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    public boolean canUndoAction() {
        return actionQueue.canUndo();
    }

    /**
     * Clears callbacks on ten observables; canUndo and canRedo are not among them.
     */
    public void releaseObservables() {
        dirtyCounter.clearCallbacks();
        loading.clearCallbacks();
        revision.clearCallbacks();
        itemCount.clearCallbacks();
        selectedItem.clearCallbacks();
        layoutRevision.clearCallbacks();
        hoveredItem.clearCallbacks();
        editLocked.clearCallbacks();
        resizeMode.clearCallbacks();
        zoomLevel.clearCallbacks();
    }

    public void setItemLineSpacing(DrawItem item, float spacing) {
        item.applyLineSpacing(spacing);
        bumpRevision();
    }

    public void clearSelectionAndRefresh() {
        clearSelection(true);
    }

    /**
     * Empties both history stacks and bumps dirtyCounter so observers re-read canUndoAction and
     * canRedoAction.
     */
    public void flushActions() {
        actionQueue.clearStacks();
        dirtyCounter.setValue(dirtyCounter.getValue() + 1);
    }

    /**
     * The previous selection is reset either way. Only with notify is the selection set to null
     * and resize mode turned off. commitPending always runs last.
     */
    public void clearSelection(boolean notify) {
        DrawItem selected = getSelectedItem().getValue();
        if (selected != null) {
            selected.onReset();
        }
        if (notify) {
            selectAndNotify(null);
            setResizeMode(Boolean.FALSE);
        }
        commitPending();
    }

    /**
     * Uses a fresh single-thread executor per call rather than the editor's, so the download does
     * not wait behind reloads. shutdown right after submit still lets the task run, and release's
     * shutdownNow does not reach it.
     */
    public void saveThumbnail(DrawItem item, Template template, SimpleActionCallback callback) {
        ExecutorService singleThreadExecutor = ExecutorFactory.newSingleThreadExecutor();
        singleThreadExecutor.submit(new SaveThumbnailTask(this, template, item, callback));
        singleThreadExecutor.shutdown();
    }

    public void setItemOpacity(DrawItem item, int i) {
        item.applyChildAlpha(i);
        bumpRevision();
    }

    /**
     * Every edit path ends here; observers of getRevision see each change as a new counter value.
     */
    public void bumpRevision() {
        revision.setValue(revision.getValue() + 1);
    }

    public long getPreviewTime() {
        return previewManager.getSegmentDuration();
    }

    public ObservableFloat getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Queues behind any running reload on the shared executor. ResizeTemplateTask does the work
     * and posts its result through the handler, and this path adds no history entry.
     */
    public void resizeAsync(int index, Template template, ResizeCategory.ResizeItem resizeItem, BooleanCallback callback) {
        executor.submit(new ResizeTemplateTask(this, template, resizeItem, index, callback));
    }

    public Bitmap getBitmap(String key) {
        return project.getBitmap(key);
    }

    public AspectRatio getCanvasSize() {
        return canvasSize;
    }

    /**
     * Changes what fitSize fits into; null makes fitSize fall back to the project size.
     */
    public void setCanvasSize(AspectRatio size) {
        canvasSize = size;
    }

    public ObservableInt getItemCount() {
        return itemCount;
    }

    public long getPreviewRevision() {
        return previewManager.getTotalDuration();
    }

    public void setHovered(DrawItem item) {
        hoveredItem.setValue(item);
    }

    public ObservableField<DrawItem> getSelectedItem() {
        return selectedItem;
    }

    public ObservableInt getLayoutRevision() {
        return layoutRevision;
    }

    public void setPreviewOnly(boolean flag) {
        previewOnly = flag;
    }

    public void loadLayer(String path) {
        loadLayerWithFlag(path, true);
    }

    public void addLayer(String imagePath, SvgImageItem layer, boolean flag) {
        addLayerWithCallback(imagePath, layer, flag, false, true);
    }

    /**
     * A non-null loaded item gets scale info and unlocks editing through setEditLocked, which also
     * clears transparency. With b, the background item is selected. Without it, the current
     * selection is kept unless null or croppable, in which case the first item is tried. A usable
     * item is looked up again by entity id, flagged selected and passed to selectAndNotify;
     * otherwise observers are only notified. The revision is bumped in every case.
     */
    public void loadLayerWithFlag(final String path, final boolean b) {
        project.setBackgroundImage(path, new TemplateProject.ItemCallback() {
            @Override
            public void onResult(DrawItem item) {
                if (item != null) {
                    item.setScaleInfo(getProjectSize());
                    setEditLocked(false);
                }
                if (b) {
                    selectAndNotify(getProject().findBackgroundItem());
                } else {
                    DrawItem selection = selectedItem.getValue();
                    if (selection == null || selection.isCroppable()) {
                        selection = getProject().findFirstItem();
                    }
                    if (selection == null || selection.isCroppable()) {
                        selectedItem.notifyChange();
                    } else {
                        int idx = ((DesignItem) selection.getItem()).getEntityId();
                        selection = getProject().findItemByIndex(idx);
                        selection.setSelected(true);
                        selectAndNotify(selection);
                    }
                    editLocked.setValue(false);
                    editLocked.notifyChange();
                }
                bumpRevision();
            }
        });
    }

    /**
     * isCutout and isSvgMask go to replaceImage. Scale info is set only for a non-null item, but preview,
     * selection and revision run either way.
     */
    public void addLayerWithCallback(final String path, final SvgImageItem layer,
                                     final boolean isCutout, final boolean isSvgMask, final boolean selectLayer) {
        getProject().replaceImage(path, layer, new TemplateProject.ItemCallback() {
            @Override
            public void onResult(DrawItem item) {
                if (item != null) {
                    item.setScaleInfo(getProjectSize());
                }
                refreshPreview(item);
                // With selectLayer false the selection is cleared rather than kept.
                selectAndNotify(selectLayer ? item : null);
                bumpRevision();
                if (editCallback != null) {
                    editCallback.onTaskDone();
                }
            }
        }, isCutout, isSvgMask);
    }

    public AspectRatio getProjectSize() {
        return project.getCanvasInfo();
    }

    public String getProjectName() {
        return projectName;
    }

    public TemplateProject getProject() {
        return project;
    }

    public ObservableField getHoveredItem() {
        return hoveredItem;
    }

    public ObservableInt getRevision() {
        return revision;
    }

    public ObservableBoolean getResizeMode() {
        return resizeMode;
    }

    public ObservableInt getDirtyCounter() {
        return dirtyCounter;
    }

    public String getTemplateName() {
        return templateName;
    }

    public boolean hasPreview() {
        return previewManager != null && previewManager.hasAnimatedItems();
    }

    public AnimationController getPreviewManager() {
        return previewManager;
    }

    public boolean hasBackgroundChanged() {
        return backgroundChanged;
    }

    /**
     * The previous edit is committed and its original template cleared before
     * resetOriginalTemplate runs on the project.
     */
    public void prepareEdit() {
        commitPending();
        project.resetOriginalTemplate();
    }

    public ActionEntity getPendingAction() {
        return pendingAction;
    }

    /**
     * LoadTemplateResult passes the template aspect here and ResizeTemplateResult the resize
     * item's aspect ratio.
     */
    public void setZoomLevel(float zoomLevel) {
        getZoomLevel().setValue(zoomLevel);
    }
}
