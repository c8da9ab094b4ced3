/*
 * Keeps one editable design in three linked forms: a Template model whose design items carry
 * z-order and entity ids, a drawItems list of renderers built from those items, and per-asset
 * bitmap and transparency-border caches. Projects come from saved metadata, from a template, or as
 * collages through the static factories. updateScale or setDrawItems must run before drawing or
 * hit-testing, because drawItems stays null until then. Every add, replace, duplicate and remove
 * edits the template's design-item list and drawItems together, so their order and counts stay
 * matched. Image items are created only after loadBitmaps or loadAllBitmaps has filled
 * bitmapCache, and saveMetadata writes the template as JSON in the project directory.
 */
package com.lanmero.template.project;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import app.callback.BitmapMapCallback;
import app.callback.BooleanCallback;
import app.convert.TemplateFiles;
import app.core.BitmapHelper;
import app.core.CollageImageProvider;
import app.core.FileStorage;
import app.core.TemplateEditor;
import com.lanmero.template.draw.PathShapeItem;
import dc.Transform;
import app.tools.FileUtils;

import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.draw.BackgroundDrawItem;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.EmptyShapeItem;
import com.lanmero.template.draw.GroupDrawItem;
import com.lanmero.template.draw.LayerDrawItem;
import com.lanmero.template.draw.MultiLineTextItem;
import com.lanmero.template.draw.PathLayerItem;
import com.lanmero.template.draw.StyledTextDrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.draw.TextCurveStyleDrawItem;
import com.lanmero.template.draw.TextDrawItem;
import com.lanmero.template.draw.VectorLayerItem;
import com.lanmero.template.draw.VectorShapeItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BGImage;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.BoxItem;
import com.lanmero.template.models.CanvasItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.ImageData;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.ShapeMetadata;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateAnimation;
import com.lanmero.template.models.TextStyle;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.view.BatchTemplateFragment;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * State is shared between the Template model and the drawItems list. Any method that inserts or
 * removes one side also updates the other, and z-order is renumbered afterwards where order
 * matters.
 */
public class TemplateProject {
    /**
     * Maps an asset path to its decoded bitmap. Each constructor creates a ConcurrentHashMap, and
     * loadAllBitmaps swaps it for the map the loader returns.
     */
    private Map<String, Bitmap> bitmapCache;
    /**
     * Maps an asset path to the result of BitmapHelper.hasTransparentBorder for that bitmap.
     * Entries are written only where bitmaps are decoded, so a bitmap put in from cutout entries
     * has no entry here.
     */
    private Map<String, Boolean> alphaCache;
    private Template template;
    /**
     * Drawing order runs bottom to top: a croppable BackgroundDrawItem normally sits first, and
     * findItemAt treats the last element as topmost. Null until initDrawItems, setDrawItems or
     * addDesignItem creates it.
     */
    private List<DrawItem> drawItems;
    /**
     * Canvas size in pixels taken from the first initDrawItems call. updateScale measures
     * zoomScale against this width, and item placement multiplies fractional coordinates by it.
     */
    private AspectRatio canvasInfo;
    private String projectId;
    private ResizeCategory.ResizeItem resizeItem;
    private String projectName;
    private boolean fromTemplate;
    /**
     * Non-zero enables the pro badge when purchases are not allowed. initDrawItems also passes it
     * to applyPhotoAtIndex as the position in the cutout list.
     */
    private int watermarkLevel;
    private boolean active = false;
    private boolean reopened = false;
    /**
     * Ratio of the current display width to canvasInfo.width. drawItems scales the canvas by it,
     * and findItemAt divides touch points by it.
     */
    private float zoomScale = 1.0f;
    /**
     * A copy of the template taken by the collage constructor or by resetOriginalTemplate; edits
     * to template do not touch it.
     */
    private Template originalTemplate;
    /**
     * Highest entity id seen so far. It starts at -1, so the first id assignNewIndex hands out on
     * an empty project is 0.
     */
    private int maxItemIndex = -1;

    // ==================== Construction ====================

    private TemplateProject(Template template) {
        // Both caches are created before anything can load bitmaps, so getBitmap and isTransparent
        // never see a null map on a fresh project.
        this.bitmapCache = new ConcurrentHashMap<>();
        this.alphaCache = new ConcurrentHashMap<>();
        // A fresh unique id gives this project its own directory for metadata, undo/redo and
        // cutout files.
        this.projectId = ProjectRepository.createUniqueName();
        this.projectName = "Untitled";
        this.template = template;
        // Each design item's index is set to its current list position. This happens before
        // updateResizeItem re-sorts by z-order, so index keeps the original list order.
        if (this.template.getImageData().getDesignItems() != null) {
            for (int i = 0; i < this.template.getImageData().getDesignItems().size(); i++) {
                DesignItem item = this.template.getImageData().getDesignItems().get(i);
                item.setIndex(i);
            }
        }
        // Sorts design items by z-order and parses the template dimension string into resizeItem.
        updateResizeItem();
    }

    private TemplateProject(Template template, boolean canvasVisible, int watermarkLevel) {
        this.bitmapCache = new ConcurrentHashMap<>();
        this.alphaCache = new ConcurrentHashMap<>();
        this.projectName = "Untitled";
        this.template = template;
        this.watermarkLevel = watermarkLevel;
        if (this.template.getImageData() != null && this.template.getImageData().getDesignItems() != null) {
            // Sorts ascending by z-order, so drawing later builds items from bottom to top.
            // Subtraction is fine here while z-orders stay small integers.
            Collections.sort(this.template.getImageData().getDesignItems(), new Comparator<DesignItem>() {
                public int compare(DesignItem o1, DesignItem o2) {
                    return o1.getZOrder() - o2.getZOrder();
                }
            });
        }
        // The snapshot is taken after sorting, so originalTemplate keeps the same item order as
        // template.
        this.originalTemplate = template.copy();
    }

    public void setOriginalTemplate(Template originalTemplate) {
        this.originalTemplate = originalTemplate;
    }

    public Template getOriginalTemplate() {
        return originalTemplate;
    }

    public void resetOriginalTemplate() {
        // Replaces the snapshot with a fresh copy of the current template, so the edits made so
        // far become the new baseline.
        originalTemplate = template.copy();
    }

    public void setFromTemplate(boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
    }

    public boolean isFromTemplate() {
        return fromTemplate;
    }

    public void setReopened(boolean reopened) {
        this.reopened = reopened;
    }

    public boolean isReopened() {
        return reopened;
    }

    public void setWatermarkLevel(int watermarkLevel) {
        this.watermarkLevel = watermarkLevel;
    }

    public float getDensity() {
        // Returns the template's aspect. Item placement divides heights measured in canvas-width
        // units by it to get vertical fractions. With width 0.5, aspect 1 and density 2, the
        // centring formula gives y = 0.5 - 0.5/1/2/2 = 0.375.
        return template.getAspect();
    }

    public AspectRatio getCanvasInfo() {
        return canvasInfo;
    }

    public void setCanvasInfo(AspectRatio canvasInfo) {
        this.canvasInfo = canvasInfo;
    }

    // ==================== Static factories ====================

    public static TemplateProject openSummary(ProjectSummary.Summary summary) {
        // The private no-argument constructor sets up only the caches. loadProject then fills in
        // the id, template and name, and template stays null when no metadata file exists.
        TemplateProject project = new TemplateProject();
        project.setReopened(true);
        project.loadProject(summary.getProjectId());
        return project;
    }

    public static TemplateProject openTemplate(String projectId, Template template) {
        TemplateProject project = new TemplateProject();
        // Marks the project as from-template and takes its name from the template's display text.
        project.initFromTemplate(projectId, template);
        return project;
    }

    public static TemplateProject forTemplate(Template template) {
        // Creates a project with a new unique id, indexes its items by list position, and parses
        // the resize dimensions.
        return new TemplateProject(template);
    }

    public static TemplateProject createForCollage(Template template, boolean canvasVisible, int watermarkLevel) {
        return new TemplateProject(template, canvasVisible, watermarkLevel);
    }

    public static TextDrawItem createTextDrawItem(GlobalCanvas canvas, TransformedSize size) {
        // Canvas type 2 is checked first, then type 3, then type 1; a canvas that matches none
        // yields null, so callers must handle a missing text item.
        if (canvas.isCanvasType2()) {
            return new MultiLineTextItem(canvas, size);
        }
        if (canvas.isCanvasType3()) {
            return new StyledTextDrawItem(canvas, size);
        }
        if (canvas.isCanvasType1()) {
            return new TextCurveStyleDrawItem(canvas, size);
        }
        return null;
    }

    public static LayerDrawItem createShapeItem(Shape shape, TransformedSize size, int index) {
        // Metadata types 1 and 2, the codes toMetadataCode gives PNG and CANVAS, get a
        // PathShapeItem; any other type gets a VectorShapeItem. A null shape yields an
        // EmptyShapeItem built with the null shape.
        if (shape != null) {
            if (shape.getMetadata().getType() != 1 && shape.getMetadata().getType() != 2) {
                return new VectorShapeItem(shape, size, index);
            }
            return new PathShapeItem(shape, size, index);
        }
        return new EmptyShapeItem(shape, size);
    }

    public static LayerDrawItem createLayerShapeItem(Shape shape, TransformedSize size, int index) {
        // Uses the same type split as createShapeItem but builds layer variants of the items.
        if (shape != null) {
            if (shape.getMetadata().getType() != 1 && shape.getMetadata().getType() != 2) {
                return new VectorLayerItem(shape, size, index);
            }
            return new PathLayerItem(shape, size, index);
        }
        return new EmptyShapeItem(shape, size);
    }

    private TemplateProject() {
        // Leaves template, projectId and name unset. Only openSummary and openTemplate use this
        // constructor, and each fills those fields straight away.
        this.bitmapCache = new ConcurrentHashMap<>();
        this.alphaCache = new ConcurrentHashMap<>();
    }

    private void initFromTemplate(String projectId, Template template) {
        fromTemplate = true;
        this.projectId = projectId;
        try {
            // An exception here, such as a bad dimension string in updateResizeItem, is printed.
            // The fields already assigned stay in place.
            this.template = template;
            projectName = template.getDisplayNameText();
            updateResizeItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BackgroundDrawItem findBackgroundItem() {
        // The croppable flag marks the background item; the first croppable item found is returned
        // cast to BackgroundDrawItem.
        for (DrawItem item : getDrawItems())
            if (item.isCroppable())
                return (BackgroundDrawItem) item;
        return null;
    }

    private void loadProject(String projectId) {
        this.projectId = projectId;
        try {
            // Metadata lives in a file named "metadata" inside the project directory, the same
            // name saveMetadata writes under.
            File metaFile = new File(getProjectDir(this.projectId) + "/" + "metadata");
            if (metaFile.exists()) {
                byte[] bytes = FileUtils.readBytes(metaFile.getAbsolutePath());
                String json = new String(bytes, Charset.defaultCharset());
                JSONObject jsTemplate = new JSONObject(json);
                // Parses the bytes as a JSONObject and then hands its string form to Gson to build
                // the Template.
                this.template = Utils.createGson().fromJson(jsTemplate.toString(), Template.class);
                // Looks up the display name in the repository's summaries by case-insensitive id.
                // If several summaries match, the last one sets the name.
                for (ProjectSummary.Summary s : ProjectRepository.getInstance().list()) {
                    if (s.getProjectId().equalsIgnoreCase(projectId)) {
                        projectName = s.getDisplayName();
                    }
                }
                // Runs only when the metadata file exists, so a project without one keeps a null
                // template and no resizeItem.
                updateResizeItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureProjectDir() {
        File dir = new File(getProjectDir(projectId));
        // mkdir creates only the final directory level, so the projects root must already exist.
        // An existing directory gets its modified time touched, cut down to whole seconds: 12345
        // ms becomes 12000.
        if (!dir.exists()) dir.mkdir();
        else dir.setLastModified((System.currentTimeMillis() / 1000) * 1000);
    }

    public String getProjectId() {
        return projectId;
    }

    public static String getCutoutMaskDir(String projectId) {
        return TemplateProject.getProjectsRoot() + File.separator + projectId + File.separator + "cutoutmask";
    }

    public static String getImageCutoutDir(String projectId) {
        return TemplateProject.getProjectsRoot() + File.separator + projectId + File.separator + "imagecutout";
    }

    public static String getProjectDir(String projectId) {
        return getProjectsRoot() + File.separator + projectId;
    }

    public static String getProjectsRoot() {
        return FileStorage.getInstance().getTypeDirectory(UrlTypes.TYPE.project);
    }

    public File getUndoRedoDir(boolean isUndo) {
        // The project directory is ensured first, because mkdir on the undo or redo subfolder
        // would fail without its parent.
        ensureProjectDir();
        String projectDir = getProjectDir(projectId);
        File dir = new File(projectDir + "/" + (isUndo ? "undo" : "redo"));
        if (!dir.exists()) dir.mkdir();
        return dir;
    }

    public Template getTemplate() {
        return template;
    }

    public String getProjectName() {
        return projectName;
    }

    public int toMetadataCode(FilterCreater.MetadataType mt) {
        // Maps metadata kinds to stored codes: PNG 1, CANVAS 2, ILLUSTRATION 3, and 0 for any
        // other kind.
        switch (mt) {
            case PNG:
                return 1;
            case CANVAS:
                return 2;
            case ILLUSTRATION:
                return 3;
            default:
                return 0;
        }
    }

    // ==================== Rendering ====================

    public void applyCanvasInfo(AspectRatio info) {
        // Without the second flag, the first call builds draw items with the background pattern
        // hidden and lets collage photos be applied.
        updateScale(info, false);
    }

    public void updateScale(AspectRatio info, boolean initDrawItems) {
        // The first call builds draw items at this size. Later calls leave canvasInfo alone and
        // set only zoomScale, the ratio to the first width: going from 1000 px to 500 px gives
        // 0.5.
        if (drawItems == null) {
            initDrawItems(info, initDrawItems);
        } else {
            float xScale = (float) info.width / (float) canvasInfo.width;
            zoomScale = xScale;
        }
    }

    public boolean isCanvasTransparent() {
        // Despite the name, the result is the image data's collage flag, and it is false when the
        // template or its image data is absent.
        if (getTemplate() == null || getTemplate().getImageData() == null)
            return false;
        return getTemplate().getImageData().isCollageTemplate();
    }

    public void setDrawItems(AspectRatio info, Template template, List<DrawItem> items) {
        // Replaces the model, size and renderers at once and pushes the new canvas size into every
        // supplied item.
        this.template = template;
        this.canvasInfo = info;
        this.drawItems = items;
        for (DrawItem item : items) {
            item.setScaleInfo(canvasInfo);
        }
    }

    public void initDrawItems(AspectRatio info, boolean initDrawItems) {
        // Replaces any earlier draw items. The background is built first so it lands at index 0,
        // under every design item.
        canvasInfo = info;
        drawItems = new ArrayList<>();
        ImageData imageData = template.getImageData();
        BackgroundDrawItem backgroundItem = new BackgroundDrawItem(imageData.getBackgroundImage(), info);
        // The flag that asks for a full item set also makes the background pattern visible.
        backgroundItem.setPatternVisible(initDrawItems);
        try {
            String color = imageData.getBackgroundColor();
            // An altered background color takes precedence over the stored one, and a leading '#'
            // is added when missing, so "ff0000" becomes "#ff0000".
            if (!TextUtils.isEmpty(imageData.getBackgroundColorAltered())) {
                color = imageData.getBackgroundColorAltered();
            }
            if (!TextUtils.isEmpty(color)) {
                if (color.startsWith("#"))
                    backgroundItem.setColor(color);
                else
                    backgroundItem.setColor("#" + color);
            }
            // A transparent image keeps the background item in the list but marks it to skip
            // drawing, so hit tests and findBackgroundItem still find it.
            backgroundItem.setSkipDraw(imageData.isTransparent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The background is added even when the color setup threw, so index 0 is always the
        // background after this method.
        drawItems.add(backgroundItem);
        List<DesignItem> diList = imageData.getDesignItems();
        int watermarkLevel1 = watermarkLevel;
        if (diList != null) {
            for (DesignItem di : diList) {
                int id = di.getEntityId();
                // Tracks the highest entity id so that later assignNewIndex calls hand out ids
                // above every existing one.
                maxItemIndex = id > maxItemIndex ? di.getEntityId() : maxItemIndex;
                boolean isCollageTemplate = template.getImageData().isCollageTemplate();
                if (di.isBoxItem()) {
                    // A collage photo is swapped for a cutout only when all of these hold: the
                    // template is unedited, the item is neither a logo nor user-added, and the
                    // project is neither from a template nor built with the flag set.
                    if (!template.isEdited() && !di.isLogo() && !di.isUserAdded() && isCollageTemplate && !fromTemplate && !initDrawItems) {
                        applyPhotoAtIndex(di, watermarkLevel1);
                    }
                    // Box items become SvgImageItem renderers and canvas items become
                    // GroupDrawItem renderers. A design item that is neither is skipped, so
                    // drawItems can hold fewer items than the design list.
                    DrawItem drawItem = new SvgImageItem(di, info);

                    if (isCollageTemplate) {
                        // On a collage, items are marked hidden. The second argument is true for
                        // projects opened from a template or reopened from storage.
                        drawItem.setHiddenValue(true, fromTemplate || isReopened());
                    }
                    drawItems.add(drawItem);
                } else if (di.isCanvasItem()) {
                    DrawItem drawItem = new GroupDrawItem(di, info);

                    if (isCollageTemplate) {
                        drawItem.setHiddenValue(true, fromTemplate || isReopened());
                    }
                    drawItems.add(drawItem);
                }
            }
        }
    }

    private void applyPhotoAtIndex(DesignItem item, int cutoutCount) {
        // The undo bitmaps map is used here only as a bound on how many cutouts may be indexed.
        Map<String, Bitmap> objectMap = LanmeroApplication.getInstance().getUndoBitmaps();
        if (TemplateEditor.peekInstance() != null && TemplateEditor.peekInstance().getCutoutEntries() != null) {
            // Takes the cutout names in the key order of the editor's cutout entries, which
            // getCutoutEntries returns as a LinkedHashMap.
            List<String> cutoutName = new ArrayList<>(TemplateEditor.peekInstance().getCutoutEntries().keySet());
            // Only a cutout box whose position lies below the bound is rewritten. With position 1
            // and names [a, b, c], the box's sole asset and first image name become "b".
            if (objectMap != null && cutoutCount < objectMap.size() && item.getBox().isCutout()) {
                List<String> cutoutNames = new ArrayList<>(cutoutName);
                List<String> cutoutParts = new ArrayList<>();
                cutoutParts.add(cutoutNames.get(cutoutCount));
                item.getBox().getAssetArray().clear();
                item.getBox().setAssetArray(cutoutParts);
                item.getBox().getImgArray().get(0).setImageName(cutoutParts.get(0));
            }
        }
    }

    public void drawItems(Canvas canvas) {
        if (canvasInfo != null) {
            // Scales around the origin, so item coordinates stay in canvasInfo pixels while the
            // output matches the current display size.
            canvas.scale(zoomScale, zoomScale, 0, 0);
        }
        if (drawItems != null) {
            for (DrawItem ins : drawItems) {
                Log.e("batch2", "drawItemList size : " + drawItems.size());
                // Only items that report interactive and whose shouldDraw returns false are drawn
                // in this loop.
                if (ins.isInteractive() && !ins.shouldDraw()) {
                    ins.draw(canvas);
                }
            }
            // The item the math editor reports as hovered is drawn again after the loop, so it
            // appears above every other item.
            if (app.math.TemplateEditor.getInstance() != null) {
                DrawItem wrapper = (DrawItem) app.math.TemplateEditor.getInstance().getHoveredItem().getValue();
                if (wrapper != null && wrapper.isInteractive()) {
                    wrapper.draw(canvas);
                }
            }

        }
        // The badge is drawn after the zoom scale was applied, so its position and size are scaled
        // along with the items.
        if (getTemplate().getImageData().isCollageTemplate()) {
            drawProBadge(canvas);
        }
    }

    public DrawItem findFirstItem() {
        // Returns the first item that is not the background, which is the lowest design item in
        // drawing order.
        for (DrawItem ins : getDrawItems()) {
            if (!ins.isCroppable()) {
                return ins;
            }
        }
        return null;
    }

    public DrawItem findImageItem() {
        // Returns the first groupable design item whose box holds at least one image, scanning
        // from the bottom up.
        if (drawItems != null) {
            for (DrawItem ins : drawItems) {
                if (ins.isGroupable() && ins.getItem() instanceof DesignItem) {
                    if (((DesignItem) ins.getItem()).getBox().getImgArray().size() > 0) {
                        return ins;
                    }
                }
            }
        }
        return null;
    }

    public DrawItem findPhotoItem() {
        // Returns the first groupable design item whose box is flagged as a cutout, scanning from
        // the bottom up.
        if (drawItems != null) {
            for (DrawItem ins : drawItems) {
                if (ins.isGroupable() && ins.getItem() instanceof DesignItem) {
                    if (((DesignItem) ins.getItem()).getBox().isCutout()) {
                        return ins;
                    }
                }
            }
        }
        return null;
    }

    public List<DrawItem> loadItemsFromTemplate(AspectRatio info, Template template, boolean initDrawItems) {
        // Builds a separate renderer list for the given template without touching drawItems. Only
        // assets missing from the cache or holding a recycled bitmap are decoded again.
        List<String> list = template.getAssetUrls();
        List<String> newList = new ArrayList<>();
        if (list != null) {
            for (String assets : list) {
                Bitmap bitmap = bitmapCache.get(assets);
                if (bitmap == null || bitmap.isRecycled()) {
                    newList.add(assets);
                }
            }
        }
        // Loads synchronously, so the caller waits for every missing bitmap before the items are
        // built.
        LinkedHashMap<String, Bitmap> bitmapHashMap = TemplateFiles.loadBitmaps(newList);
        bitmapCache.putAll(bitmapHashMap);

        // Transparency is recomputed for every cached bitmap, not only the new ones, so alphaCache
        // matches the whole cache afterwards.
        for (String key : bitmapCache.keySet()) {
            if (bitmapCache.get(key) != null) {

                Boolean isTransparent = BitmapHelper.hasTransparentBorder(bitmapCache.get(key));

                alphaCache.put(key, isTransparent);
            }
        }
        // Sorts by z-order and renumbers from 1. Z-orders [5, 2, 9] sort to [2, 5, 9] and become
        // 1, 2, 3.
        Collections.sort(template.getImageData().getDesignItems(), new Comparator<DesignItem>() {
            @Override
            public int compare(DesignItem o1, DesignItem o2) {
                return o1.getZOrder() - o2.getZOrder();
            }
        });
        for (int index = 0; index < template.getImageData().getDesignItems().size(); index++) {
            DesignItem designItem = template.getImageData().getDesignItems().get(index);
            designItem.setZOrder(index + 1);
        }
        List<DrawItem> drawItemList = new ArrayList<>();
        ImageData imageData = template.getImageData();
        BackgroundDrawItem backgroundItem = new BackgroundDrawItem(imageData.getBackgroundImage(), info);
        try {
            String color = template.getImageData().getBackgroundColor();
            if (!TextUtils.isEmpty(template.getImageData().getBackgroundColorAltered())) {
                color = template.getImageData().getBackgroundColorAltered();
            }
            if (!TextUtils.isEmpty(color)) {
                if (color.startsWith("#"))
                    backgroundItem.setColor(color);
                else
                    backgroundItem.setColor("#" + color);
            }
            backgroundItem.setSkipDraw(imageData.isTransparent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        drawItemList.add(backgroundItem);
        List<DesignItem> diList = imageData.getDesignItems();
        for (DesignItem di : diList) {
            // The collage check reads this project's template, not the template passed in.
            boolean isCollageTemplate = isCanvasTransparent();
            if (di.isBoxItem()) {
                DrawItem drawItem = new SvgImageItem(di, info);

                if (isCollageTemplate) {
                    // The second argument to setHiddenValue is the caller's flag here, where
                    // initDrawItems uses the from-template or reopened state.
                    drawItem.setHiddenValue(true, initDrawItems);
                }
                drawItemList.add(drawItem);
            } else if (di.isCanvasItem()) {
                DrawItem drawItem = new GroupDrawItem(di, info);
                if (isCollageTemplate) {
                    drawItem.setHiddenValue(true, initDrawItems);
                }
                drawItemList.add(drawItem);

            }
        }
        return drawItemList;
    }

    public DrawItem findItemByIndex(int index) {
        // Matches on entity id, not list position, and skips the background. Every other item's
        // model is cast to DesignItem.
        for (DrawItem ins : getDrawItems()) {
            if (ins != null && !ins.isCroppable() && ((DesignItem) ins.getItem()).getEntityId() == index) {
                return ins;
            }
        }
        return null;
    }

    public TemplateProject copy() {
        // The copy gets a new id, copied template data and the from-template flag. It has no draw
        // items and no cached bitmaps until it is drawn or loaded.
        TemplateProject clone = forTemplate(getTemplate().copy());
        clone.setFromTemplate(fromTemplate);
        return clone;
    }

    public DrawItem findItemAt(DrawItem excl, float x, float y, boolean groupables) {
        // Touch points are divided by the zoom to get back to canvasInfo pixels: x 300 at zoom 0.5
        // is 600.
        float ax = x / zoomScale;
        float ay = y / zoomScale;
        // Give priority to selected item so we can manipulate the hit point in the item
        if (excl != null && excl.isResizable() && excl.isInteractive() && excl.hitTest(ax, ay)) {
            // The previous hit child is recorded before findHitChild updates it. A changed child
            // means the tap landed on another part of the selected item, and the item is kept.
            DrawItem hitChild = excl.getHitChild();
            excl.findHitChild(ax, ay);
            // If the user actually hit the same object *and* (s)he hit a rect between child
            // or borders, then assume the user wants to manipulate this item.
            // Otherwise, move on and let the user select some other item.
            if (hitChild != excl.getHitChild()) {
                return excl;
            }
        }

        DrawItem selFound = null;
        // Only items below the excluded item count as new hits. With no excluded item, pos is the
        // list size, so the first hit from the top wins.
        int pos = excl != null ? drawItems.indexOf(excl) : drawItems.size();
        int selPos = pos;
        // Search from the topmost item downwards
        for (int i = drawItems.size() - 1; i >= 0; i--) {
            DrawItem ins = drawItems.get(i);
            if (ins.isInteractive() && ((groupables && ins.isGroupable()) || !groupables)) {
                if (ins.hitTest(ax, ay)) {
                    // selPos keeps the highest hit index at or above pos, so an item above the
                    // excluded one that was hit can still be chosen in the fallback.
                    selPos = Math.max(selPos, i);
                    if (i < pos) {
                        selFound = ins;
                        break;
                    }
                }
            }
        }

        // Prefer the item at the highest hit position over the background
        if (selFound == null || selFound.isCroppable()) {
            // Example with [bg, A, B] and B selected (pos 2): a tap hitting B and the background
            // first finds bg. The fallback then takes B at selPos 2, which passes its hit test
            // again, so B stays selected.
            if (selPos < drawItems.size()) {
                // selPos is -1 only when the excluded item is not in the list, and then the
                // fallback uses index 0, the background.
                if (selPos == -1) selPos = 0;
                DrawItem ins = drawItems.get(selPos);
                if (selFound == null || ins.hitTest(ax, ay)) selFound = ins;
            }
        }

        if (selFound != null) {
            // Updates the chosen item's hit child so that later manipulation targets the part
            // under the touch point.
            selFound.findHitChild(ax, ay);
        }
        return selFound;
    }

    public DrawItem addTemplateItem(Template template) {
        // addDesignItem overwrites the z-order and index assigned here with the draw-item count,
        // so only the new entity id survives.
        DesignItem design = createItemFromTemplate(template);
        assignNewIndex(design);
        return addDesignItem(design);
    }

    public DesignItem createItemFromTemplate(Template template) {
        DesignItem item = new DesignItem();
        CanvasItem canvasItem = template.getCanvasItem();
        // A missing shape color dictionary is filled with each shape color mapped to itself;
        // duplicate colors collapse into one key.
        if (canvasItem.getShapeColorDict() == null) {
            Map<String, String> colorMap = new HashMap<>();
            List<Shape> shapeObjects = canvasItem.getShapeObjects();
            for (Shape shape : shapeObjects) {
                colorMap.put(shape.getMetadata().getColor(), shape.getMetadata().getColor());
            }
            canvasItem.setShapeColorDict(colorMap);
        }
        if (canvasItem.getGlobalCanvases() != null) {
            List<GlobalCanvas> globalCanvases = canvasItem.getGlobalCanvases();
            // The global canvas dictionaries are rebuilt every time. A line style replaces the
            // shape dictionary built from the shapes, and a word style then replaces it again, so
            // word-style colors win when both are present.
            for (GlobalCanvas g : globalCanvases) {
                Map<String, String> colorMap = new HashMap<>();
                if (g.getShapeObjects() != null) {
                    List<Shape> objects = g.getShapeObjects();
                    for (Shape shape : objects) {
                        colorMap.put(shape.getMetadata().getColor(), shape.getMetadata().getColor());
                    }
                    g.setShapeColorDict(colorMap);
                }
                if (g.getLineStyle() != null) {
                    // Each text style's shape colors and font color are collected; the font colors
                    // become the text color dictionary.
                    if (g.getLineStyle().getTextStyles().size() > 0) {
                        List<TextStyle> style = g.getLineStyle().getTextStyles();
                        Map<String, String> shapeColors = new HashMap<>();
                        Map<String, String> fontColors = new HashMap<>();
                        for (TextStyle tStyle : style) {
                            List<Shape> shapes = tStyle.getShapes();
                            for (Shape shape : shapes) {
                                shapeColors.put(shape.getMetadata().getColor(), shape.getMetadata().getColor());
                            }
                            fontColors.put(tStyle.getFontColor(), tStyle.getFontColor());
                        }
                        g.setShapeColorDict(shapeColors);
                        g.setTextColorDict(fontColors);
                    }
                }
                if (g.getWordStyle() != null) {
                    if (g.getWordStyle().getWordStyles().size() > 0) {
                        List<TextStyle> style = g.getWordStyle().getWordStyles();
                        Map<String, String> shapeColors = new HashMap<>();
                        Map<String, String> fontColors = new HashMap<>();
                        for (TextStyle tStyle : style) {
                            List<Shape> shapes = tStyle.getShapes();
                            for (Shape shape : shapes) {
                                shapeColors.put(shape.getMetadata().getColor(), shape.getMetadata().getColor());
                            }
                            fontColors.put(tStyle.getFontColor(), tStyle.getFontColor());
                        }
                        g.setShapeColorDict(shapeColors);
                        g.setTextColorDict(fontColors);
                    }
                }
            }
        }
        item.setCanvas(canvasItem);
        // Half the canvas width, centred: x = 0.5 - 0.25 = 0.25. y centres the height, turned into
        // a vertical fraction through getDensity.
        item.setWidth(0.5);
        item.setItemType(1);
        // default scaling is 0.5 i.e. less pixel width
        item.setX(0.5 - item.getWidth() / 2.0f);
        item.setY(0.5 - item.getWidth() / item.getAspect() / 2.0f / getDensity());
        // The pro flag is stored as 1 or 0 on the item.
        item.setPro(template.isPro() ? 1 : 0);
        return item;
    }

    public void addSticker(Template template, final ItemCallback callback) {
        final ArrayList<String> list = new ArrayList<>();
        list.add(template.getImgUrl());
        // The item is built only after the image bitmap is in the cache, and the callback gets the
        // new renderer. The load result is not checked here.
        loadBitmaps(list, new BooleanCallback() {
            public void onBoolean(boolean done) {
                DesignItem design = createTemplateItem(template, FilterCreater.OptionType.TEMPLATE_STICKER);
                design.setUserAdded(true);
                // The sticker's only asset is the image URL, so later bitmap loading finds it
                // through the canvas asset list.
                if (design.getCanvas() != null) {
                    design.getCanvas().setAssetArray(list);
                }
                callback.onResult(addDesignItem(design));
            }
        });
    }

    public interface ItemCallback {
        void onResult(DrawItem ins);
    }

    private CanvasItem buildCanvasItem(Template template, FilterCreater.OptionType type) {
        // Builds one global canvas holding one shape that points at the template image, with every
        // aspect taken from the template's aspect ratio.
        CanvasItem canvasItem = new CanvasItem();
        canvasItem.setAspect(template.getAspectRatio());
        canvasItem.setItemType(toOptionCode(type));
        GlobalCanvas globalCanvas = new GlobalCanvas();
        globalCanvas.setAspect(template.getAspectRatio());
        Shape shape = new Shape();
        shape.setRotation(0.0f);
        shape.setAspect(template.getAspectRatio());
        ShapeMetadata metadata = new ShapeMetadata();
        metadata.setAlpha(1.0);
        metadata.setImagePath(template.getImgUrl());
        metadata.setHidden(false);
        // Illustrations carry their SVG text in the metadata and use the ILLUSTRATION code.
        // Stickers use the PNG code, and other kinds leave the metadata type unset.
        if (type == FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS) {
            metadata.setSvgString(TemplateFiles.readTextFile(template.getImgUrl()));
            metadata.setType(toMetadataCode(FilterCreater.MetadataType.ILLUSTRATION));
            Matcher matcher = Pattern.compile("#[0-9A-Fa-f]{6}").matcher(metadata.getSvgString());
            Map<String, String> colorMap = new HashMap<>();
            while (matcher.find()) {
                colorMap.put(matcher.group(0), matcher.group(0));
            }
        } else if (type == FilterCreater.OptionType.TEMPLATE_STICKER) {
            metadata.setType(toMetadataCode(FilterCreater.MetadataType.PNG));
        }
        shape.setMetadata(metadata);
        globalCanvas.addShape(shape);
        canvasItem.addGlobalCanvas(globalCanvas);
        return canvasItem;
    }

    public DesignItem createTemplateItem(Template template, FilterCreater.OptionType itemType) {
        DesignItem item = new DesignItem();
        // Only the canvas is built here; the caller decides where the item goes in the lists.
        CanvasItem canvasItem = buildCanvasItem(template, itemType);
        AspectRatio info = getCanvasInfo();
        // A zero canvas width defaults to half the canvas pixel width, so 1080 becomes 540. It
        // stays zero when no canvas size is known yet.
        if (canvasItem.getCanvasWidth() == 0.0d && info != null)
            canvasItem.setCanvasWidth(0.5 * info.width);
        item.setCanvas(canvasItem);
        item.setWidth(0.5);
        item.setItemType(1);
        // default scaling is 0.5 i.e. less pixel width
        item.setX(0.5 - item.getWidth() / 2.0f);
        item.setY(0.5 - item.getWidth() / item.getAspect() / 2.0f / getDensity());
        item.setPro(template.isPro() ? 1 : 0);
        // The item gets a new entity id above every existing one before it is returned.
        assignNewIndex(item);
        return item;
    }

    public DrawItem addIllustration(Template template) {
        DesignItem design = createTemplateItem(template, FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS);
        // The illustration's SVG is read in buildCanvasItem, and the item is then added on top of
        // all others.
        return addDesignItem(design);
    }

    public int toOptionCode(FilterCreater.OptionType optionType) {
        // Maps option kinds to canvas item type codes: shape 1, sticker 2, illustrations 3, and 0
        // for any other kind.
        switch (optionType) {
            case TEMPLATE_SHAPE:
                return 1;
            case TEMPLATE_STICKER:
                return 2;
            case TEMPLATE_ILLUSTRATIONS:
                return 3;
            default:
                return 0;
        }
    }

    public DesignItem createImageItem(String filePath, SvgImageItem selected, double aspectUser, boolean cutout, long modified, boolean align) {
        DesignItem insSelected = null;
        if (selected != null) {
            // fitItemToCanvas writes the selected item's pending input scale into its own width
            // and position, then returns that same DesignItem. The selection is therefore changed
            // before the new item copies from it.
            insSelected = fitItemToCanvas(selected);
        }
        DesignItem item = new DesignItem();
        BoxItem box = buildBoxItem(filePath, insSelected, aspectUser, cutout, modified, align);
        // A new image shows masking options; a replacement keeps whatever the replaced box had.
        box.setShowMaskingOptions(selected == null ? true : selected.getItem().getBox().isShowMaskingOptions());
        item.setBox(box);
        if (isCanvasTransparent() && selected != null && selected.getItem() != null) {
            item.setLogo(selected.getItem().isLogo());
        }

        // A replacement takes over the reflection, shadow, entity id, index, z-order, type and
        // anchor of the old item, so it keeps the old item's place in the stack.
        if (selected != null) {
            Image boxImage = box.getImgArray().get(0);
            item.setAddReflection(insSelected.isAddReflection());
            item.setReflectionGap(insSelected.getReflectionGapPercent());
            item.setReflectionLength((int) insSelected.getReflectionLength());
            item.setReflectionOpacity((int) insSelected.getReflectionOpacity());
            item.setAddShadow(insSelected.isAddShadow());
            item.setXShadowPos(insSelected.getXShadowPos());
            item.setYShadowPos(insSelected.getYShadowPos());
            item.setShadowBlur(insSelected.getShadowBlur());
            item.setShadowColorAltered(insSelected.getShadowColorAltered());
            item.setShadowColor(insSelected.getShadowColor());
            item.setShadowOpacity(insSelected.getShadowOpacity());
            item.setEntityId(insSelected.getEntityId());
            item.setIndex(insSelected.getIndex());
            item.setZOrder(insSelected.getZOrder());
            item.setItemType(insSelected.getItemType());
            item.setReplaceAnchor(insSelected.getReplaceAnchor());
            // A visible cutout replacement takes its frame from the fitted box image. Anchor 1
            // keeps the old bottom edge, anchor 2 keeps the old top, and any other value keeps the
            // vertical centre.
            if (!selected.isHidden() && (insSelected.getBox().isCutout() || cutout)) {
                item.setWidth(boxImage.getWidth());
                item.setAspect(aspectUser);
                item.setX(boxImage.getX());
                int anchor = insSelected.getReplaceAnchor();
                if (anchor == 1) {
                    item.setY(insSelected.getY() - item.getWidth() / item.getAspect() / getDensity() + insSelected.getWidth() / insSelected.getAspect() / getDensity());
                } else if (anchor == 2) {
                    item.setY(insSelected.getY());
                } else {
                    // Centre example with density 1: old y 0.4, old width 0.5 and aspect 1, new
                    // width 0.25 and aspect 1 give y = 0.4 - 0.125 + 0.25 = 0.525. Both centres
                    // are then 0.65.
                    item.setY(insSelected.getY() - item.getWidth() / item.getAspect() / (getDensity() * 2.0f) + insSelected.getWidth() / insSelected.getAspect() / (getDensity() * 2.0f));
                }
            } else {
                item.setWidth(insSelected.getWidth());
                item.setAspect(insSelected.getAspect());
                item.setX(insSelected.getX());
                item.setY(insSelected.getY());
            }
            item.setFlipHorizontal(insSelected.isFlipHorizontal());
            item.setFlipVertical(insSelected.isFlipVertical());
            item.setRotation(insSelected.getRotation());
            item.getBox().setMaintainAspect(0);
            // The box aspect is stored inverted: an image aspect of 2 gives 0.5.
            item.getBox().setAspectRatio(1.0 / aspectUser);
        } else {
            // A new landscape image gets width 0.5; a portrait one gets 0.5 times its aspect, so
            // aspect 0.5 gives 0.25 and the height stays within half the canvas width.
            if (aspectUser > 1) {
                item.setWidth(0.5);
            } else {
                item.setWidth(0.5 * aspectUser);
            }
            item.setItemType(0);
            // default scaling is 0.5 i.e. less pixel width
            item.setX(0.5 - item.getWidth() / 2.0);
            item.setY(0.5 - item.getWidth() / (2.0 * aspectUser) / getDensity());
            // assignNewIndex gives the new entity id. The index is then set to the draw-item
            // count, and addDesignItem resets both index and z-order again.
            assignNewIndex(item);
            item.setAspect(aspectUser);
            item.setIndex(getDrawItems() == null ? 0 : getDrawItems().size());
            item.getBox().setSvgString(null);
            item.getBox().setSvgUrl("default_svg_stroke");
            item.getBox().setFillFrame(false);
            item.getBox().setMaintainAspect(0);
        }
        return item;
    }

    private DesignItem fitItemToCanvas(SvgImageItem selected) {
        if (selected != null) {
            DesignItem item = selected.getItem();
            double w = item.getWidth();
            double userInputScale = item.getInputScale();
            double scaledWidth = userInputScale * w;
            double diffYScaled;
            AspectRatio info;
            // A collage uses this project's canvas size. Otherwise the size comes from the math
            // editor's current project, which must exist.
            if (isCanvasTransparent()) {
                info = getCanvasInfo();
            } else {
                info = app.math.TemplateEditor.getInstance().getProject().getCanvasInfo();
            }
            Matrix m = new Matrix();
            RectF newRect = new RectF();
            float scale = (float) (scaledWidth / w);
            // The frame is built in pixels with x and y both multiplied by canvas width, then
            // scaled about its centre by the input scale.
            RectF oldRect = new RectF((item.getX() * info.width), (item.getY() * info.width), ((item.getX() + item.getWidth()) * info.width), ((item.getY() + item.getWidth() / item.getAspect()) * info.width));
            m.setScale(scale, scale, oldRect.centerX(), oldRect.centerY());
            m.mapRect(newRect, oldRect);
            item.setWidth(scaledWidth);
            // Example at 1000 px with density 1: x 0.2, y 0.3, width 0.4, aspect 1 and scale 1.5
            // give the rect 200–600 by 300–700, scaled to 100–700 by 200–800. The new values are x
            // 0.1, width 0.6 and y 0.3 - 0.1 = 0.2.
            diffYScaled = (double) newRect.top / info.width - item.getY();
            item.setX((double) newRect.left / info.width);
            float density;
            if (isCanvasTransparent()) {
                density = getDensity();
            } else density = app.math.TemplateEditor.getInstance().getProject().getTemplate().getAspect();
            item.setY(item.getY() + (diffYScaled / density));
            // Box images are rescaled from the old width to the new one, and the input scale is
            // reset to 1 so a second call does not apply it again.
            item.rescaleBoxImages(w, scaledWidth, item.getAspect());
            item.setInputScale(1.0f);
            return item;
        }
        return null;
    }

    public void saveMetadata() {
        // The directory is ensured first so the write has a parent to go into. Write or JSON
        // failures are printed and leave no file behind.
        ensureProjectDir();
        try {
            JSONObject metaFile = new JSONObject(template.toJson());
            FileUtils.writeJson(metaFile, ProjectRepository.getInstance().resolve("metadata", projectId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setBackgroundImage(final String filePath, final ItemCallback callback) {
        final ArrayList<String> list = new ArrayList<>();
        list.add(filePath);
        loadBitmaps(list, new BooleanCallback() {
            public void onBoolean(boolean bGood) {
                // A failed load returns without calling the callback at all, while a missing
                // bitmap calls it with null.
                if (!bGood)
                    return;
                Bitmap bitmap = TemplateProject.this.getBitmap(filePath);
                if (bitmap == null) {
                    callback.onResult(null);
                } else {
                    float aspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    BGImage bgImage = TemplateProject.this.getTemplate().getImageData().getBackgroundImage();
                    double mAspect = TemplateProject.this.getTemplate().getAspect();
                    if (bgImage == null)
                        bgImage = new BGImage();
                    bgImage.setImageName(filePath);
                    bgImage.setAspectRatio(aspect);
                    // The image is sized to cover the whole canvas. The template aspect (mAspect)
                    // is compared with the image's height per width, and when the canvas is
                    // relatively taller the image width grows: mAspect 1.5 and a square image give
                    // width 1.5 and x -0.25.
                    if (mAspect > 1.0f / aspect) {
                        bgImage.setWidth(aspect * mAspect);
                    } else {
                        bgImage.setWidth(1.0d);
                    }
                    double imgWidth = bgImage.getWidth();
                    double imgHeight = imgWidth / bgImage.getAspectRatio();
                    bgImage.setX(mAspect > 1.0f / aspect ? 0.5d - imgWidth / 2.0 : 0);
                    // Otherwise the image spans the full width and is centred vertically: mAspect
                    // 0.5 and a square image give height 1 and y = 0.5 - 1/(2*0.5) = -0.5.
                    bgImage.setY(mAspect > 1.0f / aspect ? 0 : 0.5d - imgHeight / (mAspect * 2.0));
                    TemplateProject.this.getTemplate().getImageData().setBackgroundImage(bgImage);

                    // The path is appended to the asset list, or the one-element list becomes the
                    // asset list when none exists yet.
                    if (TemplateProject.this.getTemplate().getImageData().getAssets() != null) {
                        TemplateProject.this.getTemplate().getImageData().getAssets().add(filePath);
                    } else {
                        TemplateProject.this.getTemplate().getImageData().setAssets(list);
                    }
                    // refreshBackground rebuilds the background renderer from the updated image
                    // data and puts it in place of the old one.
                    callback.onResult(TemplateProject.this.refreshBackground());
                }
            }
        });
    }

    public DrawItem replaceWithTemplate(Template template, GroupDrawItem aSelectedItem, FilterCreater.OptionType type) {
        // The replacement first gets a new entity id, which is then overwritten by the old item's
        // id when there is a selection.
        DesignItem design = createTemplateItem(template, type);
        if (aSelectedItem != null) {
            DesignItem origItem = aSelectedItem.getItem();
            // The old design item leaves the template list before the new one is appended, so the
            // model holds one item for this slot.
            getTemplate().getImageData().getDesignItems().remove(origItem);
            design.setAddReflection(origItem.isAddReflection());
            design.setReflectionGap(origItem.getReflectionGapPercent());
            design.setReflectionLength((int) origItem.getReflectionLength());
            design.setReflectionOpacity((int) origItem.getReflectionOpacity());
            design.setAddShadow(origItem.isAddShadow());
            design.setXShadowPos(origItem.getXShadowPos());
            design.setYShadowPos(origItem.getYShadowPos());
            design.setShadowBlur(origItem.getShadowBlur());
            design.setShadowColorAltered(origItem.getShadowColorAltered());
            design.setShadowColor(origItem.getShadowColor());
            design.setShadowOpacity(origItem.getShadowOpacity());
            design.setEntityId(origItem.getEntityId());
            design.setIndex(origItem.getIndex());
            design.setZOrder(origItem.getZOrder());
            design.setX(origItem.getX());
            design.setY(origItem.getY());
            design.setRotation(origItem.getRotation());
            design.setTransform(origItem.getTransform());
            CanvasItem originalCanvasItem = origItem.getCanvas();
            CanvasItem newCanvasItem = design.getCanvas();
            newCanvasItem.setTransform(originalCanvasItem.getTransform());
            // Outline color, opacity, thickness and enabled state are copied from the first shape
            // of the old first global canvas onto the new item's single shape.
            if (originalCanvasItem.getGlobalCanvases() != null && originalCanvasItem.getGlobalCanvases().size() > 0) {
                GlobalCanvas originalGlobalCanvas = originalCanvasItem.getGlobalCanvases().get(0);
                Shape originalShape = originalGlobalCanvas.getShapeObjects().get(0);
                newCanvasItem.getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().setOutlineColor(originalShape.getMetadata().getOutlineColor());
                newCanvasItem.getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().setOutlineOpacity(originalShape.getMetadata().getEffectiveAlpha());
                newCanvasItem.getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().setOutlineThickness(originalShape.getMetadata().getOutlineThicknessScaled());
                newCanvasItem.getGlobalCanvases().get(0).getShapeObjects().get(0).getMetadata().setOutlineEnabled(originalShape.getMetadata().isOutlineEnabled());
            }
            design.setCanvas(newCanvasItem);
        }
        getTemplate().getImageData().getDesignItems().add(design);
        AspectRatio info = getCanvasInfo();

        // The new renderer takes the old renderer's list position. When the old one is absent or
        // null, the position is size-1, just below the current top item.
        int index = getDrawItems().indexOf(aSelectedItem);
        if (aSelectedItem != null)
            getDrawItems().remove(aSelectedItem);
        // fall back to the last position when the old item is not in the list
        if (index == -1) index = getDrawItems().size() - 1;
        GroupDrawItem newItem = new GroupDrawItem(design, info);
        getDrawItems().add(index, newItem);
        // A hit child is set straight away so the returned item can be manipulated without another
        // tap.
        newItem.findHitChild(0f, 0f);
        return newItem;
    }

    public DrawItem replaceTemplateItem(Template template, GroupDrawItem aSelectedItem) {
        // No new entity id is assigned here. With a selection the old id carries over; without one
        // the item keeps whatever id DesignItem starts with.
        DesignItem design = createItemFromTemplate(template);
        if (aSelectedItem != null) {
            DesignItem origItem = aSelectedItem.getItem();
            getTemplate().getImageData().getDesignItems().remove(origItem);
            design.setEntityId(origItem.getEntityId());
            design.setIndex(origItem.getIndex());
            design.setZOrder(origItem.getZOrder());
            design.setX(origItem.getX());
            design.setY(origItem.getY());
            design.setRotation(origItem.getRotation());
            design.setWidth(origItem.getWidth());
            design.setTransform(origItem.getTransform());
        }
        // Text moves in order from the old item's non-type-0 canvases into the new item's. With
        // old texts [T1, T2] and three new text canvases, the third keeps its own template text.
        if (aSelectedItem != null && aSelectedItem.isGroup()) {
            List<String> textState = new ArrayList<>();
            List<GlobalCanvas> oldCanvas = aSelectedItem.getItem().getCanvas().getGlobalCanvases();
            for (GlobalCanvas s : oldCanvas) {
                if (!s.isCanvasType0()) {
                    textState.add(s.getTextToRender());
                }
            }
            int i = 0;
            List<GlobalCanvas> newCanvas = design.getCanvas().getGlobalCanvases();
            for (GlobalCanvas canvas : newCanvas) {
                if (!canvas.isCanvasType0()) {
                    if (textState.size() > i) {
                        canvas.setTextToRender(textState.get(i));
                    }
                    i++;
                }
            }
        }
        getTemplate().getImageData().getDesignItems().add(design);
        AspectRatio info = getCanvasInfo();
        // The old renderer's slot is reused. If it is not found, the new item goes to size-1, just
        // below the top.
        int index = getDrawItems().indexOf(aSelectedItem);
        getDrawItems().remove(aSelectedItem);
        // fall back to the last position when the old item is not in the list
        if (index == -1) index = getDrawItems().size() - 1;
        GroupDrawItem newItem = new GroupDrawItem(design, info);
        getDrawItems().add(index, newItem);

        newItem.findHitChild(0f, 0f);
        return newItem;
    }

    public Bitmap getBitmap(String assetName) {
        // A null asset name or cache gives null instead of a lookup.
        if (bitmapCache == null || assetName == null) return null;
        Bitmap b = bitmapCache.get(assetName);
        return b;
    }

    /**
     * Drops the project's loaded bitmaps and their transparency flags; they load again on demand.
     */
    public void clearBitmaps() {
        bitmapCache.clear();
        alphaCache.clear();
    }

    public Map<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public Boolean isTransparent(String assetsName) {
        // A null name gives false, but a name never analysed gives null, so callers must handle a
        // null Boolean.
        if (alphaCache == null || assetsName == null) return false;
        Boolean isTransparent = alphaCache.get(assetsName);
        return isTransparent;
    }

    public float getZoomScale() {
        return zoomScale;
    }


    public void loadBitmaps(ArrayList<String> newList, BooleanCallback callback) {
        List<String> srcList = new ArrayList<String>();
        // Only assets not cached, or cached with a recycled bitmap, are loaded again.
        if (newList != null) for (String assets : newList) {
            Bitmap bitmap = bitmapCache.get(assets);
            if (bitmap == null || bitmap.isRecycled()) {
                srcList.add(assets);
            }
        }

        // With the app cache on, assets whose name contains the cutout key prefix and that exist
        // in the editor's cutout entries are served from the in-memory cutout bitmap and dropped
        // from the load list.
        if (LanmeroApplication.getInstance().useCache) {
            List<String> itemsToRemove = new ArrayList<>();
            for (String asset : srcList)
                if (asset.contains(BatchTemplateFragment.cutoutKeyPrefix)) {
                    LinkedHashMap<String, TemplateEditor.CutoutState> cutoutEntries = TemplateEditor.peekInstance().getCutoutEntries();
                    if (cutoutEntries.containsKey(asset)) {
                        itemsToRemove.add(asset);
                        bitmapCache.put(asset, cutoutEntries.get(asset).getCutoutBitmap());
                    }
                }
            for (String item : itemsToRemove) {
                srcList.remove(item);
            }
        }

        // The rest load asynchronously. Only the newly loaded bitmaps get transparency flags, and
        // the callback receives true once the loader reports back.
        TemplateFiles.loadBitmapsAsync(srcList, new BitmapMapCallback() {
            public void onBitmapMap(LinkedHashMap<String, Bitmap> bitmaps) {
                bitmapCache.putAll(bitmaps);

                for (String key : bitmaps.keySet()) {
                    if (bitmaps.get(key) != null) {
                        Boolean isTransparent = BitmapHelper.hasTransparentBorder(bitmaps.get(key));

                        if (alphaCache == null)
                            alphaCache = new HashMap<>();

                        alphaCache.put(key, isTransparent);
                    }
                }
                if (callback != null)
                    callback.onBoolean(true);
            }
        });
    }

    public void loadAllBitmaps(BooleanCallback callback) {
        if (bitmapCache == null) {
            bitmapCache = new ConcurrentHashMap<>();
        }

        TemplateFiles.loadBitmapsAsync(getTemplate().getAssetUrls(), new BitmapMapCallback() {
            public void onBitmapMap(LinkedHashMap<String, Bitmap> bitmaps) {
                // The loader's map replaces the cache outright, so bitmaps for assets not listed
                // by the template are gone afterwards. Existing transparency flags stay and are
                // updated per loaded bitmap.
                bitmapCache = bitmaps;

                for (String key : bitmaps.keySet()) {
                    if (bitmaps.get(key) != null) {
                        Boolean isTransparent = BitmapHelper.hasTransparentBorder(bitmaps.get(key));

                        if (alphaCache == null)
                            alphaCache = new ConcurrentHashMap<>();

                        alphaCache.put(key, isTransparent);
                    }
                }
                if (callback != null)
                    callback.onBoolean(true);
            }
        });
    }

    /**
     * Clears the bitmap cache and releases the bitmaps held by the draw items.
     */
    public void refreshItems() {
        // Transparency flags in alphaCache are left in place.
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        if (drawItems != null) {
            for (DrawItem item : drawItems) item.recycleBitmap();
        }
    }

    public void invalidateItems() {
        if (drawItems != null) {
            // Asks every renderer to lay itself out again from its model, without reloading
            // bitmaps.
            for (DrawItem item : drawItems) item.refreshLayout();
        }
    }

    public void addImage(final String assets, final ItemCallback callback, final boolean isCutout) {
        final ArrayList<String> list = new ArrayList<>();

        // The current time in milliseconds tags this placement. Cutout and mask files named by the
        // hash of the asset path plus this value belong to this placement alone.
        final long mId = Calendar.getInstance().getTimeInMillis();
        File src = new File(getImageCutoutDir(getProjectId()), Utils.hashString(assets));
        File dst = new File(getImageCutoutDir(getProjectId()), Utils.hashString(assets + mId));
        File csrc = new File(getCutoutMaskDir(getProjectId()), Utils.hashString(assets));
        // An existing cutout mask for the asset is renamed to the tagged name even when the image
        // is not a cutout.
        if (csrc.exists()) {
            File cdst = new File(getCutoutMaskDir(getProjectId()), Utils.hashString(assets + mId));
            csrc.renameTo(cdst);
        }
        // For a cutout with an existing cutout file, any cached bitmap under the old path is
        // dropped and the file is renamed. The renamed path is what gets loaded; otherwise the
        // original asset is loaded.
        if (isCutout && src.exists()) {
            if (isCutout && bitmapCache.containsKey(src.getPath())) {
                bitmapCache.remove(src.getPath());
            }
            src.renameTo(dst);
            final String cutoutPath = dst.getPath();
            list.add(cutoutPath);
        } else {
            list.add(assets);
        }
        // buildBoxItem later looks for the same tagged cutout file to use as the image name, so
        // the tag must be passed through.
        loadBitmaps(list, done -> addSvgItem(list, assets, isCutout, mId, callback, done));
    }


    private void addSvgItem(ArrayList<String> list, String assets, boolean isCutout, long mId, ItemCallback callback, boolean done) {
        // A failed load ends here without calling the callback.
        if (!done) return;
        Bitmap bitmap = getBitmap(list.get(0));
        if (bitmap == null) {
            callback.onResult(null);
        } else {
            // The image aspect comes from the decoded bitmap, so a 400×200 bitmap gives 2.0.
            DesignItem insSelected = createImageItem(assets, null, (float) bitmap.getWidth() / (float) bitmap.getHeight(), isCutout, mId, false);
            insSelected.getBox().setCutout(isCutout);
            insSelected.getBox().setAspectFitMask(true);
            insSelected.getBox().setSvgUrl("default_svg_stroke");
            insSelected.getBox().setMaintainAspect(0);
            insSelected.setUserAdded(true);
            // The finished item is added on top of every other item, and the callback receives its
            // renderer.
            callback.onResult(addDesignItem(insSelected));
        }
    }

    public void replaceImage(final String assets, final SvgImageItem selected, final ItemCallback callback, final boolean isCutout, final boolean isSvgMask) {
        final ArrayList<String> list = new ArrayList<>();

        final long mId = Calendar.getInstance().getTimeInMillis();
        // Files are renamed with the same time tag as in addImage, so each replacement gets its
        // own cutout and mask files.
        File src = new File(getImageCutoutDir(getProjectId()), Utils.hashString(assets));
        File dst = new File(getImageCutoutDir(getProjectId()), Utils.hashString(assets + mId));
        File csrc = new File(getCutoutMaskDir(getProjectId()), Utils.hashString(assets));
        if (csrc.exists()) {
            File cdst = new File(getCutoutMaskDir(getProjectId()), Utils.hashString(assets + mId));
            csrc.renameTo(cdst);
        }
        if (isCutout && src.exists()) {
            src.renameTo(dst);
            final String cutoutPath = dst.getPath();
            list.add(cutoutPath);
        } else {
            list.add(assets);
        }
        // Store original path to savedPaths
        if (isCanvasTransparent() && selected.getItem().getBox().isCutout()) {
            TemplateEditor.peekInstance().savedPaths.put(selected.getItem().getBox().getImgArray().get(0).getImageLabel(), assets);
        }
        loadBitmaps(list, done -> replaceImageItem(list, assets, selected, isCutout, mId, isSvgMask, callback, done));
    }

    public BackgroundDrawItem refreshBackground() {
        // A new background renderer is built from the current image data using the same color
        // rules as initDrawItems.
        BackgroundDrawItem backgroundItem = new BackgroundDrawItem(getTemplate().getImageData().getBackgroundImage(), canvasInfo);
        try {
            String color = template.getImageData().getBackgroundColor();
            if (!TextUtils.isEmpty(template.getImageData().getBackgroundColorAltered())) {
                color = template.getImageData().getBackgroundColorAltered();
            }
            if (!TextUtils.isEmpty(color)) {
                if (color.startsWith("#"))
                    backgroundItem.setColor(color);
                else
                    backgroundItem.setColor("#" + color);
            }
            backgroundItem.setSkipDraw(template.getImageData().isTransparent());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // replace the existing background item, or insert the new one at the bottom
        if (drawItems != null) {
            int bgIndex = -1;
            // The last croppable item in the list is replaced in place. With none, the new
            // background is inserted at index 0. A null list leaves drawItems untouched, but the
            // item is still returned.
            for (DrawItem ins : drawItems) {
                if (ins.isCroppable()) {
                    bgIndex = drawItems.indexOf(ins);
                }
            }
            if (bgIndex == -1) {
                drawItems.add(0, backgroundItem);
            } else {
                drawItems.set(bgIndex, backgroundItem);
            }
        }
        return backgroundItem;
    }

    private void replaceImageItem(final ArrayList<String> list, final String assets, final SvgImageItem insSelected, final boolean isCutout, final long mId, final boolean isSvgMask, final ItemCallback callback, boolean done) {
        final Bitmap bitmap = getBitmap(list.get(0));
        if (bitmap == null) {
            callback.onResult(null);
        } else {
            DesignItem design = createImageItem(assets, insSelected, (float) bitmap.getWidth() / (float) bitmap.getHeight(), isCutout, mId, isSvgMask);

            if (insSelected != null) {
                for (Image swimg : insSelected.getItem().getBox().getImgArray()) {
                    // The project id for the file paths comes from the math editor's project when
                    // that editor exists or the project is not a collage. Otherwise it comes from
                    // the core editor's project.
                    File src = new File(TemplateProject.getImageCutoutDir(app.math.TemplateEditor.getInstance() != null || !isCanvasTransparent() ? app.math.TemplateEditor.getInstance().getProject().getProjectId() : TemplateEditor.peekInstance().getProject().projectId), Utils.hashString(swimg.getSourcePath() + swimg.getLastModified()));
                    File csrc = new File(TemplateProject.getCutoutMaskDir(app.math.TemplateEditor.getInstance() != null || !isCanvasTransparent() ? app.math.TemplateEditor.getInstance().getProject().getProjectId() : TemplateEditor.peekInstance().getProject().projectId), Utils.hashString(swimg.getSourcePath() + swimg.getLastModified()));
                    // On non-collage projects, the old image's cutout and mask files are
                    // registered with deleteOnExit, which removes them only when the virtual
                    // machine ends.
                    if (!isCanvasTransparent()) {
                        src.deleteOnExit(); // Delete old image
                        csrc.deleteOnExit();
                    }
                }
                getTemplate().getImageData().getDesignItems().remove(insSelected.getItem());
            }

            // The position is read before removal so the new renderer can take the same slot. An
            // absent item falls back to size-1.
            int index = getDrawItems().indexOf(insSelected);
            design.getBox().setCutout(isCutout);

            getTemplate().getImageData().getDesignItems().add(design);
            getDrawItems().remove(insSelected);
            if (design.getBox() != null) {
                // The loaded path, the renamed cutout when one was made, is appended to the asset
                // list buildBoxItem started.
                design.getBox().getAssetArray().add(list.get(0));
            }
            // fall back to the last position when the old item is not in the list
            if (index == -1) index = getDrawItems().size() - 1;
            DrawItem newItem = new SvgImageItem(design, getCanvasInfo());
            newItem.setHiddenValue(getTemplate().getImageData().isCollageTemplate(), false);
            getDrawItems().add(index, newItem);
            // The new design item carries the old z-order. Sorting and renumbering from 1
            // therefore puts it back in the old slot within the model.
            sortItemsByIndex();
            callback.onResult(newItem);
        }
    }

    public DrawItem addDesignItem(DesignItem change) {
        // Z-order and index are set to the draw-item count, background included, so the item goes
        // on top. With a background and three items, they become 4.
        change.setZOrder(drawItems != null ? drawItems.size() : 0);
        change.setIndex(drawItems != null ? drawItems.size() : 0);
        AspectRatio info = getCanvasInfo();
        getTemplate().getImageData().getDesignItems().add(change);
        DrawItem instance;
        if (change.isCanvasItem()) {
            instance = new GroupDrawItem(change, info);
        } else {
            instance = new SvgImageItem(change, info);
        }
        if (getDrawItems() == null) drawItems = new ArrayList<>();
        getDrawItems().add(instance);
        // A hit child is set straight away so the returned renderer is ready for manipulation.
        instance.findHitChild(0f, 0f);
        return instance;
    }

    public DrawItem duplicateItem(DrawItem change) {
        DesignItem changeItem = (DesignItem) change.getItem();
        if (changeItem.getCanvas() != null) {
            // Before copying, color dictionaries are refreshed on the original item from its first
            // shape's attributes, or from style overrides when the metadata is type zero.
            for (GlobalCanvas globalCanvas : changeItem.getCanvas().getGlobalCanvases()) {
                if (changeItem.getCanvas().getShapeObjects() != null && changeItem.getCanvas().getShapeObjects().size() > 0 && changeItem.getCanvas().getShapeObjects().get(0) != null) {
                    if (changeItem.getCanvas().getShapeObjects().get(0).getMetadata() != null) {
                        Map<String, String> shapeColorDict = changeItem.getCanvas().getShapeObjects().get(0).getMetadata().getAttributes();
                        if (changeItem.getCanvas().getShapeObjects().get(0).getMetadata().isTypeZero()) {
                            shapeColorDict = changeItem.getCanvas().getShapeObjects().get(0).getMetadata().getStyleOverrides();
                        }
                        if (shapeColorDict != null && shapeColorDict.size() > 0) {
                            changeItem.getCanvas().setShapeColorDict(shapeColorDict);
                        }
                    }
                }
                if (globalCanvas.getShapeObjects() != null && globalCanvas.getShapeObjects().size() > 0 && globalCanvas.getShapeObjects().get(0) != null) {
                    if (globalCanvas.getShapeObjects().get(0).getMetadata() != null) {
                        Map<String, String> shapeColorDict = globalCanvas.getShapeObjects().get(0).getMetadata().getAttributes();
                        if (globalCanvas.getShapeObjects().get(0).getMetadata().isTypeZero()) {
                            shapeColorDict = globalCanvas.getShapeObjects().get(0).getMetadata().getStyleOverrides();
                        }
                        if (shapeColorDict != null && shapeColorDict.size() > 0) {
                            changeItem.getCanvas().setShapeColorDict(shapeColorDict);
                        }
                        if (shapeColorDict != null && shapeColorDict.size() > 0) {
                            globalCanvas.setShapeColorDict(shapeColorDict);
                        }
                        // A metadata flip value of -1 marks a flip. The item's flip flags are set
                        // from the first shape of each global canvas, so the last canvas with a
                        // shape decides.
                        int flipHorizontal = globalCanvas.getShapeObjects().get(0).getMetadata().getFlipHorizontal();
                        changeItem.setFlipHorizontal(flipHorizontal == -1 ? true : false);
                        int flipVertical = globalCanvas.getShapeObjects().get(0).getMetadata().getFlipVertical();
                        changeItem.setFlipVertical(flipVertical == -1 ? true : false);
                    }
                }
                // The first shape of the first line style, and then of the first word style, can
                // replace the global canvas's color dictionary again. Word style wins when both
                // exist.
                if (globalCanvas.getLineStyle() != null) {
                    if (globalCanvas.getLineStyle().getTextStyles().size() > 0) {
                        if (globalCanvas.getLineStyle().getTextStyles().get(0) != null) {
                            if (globalCanvas.getLineStyle().getTextStyles().get(0).getShapes() != null) {
                                List<Shape> shapes = globalCanvas.getLineStyle().getTextStyles().get(0).getShapes();
                                if (shapes.size() > 0) {
                                    Map<String, String> shapeColorDict = shapes.get(0).getMetadata().getAttributes();
                                    if (shapes.get(0).getMetadata().isTypeZero()) {
                                        shapeColorDict = shapes.get(0).getMetadata().getStyleOverrides();
                                    }
                                    if (shapeColorDict != null && shapeColorDict.size() > 0) {
                                        globalCanvas.setShapeColorDict(shapeColorDict);
                                    }
                                }
                            }
                        }
                    }
                }
                if (globalCanvas.getWordStyle() != null) {
                    if (globalCanvas.getWordStyle().getWordStyles().size() > 0) {
                        if (globalCanvas.getWordStyle().getWordStyles().get(0) != null) {
                            if (globalCanvas.getWordStyle().getWordStyles().get(0).getShapes() != null) {
                                List<Shape> shapes = globalCanvas.getWordStyle().getWordStyles().get(0).getShapes();
                                if (shapes.size() > 0) {
                                    Map<String, String> shapeColorDict = shapes.get(0).getMetadata().getAttributes();
                                    if (shapes.get(0).getMetadata().isTypeZero()) {
                                        shapeColorDict = shapes.get(0).getMetadata().getStyleOverrides();
                                    }
                                    if (shapeColorDict != null && shapeColorDict.size() > 0) {
                                        globalCanvas.setShapeColorDict(shapeColorDict);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The deep copy is placed on top with z-order and index equal to the draw-item count. Its
        // position matches the source, so it sits exactly over the original.
        DesignItem design = changeItem.deepCopy();
        design.setZOrder(getDrawItems().size());
        design.setIndex(getDrawItems().size());
        AspectRatio info = getCanvasInfo();
        getTemplate().getImageData().getDesignItems().add(design);
        DrawItem instance;
        // The renderer type follows the source: box items get SvgImageItem and everything else
        // gets GroupDrawItem.
        if (changeItem.isBoxItem()) {
            instance = new SvgImageItem(design, info);
        } else {
            instance = new GroupDrawItem(design, info);
        }
        getDrawItems().add(instance);
        if (instance.getHitChild() == null) {
            instance.findHitChild(0f, 0f);
        }
        return instance;
    }

    public void drawProBadge(Canvas canvas) {
        if (canvasInfo == null || getTemplate() == null) return;
        AspectRatio info = canvasInfo;
        // The badge's right edge is measured from the template width in canvas pixels, so the
        // badge sits at the top right of the design and not of the whole view.
        float xBorder = getTemplate().getWidth() * info.width;
        canvas.save();

        // The badge appears only when purchases do not allow removing it and the watermark level
        // is non-zero.
        if (!PurchaseManager.getInstance().isAllowed()) {
            if (watermarkLevel != 0) {
                int badgeWidth = BaseApplication.getBaseApplication().getResources().getDimensionPixelSize(R.dimen.dimen_42);
                int badgeHeight = BaseApplication.getBaseApplication().getResources().getDimensionPixelSize(R.dimen.dimen_24);
                Bitmap bImage = CollageImageProvider.getInstance().lookupBitmap("collage/defaultImg/proIcon");
                if (bImage != null && !bImage.isRecycled()) {
                    // The canvas is moved so the badge sits one margin in from the right edge and
                    // one margin down from the top. save and restore keep this translation away
                    // from later drawing.
                    canvas.translate(xBorder - badgeWidth - BaseApplication.getBaseApplication().getResources().getDimensionPixelSize(R.dimen.dimen_4dp), BaseApplication.getBaseApplication().getResources().getDimensionPixelSize(R.dimen.dimen_4dp));
                    Bitmap badge = BitmapHelper.scaleToFitIfNotNull(bImage, badgeWidth, badgeHeight);
                    canvas.drawBitmap(badge, 0, 0, null);
                    // The scaled copy is recycled right after drawing; the source bitmap stays
                    // with the image provider.
                    badge.recycle();
                }
            }
        }

        canvas.restore();
    }

    private BoxItem buildBoxItem(String assets, DesignItem oldItem, double aspect, boolean isCutout, long mId, boolean isSvgMask) {
        BoxItem box = new BoxItem();
        ArrayList<Image> imgList = new ArrayList<>();
        ArrayList<String> assetList = new ArrayList<>();
        box.setAlpha(1.0f);
        Image boxImage = new Image();
        boxImage.setAspectRatio(aspect);
        // For a cutout, lastModified stores the time tag, so the cutout and mask files can be
        // found again later as the hash of sourcePath plus lastModified.
        if (isCutout) {
            boxImage.setLastModified(mId);
            File dst = new File(getImageCutoutDir(getProjectId()), Utils.hashString(assets + mId));
            // The tagged cutout file is used when addImage or replaceImage has renamed it;
            // otherwise the original asset path stands in.
            if (dst.exists()) {
                boxImage.setImageName(dst.getPath());
                assetList.add(dst.getPath());
            } else {
                boxImage.setImageName(assets);
                assetList.add(assets);
            }
            boxImage.setSourcePath(assets);
        } else {
            boxImage.setImageName(assets);
            assetList.add(assets);
            boxImage.setSourcePath(assets);
        }
        boxImage.setImageType(0);
        AspectRatio info = getCanvasInfo();
        // A replacement keeps the old image's outline, visibility and flips, then fits the new
        // image into the old frame.
        if (oldItem != null && oldItem.getBox().getImgArray() != null && oldItem.getBox().getImgArray().size() > 0) {
            Image oldImage = oldItem.getBox().getImgArray().get(0);
            boxImage.setOutlineEnabled(oldImage.isOutlineEnabled());
            boxImage.setOutlineColor(oldImage.getOutlineColor());
            boxImage.setOutlineThickness(oldImage.getOutlineThicknessScaled());
            boxImage.setOutlineOpacity(oldImage.getOutlineOpacityPercent());
            boxImage.setHidden(!oldImage.isVisible());
            boxImage.setOutlineEnabled(oldImage.isOutlineEnabled());
            boxImage.setFlipHorizontal(oldImage.getFlipHorizontal());
            boxImage.setFlipVertical(oldImage.getFlipVertical());
            AspectRatio sizeInfo = new AspectRatio();
            sizeInfo.width = (int) (info.width * oldItem.getWidth());
            sizeInfo.height = (int) (sizeInfo.width / oldItem.getAspect());
            float w = oldItem.getWidth();
            float x = oldItem.getX();
            float swYPos = oldItem.getY();
            double swAspectRatio = oldItem.getAspect();
            float swHeight = (float) (oldItem.getWidth() / swAspectRatio);
            // The old frame centre is taken horizontally in width units, and vertically as the top
            // plus half the height turned into a vertical fraction.
            float oldXY = x + oldItem.getWidth() / 2.0f;
            float oldYY = swHeight / (getDensity() * 2.0f) + swYPos;
            Transform oldTransform = oldImage.getTransform();
            float width = oldItem.getWidth();
            // When neither old nor new image is a cutout and the old item was not user-added, a
            // wider new image keeps the old height. Old width 0.4 and aspect 1 with a new aspect 2
            // gives width 0.8.
            if (!isCutout && !oldItem.getBox().isCutout()) {
                if (!oldItem.isUserAdded()) {
                    box.setCutout(oldItem.getBox().isCutout());
                    if (oldItem.getBox().isCutout() && aspect < 1) {
                        float imageWidth = oldImage.getWidth();
                        float height = (float) oldImage.getAspectRatio();
                        float ratio = imageWidth / height;
                        width = (float) (ratio * aspect);
                    } else if (aspect > oldItem.getAspect()) {
                        float oldHeight = (width / oldItem.getAspect());
                        width = (float) (oldHeight * aspect);
                    }
                }
            } else {
                // When a cutout is involved and the new image is portrait, the width is the old
                // image height times the new aspect.
                if (aspect < 1) {
                    float imageWidth = oldImage.getWidth();
                    float height = (float) oldImage.getAspectRatio();
                    float ratio = imageWidth / height;
                    width = (float) (ratio * aspect);
                }
            }
            // On a collage, the frame width holds unless the new image is narrower than the frame,
            // in which case it keeps the frame height. Frame width 0.4 and aspect 1 with a new
            // aspect 0.5 gives 0.2.
            if (getTemplate().getImageData().isCollageTemplate()) {
                if (aspect < swAspectRatio) {
                    w = (float) (swHeight * aspect);
                }
            } else {
                w = width;
            }
            double finalWidth = w;
            boxImage.setWidth(finalWidth);
            // The new image is centred horizontally on the old frame centre.
            float finalX = oldXY - w / 2.0f;
            boxImage.setX(finalX);
            float heightOffset = (float) (finalWidth / (2.0 * aspect));
            int anchor = oldItem.getReplaceAnchor();
            // Anchor 1 keeps the old bottom edge, anchor 2 keeps the old top, and any other value
            // centres on the old vertical centre. heightOffset is half the new height in width
            // units.
            if (anchor == 1) {
                float finalHeight = swYPos + swHeight / getDensity() - heightOffset * 2.0f / getDensity();
                boxImage.setY(finalHeight);
            } else if (anchor == 2) {
                boxImage.setY(swYPos);
            } else {
                float finalHeight = oldYY - heightOffset / getDensity();
                boxImage.setY(finalHeight);
            }
            // the old image's transform is reused for the new image
            oldTransform.m00 = 1.0f;
            oldTransform.m01 = 0.0f;
            oldTransform.m11 = 0.0f;
            oldTransform.m10 = (float) aspect;
            boxImage.setTransform(oldTransform);
            box.setAlpha((float) oldItem.getBox().getAlpha());
            // A plain replacement inherits the old mask, border and fit setting. An SVG-mask
            // replacement gets the default stroke mask with aspect fitting.
            if (!isSvgMask) {
                box.setSvgString(oldItem.getBox().getSvgString());
                box.setSvgUrl(oldItem.getBox().getSvgUrl());
                box.setBorderWidth(oldItem.getBox().getBorderWidth());
                box.setBorderColor(oldItem.getBox().getBorderColor());
                box.setAspectFitMask(oldItem.getBox().isAspectFitMask());
            }
            if (isSvgMask) {
                box.setAspectFitMask(true);
                box.setSvgUrl("default_svg_stroke");
                box.setMaintainAspect(0);
            } else {
                // A collage keeps aspect as 1; other templates carry the old box's setting.
                box.setMaintainAspect(!getTemplate().getImageData().isCollageTemplate() ? oldItem.getBox().getMaintainAspect() : 1);
            }
            // A tagged old image has its file at the image label and its mask file registered for
            // deletion when the virtual machine ends.
            if (oldImage.getLastModified() != 0L && !TextUtils.isEmpty(oldImage.getSourcePath())) {
                File src = new File(oldImage.getImageLabel());
                File csrc = new File(getCutoutMaskDir(getProjectId()), Utils.hashString(oldImage.getSourcePath() + oldImage.getLastModified()));
                src.deleteOnExit();
                csrc.deleteOnExit();
            }
        } else {
            // Without an old item, the image is centred at half width for landscape images, or at
            // half width times aspect for portrait images. It gets a black border.
            if (aspect > 1) boxImage.setWidth(0.5);
            else boxImage.setWidth(0.5 * aspect);
            boxImage.setX(0.5 - boxImage.getWidth() / 2.0);
            boxImage.setY(0.5 - boxImage.getWidth() / (2.0 * aspect) / getDensity());
            box.setBorderColor("#000000");
        }
        imgList.add(boxImage);
        if (oldItem != null && !isSvgMask) {
            BoxItem oldBox = oldItem.getBox();
            // A replacement of a cutout stores the inverted new aspect. Otherwise the box keeps
            // its own aspect, and the background, behind-image, fill and mask width settings carry
            // over.
            if (oldItem.getBox().isCutout()) box.setAspectRatio(1.0 / aspect);
            else box.setAspectRatio(box.getAspect());
            box.setBgImageName(oldBox.getBgImageName());
            box.setImgBehind(oldBox.getImgBehind());
            box.setBgImageAspectHW(oldBox.getBgImageAspectHW());
            box.setFillFrame(oldBox.isFillFrame());
            box.setMaskWidth(oldBox.getMaskWidth());
        } else {
            box.setAspectRatio(1.0 / aspect);
            // Where there is no old item or this is an SVG mask, this sets the final
            // maintain-aspect value, overriding the 0 set above for an SVG mask.
            box.setMaintainAspect(isSvgMask ? 1 : 0);
        }

        box.setImgArray(imgList);
        box.setAssetArray(assetList);
        return box;
    }

    public void updateResizeItem() {
        // The design list is sorted and renumbered first, so every caller that refreshes sizes
        // also gets a clean z-order.
        sortItemsByIndex();
        resizeItem = new ResizeCategory.ResizeItem(1, 1);
        // The dimension string is "width-height". Both parts are parsed as doubles and truncated,
        // so "1080.7-1920" gives 1080×1920 for display and export. A zero height or a single part
        // keeps the 1×1 default.
        String[] dimensions = template.getDimension().split("-");
        if (dimensions.length > 1) {
            // Non-numeric parts throw NumberFormatException. initFromTemplate and loadProject
            // catch it; the single-template constructor does not.
            if (dimensions.length > 1 && Double.parseDouble(dimensions[1]) != 0.0) {
                resizeItem.setWidth((int) Double.parseDouble(dimensions[0]));
                resizeItem.setHeight((int) Double.parseDouble(dimensions[1]));
                resizeItem.setExportWidth((int) Double.parseDouble(dimensions[0]));
                resizeItem.setExportHeight((int) Double.parseDouble(dimensions[1]));
            }
        }
    }

    public ResizeCategory.ResizeItem getResizeItem() {
        return resizeItem;
    }

    public void assignNewIndex(DesignItem item) {
        // Pre-increment hands out the next id above every seen one: maxItemIndex 7 gives id 8.
        // Z-order follows the id, and the index is set only while still 0.
        item.setEntityId(++maxItemIndex);
        item.setZOrder(maxItemIndex);
        if (item.getIndex() == 0) item.setIndex(maxItemIndex);
    }

    public List<DrawItem> getDrawItems() {
        return drawItems;
    }

    public void removeDrawItem(DrawItem targetItem) {
        // The renderer is removed first, then its animation entry.
        if (drawItems.contains(targetItem)) {
            drawItems.remove(targetItem);
        }
        removeFromAnimation(targetItem);
        BaseModel baseItem = targetItem.getItem();
        if (baseItem instanceof DesignItem) {
            // For groupable items, each image with a source path has its tagged cutout and mask
            // files registered for deletion when the virtual machine ends.
            if (targetItem.isGroupable()) {
                List<Image> imageList = ((DesignItem) baseItem).getBox().getImgArray();
                for (Image image : imageList) {
                    if (!TextUtils.isEmpty(image.getSourcePath())) {
                        File src = new File(TemplateProject.getImageCutoutDir(getProjectId()), Utils.hashString(image.getSourcePath() + image.getLastModified()));
                        File csrc = new File(TemplateProject.getCutoutMaskDir(getProjectId()), Utils.hashString(image.getSourcePath() + image.getLastModified()));
                        src.deleteOnExit();
                        csrc.deleteOnExit();
                    }
                }
            }
            // The model entry is removed so the template and drawItems list stay matched.
            getTemplate().getImageData().getDesignItems().remove(baseItem);
        }
        // Remaining design items get their list position as z-order; the background is skipped
        // because its model is not a DesignItem.
        for (int i = 0; i < drawItems.size(); i++) {
            DrawItem item = drawItems.get(i);
            if (!item.isCroppable()) {
                DesignItem design = (DesignItem) item.getItem();
                design.setZOrder(i);
            }
        }
        Collections.sort(drawItems, new Comparator<DrawItem>() {
            @Override
            public int compare(DrawItem drawItem, DrawItem t1) {
                // Any comparison with the background returns 0. Since z-orders were just set from
                // list positions, the sort leaves the order as it was.
                if (drawItem.isCroppable() || t1.isCroppable()) return 0;
                return ((DesignItem) drawItem.getItem()).getZOrder() - ((DesignItem) t1.getItem()).getZOrder();
            }
        });
    }

    /**
     * The entry is removed only when the global animation type differs from the item's animation
     * type. The matching entry is found by entity id, and the last match wins. The animation is
     * re-applied either way.
     */
    public void removeFromAnimation(DrawItem selectedItem) {
        TemplateAnimation templateAnimation = getTemplate().getAnimation();
        if (templateAnimation != null) {
            if (templateAnimation.getGlobalAnimationType() != selectedItem.getAnimationType()) {
                int index = -1;
                for (TemplateAnimation.ItemAnimation itemAnimation : templateAnimation.getItemAnimations()) {
                    if (((DesignItem) selectedItem.getItem()).getEntityId() == itemAnimation.getDesignEntityId()) {
                        index = templateAnimation.getItemAnimations().indexOf(itemAnimation);
                    }
                }
                if (index != -1) {
                    templateAnimation.getItemAnimations().remove(index);
                }
            }
            getTemplate().applyAnimation(templateAnimation);
        }
    }

    public void sortItemsByIndex() {
        if (template.getImageData() != null && template.getImageData().getDesignItems() != null) {
            // Only the model list is sorted and renumbered from 1, so [3, 1, 7] becomes 1, 2, 3 in
            // that order; drawItems is not reordered here.
            Collections.sort(template.getImageData().getDesignItems(), new Comparator<DesignItem>() {
                @Override
                public int compare(DesignItem o1, DesignItem o2) {
                    return o1.getZOrder() - o2.getZOrder();
                }
            });
            for (int index = 0; index < template.getImageData().getDesignItems().size(); index++) {
                DesignItem designItem = template.getImageData().getDesignItems().get(index);
                designItem.setZOrder(index + 1);
            }
        }
    }

}
