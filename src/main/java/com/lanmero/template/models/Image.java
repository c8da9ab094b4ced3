/*
 * Holds one placed image layer of a template, mapped to and from JSON by Gson through the
 * SerializedName keys, with position, width, aspect, blur, filter, flip and outline settings.
 * Image adjustments arrive as a pipe-separated string under "adjust" and are parsed into an
 * ImageAdjustments object in one of two ways. setAdjustData parses them when it is called, and
 * getAdjustments parses them lazily on first use; both take the eight values in the same order.
 * The outline setters take UI-scale integers and store fractions, and each one also switches the
 * outline on.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanmero.models.ImageAdjustments;

public class Image extends BaseModel {

    @SerializedName("imageType")
    private int imageType;
    @SerializedName("imgName")
    private String imageName;
    protected String sourcePath;
    @SerializedName("width")
    private double width;
    @SerializedName("yPos")
    private double yPosition;
    @SerializedName("xPos")
    private double xPosition;
    @SerializedName("aspectWH")
    private double aspectRatio;
    @SerializedName("blurStrength")
    private double blurStrength;
    protected long lastModified;
    @SerializedName("filter")
    private int filterType;
    @SerializedName("filterName")
    private String filterName;
    @SerializedName("filterValue")
    private double filterValue;
    /**
     * Both flips default to 1, and the values are stored and returned without any checks.
     */
    @SerializedName("flipHorizontal")
    protected int flipHorizontal = 1;
    @SerializedName("flipVertical")
    protected int flipVertical = 1;
    @SerializedName("imageUid")
    private int uid;
    private transient boolean hidden; // hidden is code dependent, don't send/receive from server
    @SerializedName("addOutline")
    private boolean outlineEnabled;
    @SerializedName("outlineColor")
    private String outlineColor = "#FFFFFF";
    @SerializedName("outlineThickness")
    private double outlineThickness = 0.6;
    @SerializedName("outlineOpacity")
    private double outlineOpacity = 1;

    /**
     * Raw adjustment text, expected as eight values separated by '|'; the adjustWeb object is
     * built from it.
     */
    @SerializedName("adjust")
    private String adjustData;
    @SerializedName("adjustWeb")
    private ImageAdjustments adjustments;

    public void setAdjustData(String adjustData) {
        this.adjustData = adjustData;
        if (!TextUtils.isEmpty(adjustData)) {
            // String.split drops trailing empty strings, so "1|2|3|4|5|6|7|" yields seven parts
            // and is ignored rather than parsed.
            String[] split = adjustData.split("\\|");
            // Any count other than eight leaves the current adjustments untouched, including an
            // object parsed earlier.
            if (split.length == 8) {
                // An existing object is reused, so a new parse overwrites all eight values in
                // place.
                if (adjustments == null) {
                    adjustments = new ImageAdjustments();
                }
                adjustments.setBrightness(split[0]);
                adjustments.setContrast(split[1]);
                adjustments.setExposure(split[2]);
                adjustments.setShadow(split[3]);
                adjustments.setGamma(split[4]);
                adjustments.setHighlight(split[5]);
                adjustments.setTemperature(split[6]);
                adjustments.setTint(split[7]);
            }
        }
    }

    public void setOutlineColor(String c) {
        // A null or empty colour keeps the previous one, but the outline is still enabled below.
        if (!TextUtils.isEmpty(c))
            this.outlineColor = c;
        outlineEnabled = true;
    }

    public void setOutlineOpacity(int opacity) {
        // Converts a percent to a fraction, e.g. 80 gives 0.8; getOutlineOpacityPercent converts
        // it back.
        this.outlineOpacity = opacity / 100.0;
        outlineEnabled = true;
    }

    public void setOutlineThickness(int thickness) {
        // Converts tenths to units, e.g. 6 gives 0.6, the field default; getOutlineThicknessScaled
        // reverses it.
        this.outlineThickness = thickness / 10.0;
        outlineEnabled = true;
    }

    public ImageAdjustments getAdjustments() {
        // Parses only when no object exists yet, so an object from setAdjustData or from the
        // adjustWeb key wins over the raw string.
        if (adjustments == null && !TextUtils.isEmpty(adjustData)) {
            String[] split = adjustData.split("\\|");
            if (split.length == 8) {
                adjustments = new ImageAdjustments();
                adjustments.setBrightness(split[0]);
                adjustments.setContrast(split[1]);
                adjustments.setExposure(split[2]);
                adjustments.setShadow(split[3]);
                adjustments.setGamma(split[4]);
                adjustments.setHighlight(split[5]);
                adjustments.setTemperature(split[6]);
                adjustments.setTint(split[7]);
            }
        }
        // Null when neither adjustWeb nor a valid eight-part adjust string was present.
        return adjustments;
    }

    public int getOutlineThicknessScaled() {
        // The int cast truncates rather than rounds, e.g. 0.6 gives 6.
        return (int) (this.outlineThickness * 10);
    }

    public boolean isOutlineEnabled() {
        return this.outlineEnabled;
    }

    public boolean isVisible() {
        // Visibility is the inverse of the transient hidden flag, which Gson never fills, so it
        // starts visible unless setHidden is called.
        return !hidden;
    }

    public void setOutlineEnabled(boolean status) {
        this.outlineEnabled = status;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setBlurStrength(double blurStrength) {
        this.blurStrength = blurStrength;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterValue(double filterValue) {
        this.filterValue = filterValue;
    }

    public void setFlipHorizontal(int flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(int flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void toggleOutlineEnabled() {
        // Flips only the on/off state; colour, thickness and opacity keep their values.
        outlineEnabled = !outlineEnabled;
    }

    @Override
    public float getWidth() {
        return (float) width;
    }

    @Override
    public float getX() {
        return (float) xPosition;
    }

    @Override
    public float getY() {
        return (float) yPosition;
    }

    @Override
    public void setX(double x) {
        this.xPosition = x;
    }

    @Override
    public void setY(double y) {
        this.yPosition = y;
    }

    public int getUid() {
        return uid;
    }

    public String getImageName() {
        return imageName;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public double getBlurStrength() {
        return blurStrength;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getFilterType() {
        return filterType;
    }

    public String getFilterName() {
        return filterName;
    }

    public double getFilterValue() {
        return filterValue;
    }

    public int getFlipHorizontal() {
        return flipHorizontal;
    }

    public int getFlipVertical() {
        return flipVertical;
    }

    public String getImageLabel() {
        // Returns the same value as getImageName.
        return imageName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOutlineColor() {
        return this.outlineColor;
    }

    /**
     * Rounds to the nearest integer, e.g. 0.29 gives 29.
     */
    public int getOutlineOpacityPercent() {
        return (int) Math.round(this.outlineOpacity * 100);
    }
}
