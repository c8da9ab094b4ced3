/*
 * Describes a template page as deserialized by Gson. It covers the background colour in plain and
 * altered form, the background image, size ratios, asset paths, design items, animation, collage
 * and transparency flags, alpha and overlay strings. It is a plain holder: the getters return the
 * stored lists and objects themselves, so changes made through them alter this model. Any key
 * absent from the JSON leaves its field null, zero or false.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageData extends BaseModel {
    @SerializedName("bgColor")
    private String backgroundColor;
    @SerializedName("bgColorAltered")
    private String backgroundColorAltered;
    @SerializedName("bgImageObj")
    private BGImage backgroundImage;
    /**
     * ratio, wRatio and hRatio are stored as given; nothing here derives one from the others.
     */
    @SerializedName("ratio")
    private double ratio;
    @SerializedName("wRatio")
    private double widthRatio;
    @SerializedName("hRatio")
    private double heightRatio;
    /**
     * Asset paths as plain strings; null when the JSON has no assetArray.
     */
    @SerializedName("assetArray")
    private List<String> assets;
    /**
     * getDesignItems hands out this same list object, so edits made through it change the page
     * directly.
     */
    @SerializedName("designItems")
    private List<DesignItem> designItems;
    @SerializedName("animation")
    private TemplateAnimation animation;
    @SerializedName("isCollageTemplate")
    private boolean collageTemplate;
    @SerializedName("isTransparent")
    private boolean transparent;
    @SerializedName("alpha")
    private double alpha;
    @SerializedName("overlayData")
    private String overlayData;
    @SerializedName("overlayMask")
    private String overlayMask;
    /** Set once a batch preview (TemplateView) shows this data; unlike Template.edited it keeps the photo fill. */
    private transient boolean modified;

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setOverlayData(String overlayData) {
        this.overlayData = overlayData;
    }

    public void setOverlayMask(String overlayMask) {
        this.overlayMask = overlayMask;
    }

    public void setBackgroundImage(BGImage backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * Only the flag is stored; alpha and the background colour are not changed with it.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    public TemplateAnimation getAnimation() {
        return animation;
    }

    public List<String> getAssets() {
        return assets;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorAltered() {
        return backgroundColorAltered;
    }

    public BGImage getBackgroundImage() {
        return backgroundImage;
    }

    public List<DesignItem> getDesignItems() {
        return designItems;
    }

    public double getRatio() {
        return ratio;
    }

    public boolean isCollageTemplate() {
        return collageTemplate;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setAnimation(TemplateAnimation animation) {
        this.animation = animation;
    }

    public void setAssets(List<String> assets) {
        this.assets = assets;
    }

    public void setCollageTemplate(boolean collageTemplate) {
        this.collageTemplate = collageTemplate;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundColorAltered(String backgroundColorAltered) {
        this.backgroundColorAltered = backgroundColorAltered;
    }
}
