/*
 * Holds one template as Gson reads it, keeping its layout as raw JSON text in imageJson and
 * metaJson and parsing it lazily, on first access, into cached ImageData, CanvasItem and Meta
 * objects. Parsing the image data or the canvas item also rebuilds assetNames, the colour strings
 * found in the background, box borders, shapes and text styles. Asset URLs and missing font names
 * are gathered by walking the parsed design items and their global canvases. Edits are made on the
 * parsed objects and reach the JSON text only through syncImageJson, while equals and hashCode
 * compare dimension, the cached aspect and the raw imageJson text.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanmero.template.utils.NotNullList;
import com.lanmero.template.utils.UniqueList;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Template extends BaseModel {

    /**
     * Cache for getAspect, where -1 means not yet computed; setDimensionRatio can preset it so the
     * dimension text is never parsed.
     */
    private float dimensionRatio = -1;

    @SerializedName("blendType")
    private int blendType = 0;

    /**
     * Parsed by getAspectRatio as two numbers joined by a dash, the first divided by the second.
     */
    @SerializedName("aspect")
    private String aspectText;

    @SerializedName("categoryId")
    private int categoryId = -1;

    @SerializedName("socialPlatformId")
    private int socialPlatformId = 0;

    @SerializedName("categoryIndex")
    private int categoryIndex;

    @SerializedName("contentUrl")
    private String contentUrl;

    @SerializedName("coordinate")
    private String coordinate;

    @SerializedName("isCustom")
    private boolean custom;

    @SerializedName("dimension")
    private String dimension;

    @SerializedName("format")
    private int format;

    @SerializedName("imageJson")
    private String imageJson;

    @SerializedName("imgUrl")
    private String imgUrl;

    @SerializedName("maintainAspect")
    private int maintainAspect;

    @SerializedName("opacity")
    private String opacity;

    @SerializedName("pro")
    private int pro;

    @SerializedName("productImageId")
    private int productImageId;

    /**
     * Has no serialized-name annotation, so Gson uses the field name; it is filled by
     * collectAssetNames after a parse, or handed over by setAssetNames.
     */
    private List<String> assetNames;

    @SerializedName("repeat")
    private int repeat;

    @SerializedName("templateThumbBgUrl")
    private String thumbBackgroundUrl;

    @SerializedName("templateThumbFgUrl")
    private String thumbForegroundUrl;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    /**
     * Raised to 1 by applyAnimation; nothing in this class lowers it again.
     */
    @SerializedName("dtAnimated")
    private int animated;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("imageDisplayNameId")
    private int imageDisplayNameId;
    @SerializedName("templateTypeByFeature")
    private String templateType;
    @SerializedName("imageFormat")
    private int imageFormat;

    /**
     * Stays true when the JSON omits it, because Gson builds the object through the no-argument
     * constructor and the initializer runs.
     */
    @SerializedName("isSavableTemplate")
    private boolean savable = true;
    @SerializedName("meta")
    private String metaJson;

    private Meta metaData;
    @SerializedName("folderIds")
    private List<String> folderIds;
    @SerializedName("recentColors")
    private List<String> recentColors;

    /**
     * Lazily parsed from imageJson by getImageData, or replaced through setImageData; edits to it
     * reach imageJson only through syncImageJson.
     */
    private ImageData imageData;
    private boolean edited = false;
    /**
     * A second view of the same imageJson, parsed as a CanvasItem by getCanvasItem and cached
     * apart from imageData.
     */
    private CanvasItem canvasItem;

    /**
     * Rebuilds assetNames from scratch: the background colour, each box's border colour, and for
     * canvas items their shape colours followed by either the shape colour dictionary or, when
     * there is none, the shapes and text styles of the global canvases. Each colour is added only
     * when not already present, and all except the dictionary values are also skipped when empty,
     * so names keep their first-seen order.
     */
    private void collectAssetNames() {
        assetNames = new UniqueList();
        if (!TextUtils.isEmpty(getImageData().getBackgroundColor())) {
            assetNames.add(getImageData().getBackgroundColor());
        }

        // Reads the field directly, relying on the getImageData() call above to have filled it.
        for (DesignItem item : imageData.getDesignItems()) {
            if (item.isBoxItem()) {
                BoxItem boxItem = item.getBox();
                String obj = boxItem.getBorderColor();
                // A non-empty altered border colour replaces the original one.
                if (!TextUtils.isEmpty(boxItem.getBorderColorAltered()))
                    obj = boxItem.getBorderColorAltered();

                if (!TextUtils.isEmpty(obj) && !assetNames.contains(obj))
                    assetNames.add(obj);

            } else if (item.isCanvasItem()) {
                if (item.getCanvas().getShapeObjects() != null) {
                    for (Shape shape : item.getCanvas().getShapeObjects()) {
                        String name = shape.getMetadata().getColor();
                        if (!TextUtils.isEmpty(name) && !assetNames.contains(name))
                            assetNames.add(name);
                    }
                }

                // When a shape colour dictionary exists its values are taken, and the global
                // canvases are not visited at all.
                Map<String, String> shapeDict = item.getCanvas().getShapeColorDict();
                if (shapeDict != null) {
                    for (String key : item.getCanvas().getShapeColorDict().keySet()) {
                        if (!assetNames.contains(shapeDict.get(key))) {
                            assetNames.add(shapeDict.get(key));
                        }
                    }
                } else if (item.getCanvas().getGlobalCanvases() != null) {
                    for (GlobalCanvas canvas : item.getCanvas().getGlobalCanvases()) {
                        if (canvas.getShapeObjects() != null) {
                            for (Shape shape : canvas.getShapeObjects()) {
                                String name = shape.getMetadata().getColor();
                                if (!TextUtils.isEmpty(name) && !assetNames.contains(name))
                                    assetNames.add(name);
                            }
                        }

                        // Only type-2 canvases contribute text colours, taken from their line
                        // style's text styles and those styles' shapes.
                        if (canvas.isCanvasType2()) {
                            LineStyle lineStyle = canvas.getLineStyle();
                            for (TextStyle textStyle : lineStyle.getTextStyles()) {
                                String name = textStyle.getFontColor();
                                if (!TextUtils.isEmpty(name) && !assetNames.contains(name))
                                    assetNames.add(name);
                                for (Shape shape : textStyle.getShapes()) {
                                    String name2 = shape.getMetadata().getColor();
                                    if (!TextUtils.isEmpty(name2) && !assetNames.contains(name2))
                                        assetNames.add(name2);
                                }
                                // With repeat type 0 only the first text style is scanned before
                                // the loop stops.
                                if (lineStyle.getRepeatType() == 0)
                                    break;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Appends the font family of each global canvas whose font cannot be loaded as an asset
     * typeface; type-2 canvases are checked through their line style, types 3 and 1 through their
     * word style. Spaces become underscores, so a missing family "My Font" is recorded as
     * "My_Font", and a family already in the list is not added twice. A null canvas list adds
     * nothing.
     */
    private void addMissingFontNames(List<String> missingFonts, List<GlobalCanvas> canvases) {
        if (canvases != null) {
            for (GlobalCanvas canvas : canvases) {
                if (canvas.isCanvasType2()) {
                    LineStyle lineStyle = canvas.getLineStyle();
                    if (FontUtils.loadAssetTypeface(lineStyle.getFontName()) == null) {
                        String fontFamilyName = lineStyle.getFontFamilyName().replaceAll(" ", "_");
                        if (!missingFonts.contains(fontFamilyName))
                            missingFonts.add(fontFamilyName);
                    }
                } else if (canvas.isCanvasType3()) {
                    WordStyle wordStyle = canvas.getWordStyle();
                    if (FontUtils.loadAssetTypeface(wordStyle.getFontName()) == null) {
                        String fontFamilyName = wordStyle.getFontFamilyName().replaceAll(" ", "_");
                        if (!missingFonts.contains(fontFamilyName))
                            missingFonts.add(fontFamilyName);
                    }
                } else if (canvas.isCanvasType1()) {
                    WordStyle wordStyle = canvas.getWordStyle();
                    if (FontUtils.loadAssetTypeface(wordStyle.getFontName()) == null) {
                        String fontFamilyName = wordStyle.getFontFamilyName().replaceAll(" ", "_");
                        if (!missingFonts.contains(fontFamilyName))
                            missingFonts.add(fontFamilyName);
                    }
                }
            }
        }
    }

    /**
     * Scans the global canvases of every canvas-type design item and then those of the
     * template-level canvas item, which is the same imageJson parsed as a CanvasItem, into one
     * list without duplicates; the list is empty when neither has canvases.
     */
    public List<String> getMissingFontNames() {
        ImageData imageData = getImageData();
        List<DesignItem> designItems;
        List<String> missingFonts = new ArrayList<>();
        // Missing image data is treated as having no design items rather than as an error.
        if (imageData == null) {
            designItems = new ArrayList<>();
        } else {
            designItems = imageData.getDesignItems();
        }

        if (designItems != null) {
            for (DesignItem item : designItems) {
                if (item.isCanvasItem()) {
                    addMissingFontNames(missingFonts, item.getCanvas().getGlobalCanvases());
                }
            }
        }

        if (getCanvasItem() != null)
            addMissingFontNames(missingFonts, getCanvasItem().getGlobalCanvases());

        return missingFonts;
    }

    /**
     * Parses imageJson on first use, caches the result and rebuilds assetNames. If Gson throws,
     * the exception is printed, the field stays null and the next call tries again; if collecting
     * asset names throws, the parsed data is still kept. With empty imageJson, or once data is set
     * through setImageData, no parsing happens.
     */
    public ImageData getImageData() {
        if (!TextUtils.isEmpty(imageJson) && imageData == null) {
            try {
                imageData = Utils.createGson().fromJson(imageJson, ImageData.class);
                collectAssetNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageData;
    }

    /**
     * The same parse-and-cache as getImageData, applied to metaJson without touching assetNames;
     * the result is null when metaJson is empty or fails to parse.
     */
    public Meta getMeta() {
        if (!TextUtils.isEmpty(metaJson) && metaData == null) {
            try {
                metaData = Utils.createGson().fromJson(metaJson, Meta.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return metaData;
    }

    /**
     * Marks the template animated when the animation's global type is anything but -1, then hands
     * the animation, even a null one, to the image data. Passing null or a -1 type later leaves an
     * earlier 1 in place.
     */
    public void applyAnimation(TemplateAnimation templateAnimation) {
        if (templateAnimation != null) {
            if(templateAnimation.getGlobalAnimationType() != -1){
                animated = 1;
            }
        }

        if (getImageData() != null)
            getImageData().setAnimation(templateAnimation);
    }


    /**
     * Splits dimension on "-" and divides the second part by the first. For example, "1080-1920"
     * gives 1920 / 1080 ≈ 1.778. An empty dimension, a single part or a zero part gives 1.
     * The result is cached.
     */
    @Override
    public float getAspect() {
        if (dimensionRatio == -1) {
            if (!TextUtils.isEmpty(dimension)) {
                String[] split = dimension.split("-");
                // A part that is not a number throws NumberFormatException before the cache is
                // set, so every later call parses again.
                if (split.length > 1 && Double.parseDouble(split[1]) != 0 && Double.parseDouble(split[0]) != 0) {
                    dimensionRatio = (float) (Double.parseDouble(split[1]) / Double.parseDouble(split[0]));
                } else {
                    dimensionRatio = 1;
                }
            } else {
                dimensionRatio = 1;
            }
        }

        return dimensionRatio;
    }

    /**
     * Equal when dimension, aspect and the raw imageJson text match. getAspect may compute and
     * cache the ratio on both objects as a side effect, and edits to parsed imageData count only
     * after syncImageJson has written them into imageJson.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Template)) return false;
        Template that = (Template) obj;
        return Objects.equals(this.getDimension(), that.getDimension()) &&
                Objects.equals(this.getAspect(), that.getAspect()) &&
                Objects.equals(this.getImageJson(), that.getImageJson());
    }

    /**
     * Builds a new template from the fields set below. The assetNames and recentColors lists are
     * the same objects in both templates, so a change through either shows in both. Fields not set
     * here, such as displayName, templateType, metaJson, folderIds and the animated flag, keep
     * their defaults in the copy.
     */
    public Template copy() {
        Template template = new Template();
        template.setDimension(getDimension());
        template.setMaintainAspect(getMaintainAspect());
        template.setThumbUrl(getThumbUrl());
        template.setOpacity(getOpacity());
        template.setRepeat(getRepeat());
        template.setAssetNames(getAssetNames());
        template.recentColors = recentColors;
        template.setPro(getProValue());
        template.setFormat(getFormat());
        template.setSocialPlatformId(getSocialPlatformId());
        template.setBlendType(getBlendType());
        template.setProductImageId(getProductImageId());
        template.setCategoryIndex(getCategoryIndex());
        template.setCustom(isCustom());
        template.setCategoryId(getCategoryId());
        template.setThumbUrl(getThumbUrl());
        template.setCoordinate(getCoordinate());
        template.setContentUrl(getContentUrl());
        template.setThumbBackgroundUrl(getThumbBackgroundUrl());
        template.setThumbForegroundUrl(getThumbForegroundUrl());
        // Carries the computed ratio over, so the copy never parses its own dimension text.
        template.setDimensionRatio(getAspect());

        // The image data is re-serialized, so the copy later parses its own ImageData; with no
        // image data the copy's imageJson stays null.
        ImageData data = getImageData();
        if (data != null) {
            Gson gson = new Gson();
            template.setImageJson(gson.toJson(data));
        }
        return template;
    }

    /**
     * String concatenation turns a null displayName into the text "null" rather than returning
     * null.
     */
    public String getDisplayNameText() {
        return "" + displayName;
    }

    // Collects the asset references of the background, boxes and canvases
    public List<String> getAssetUrls() {
        ImageData imageData = getImageData();
        // Collected in this order: the image data's own asset list, the background image label,
        // then for each design item the box assets and image labels, or the global-canvas and
        // canvas assets.
        List<String> assetUrls = new NotNullList();
        // Without image data a plain empty ArrayList is returned instead of the NotNullList.
        if (imageData == null)
            return new ArrayList<>();
        if (imageData.getAssets() != null) {
            assetUrls.addAll(imageData.getAssets());
        }

        List<DesignItem> designItems = imageData.getDesignItems();
        if (imageData.getBackgroundImage() != null) {
            assetUrls.add(imageData.getBackgroundImage().getImageLabel());
        }
        if (designItems != null) {
            for (DesignItem item : designItems) {
                if (item.isBoxItem()) {
                    BoxItem boxItem = item.getBox();
                    if (boxItem.getAssetArray() != null) assetUrls.addAll(boxItem.getAssetArray());
                    if (boxItem.getImgArray() != null) {
                        for (Image image : boxItem.getImgArray()) {
                            assetUrls.add(image.getImageLabel());
                        }
                    }
                } else if (item.isCanvasItem()) {
                    List<GlobalCanvas> globalCanvases = item.getCanvas().getGlobalCanvases();
                    if (globalCanvases != null) {
                        for (GlobalCanvas canvas : globalCanvases) {
                            if (canvas.getAssetArray() != null)
                                assetUrls.addAll(canvas.getAssetArray());
                        }
                    }
                    assetUrls.addAll(item.getCanvas().getAssetArray());
                }
            }
        } else {
            // When the image data has no design item list, the template-level canvas item parsed
            // from the same JSON is used instead.
            CanvasItem canvasItem = getCanvasItem();
            if (canvasItem != null) {
                List<GlobalCanvas> globalCanvases = canvasItem.getGlobalCanvases();
                if (globalCanvases != null) {
                    for (GlobalCanvas canvas : globalCanvases) {
                        if (canvas.getAssetArray() != null) {
                            assetUrls.addAll(canvas.getAssetArray());
                        }
                    }
                }
                assetUrls.addAll(canvasItem.getAssetArray());
            }
        }
        return assetUrls;
    }

    /**
     * Unlike getAspect, divides the first number by the second and caches nothing, so "16-9" gives
     * 16 / 9 ≈ 1.778. Empty text, a single part or a zero second part gives 1, a zero first part
     * gives 0, and a part that is not a number throws NumberFormatException.
     */
    public float getAspectRatio() {
        if (!TextUtils.isEmpty(aspectText)) {
            String[] values = aspectText.split("-");
            if (values.length > 1 && Double.parseDouble(values[1]) != 0) {
                return (float) (Double.parseDouble(values[0]) / Double.parseDouble(values[1]));
            }
        }

        return 1;
    }

    /**
     * Parses the same imageJson as a CanvasItem on first use and caches it, then rebuilds
     * assetNames, which also parses imageData if that has not yet happened. The field is assigned
     * before collecting, so a failure while collecting is printed and the canvas item is kept.
     */
    public CanvasItem getCanvasItem() {
        if (!TextUtils.isEmpty(imageJson) && canvasItem == null) {
            try {
                canvasItem = Utils.createGson().fromJson(imageJson, CanvasItem.class);
                collectAssetNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canvasItem;
    }

    public int getFormat() {
        return format;
    }

    public String getImageJson() {
        return imageJson;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMaintainAspect() {
        return maintainAspect;
    }

    public String getOpacity() {
        return opacity;
    }

    public int getProValue() {
        return pro;
    }

    public int getProductImageId() {
        return productImageId;
    }

    /**
     * Colours recently used in this template, offered in the colour panels. Created empty when the
     * JSON has none, and callers add to it.
     */
    public List<String> getRecentColors() {
        if (recentColors == null) {
            recentColors = new ArrayList<>();
        }
        return recentColors;
    }

    public List<String> getAssetNames() {
        return assetNames;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getSocialPlatformId() {
        return socialPlatformId;
    }

    public String getThumbBackgroundUrl() {
        return thumbBackgroundUrl;
    }

    public String getThumbForegroundUrl() {
        return thumbForegroundUrl;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * Only templates of type "1" need a thumbnail background URL; every other type passes.
     */
    public boolean isValidTemplate() {
        boolean valid = true;
        if ("1".equals(getTemplateType())) {
            if (TextUtils.isEmpty(getThumbBackgroundUrl())) {
                valid = false;
            }
        }
        return valid;
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isPro() {
        return pro == 1;
    }

    /**
     * Overrides the getAspect cache; passing -1 makes the next getAspect call parse the dimension
     * text again.
     */
    public void setDimensionRatio(float dimensionRatio) {
        this.dimensionRatio = dimensionRatio;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    public void setAspect(String aspect) {
        this.aspectText = aspect;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    /**
     * Leaves the cached ratio alone, so once getAspect has run it keeps returning the ratio of the
     * old dimension.
     */
    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * Replaces the cached image data without touching imageJson or assetNames.
     */
    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }

    /**
     * Uses the same three values as equals, so equal templates hash alike; like equals, it may
     * fill the aspect cache.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getDimension(), getAspect(), getImageJson());
    }

    /**
     * Leaves the cached imageData, canvasItem and assetNames in place, so a template that has
     * already parsed keeps serving the old objects.
     */
    public void setImageJson(String imageJson) {
        this.imageJson = imageJson;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSavable(boolean savable) {
        this.savable = savable;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setMaintainAspect(int maintainAspect) {
        this.maintainAspect = maintainAspect;
    }

    /**
     * Gson writes every non-transient field, so any parsed imageData, canvasItem and metaData
     * objects are written under their field names beside the raw JSON strings.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    /**
     * Needs image data to be present; when getImageData() returns null this call throws
     * NullPointerException.
     */
    public TemplateAnimation getAnimation() {
        return getImageData().getAnimation();
    }

    public void setProductImageId(int productImageId) {
        this.productImageId = productImageId;
    }

    public void setAssetNames(List<String> assetNames) {
        this.assetNames = assetNames;
    }

    public int getBlendType() {
        return blendType;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setSocialPlatformId(int socialPlatformId) {
        this.socialPlatformId = socialPlatformId;
    }

    public void setThumbBackgroundUrl(String backgroundUrl) {
        this.thumbBackgroundUrl = backgroundUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setThumbForegroundUrl(String foregroundUrl) {
        this.thumbForegroundUrl = foregroundUrl;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Writes the in-memory image data back into imageJson so edits survive serialization. The
     * cached dimension ratio and canvasItem are not refreshed. Gson writes the text "null" when
     * there is no image data. It is written as copy() writes it, so that comparing a synced
     * template with a copy (TemplateEditor.commitPending) sees only real edits.
     */
    public void syncImageJson() {
        imageJson = new Gson().toJson(getImageData());
    }

    public String getCoordinate() {
        return coordinate;
    }

    public String getDimension() {
        return dimension;
    }
}
