/*
 * Carries the drawing details of a shape, mapped by Gson: outline, fill and stroke, colours,
 * padding, flips, SVG source and its altered form, colour substitutions and an image path. Several
 * getters pick between fields rather than return one. The effective alpha switches to outline
 * opacity when the outline is on or the SVG is filled, and the effective stroke switches to the
 * outline stroke when the SVG is filled. Padding adds a shared amount to each axis, and getColor1
 * writes a default colour into its field the first time it finds none. The outline setters also
 * switch the outline on.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.util.Map;

public class ShapeMetadata extends BaseModel {
    @SerializedName("addOutline")
    private boolean outlineEnabled;
    private transient boolean hidden; // hidden is code dependent, don't send/receive from server
    /**
     * Defaults to true and is independent of outlineEnabled.
     */
    @SerializedName("hideOutline")
    private boolean outlineHidden = true;
    @SerializedName("outlineColor")
    private String outlineColor = "#FFFFFF";
    @SerializedName("outlineThickness")
    private double outlineThickness = 0.6;
    @SerializedName("outlineOpacity")
    private double outlineOpacity = 1;
    /**
     * Used in place of stroke by getEffectiveStroke when svgFill is set.
     */
    @SerializedName("outlineStroke")
    private double outlineStroke = 0;
    @SerializedName("name")
    private String name;
    @SerializedName("originalColor")
    private String originalColor;
    @SerializedName("alpha")
    private double alpha = 1;
    /**
     * Added to both paddingX and paddingY by their getters.
     */
    @SerializedName("padding")
    private double padding;
    @SerializedName("xPadding")
    private double paddingX;
    @SerializedName("yPadding")
    private double paddingY;
    @SerializedName("flipHorizontal")
    protected int flipHorizontal = 1;
    @SerializedName("flipVertical")
    protected int flipVertical = 1;
    @SerializedName("color1")
    private String color1;
    @SerializedName("color")
    private String color;
    @SerializedName("loopText")
    private boolean loopText;
    @SerializedName("stroke")
    private double stroke;
    @SerializedName("type")
    private int type;
    @SerializedName("color1Altered")
    private String color1Altered;
    @SerializedName("svgStringAltered")
    private String svgStringAltered;
    @SerializedName("svgString")
    private String svgString;
    @SerializedName("svgFill")
    private boolean svgFill;
    @SerializedName("svgMaintainAspect")
    private boolean svgMaintainAspect;
    @SerializedName("svgPathReversed")
    private boolean svgPathReversed;
    @SerializedName("isSocial")
    private boolean social;
    @SerializedName("colorDict")
    private Map<String, String> colorDict;
    @SerializedName("imagePath")
    private String imagePath;
    private Map<String, String> attributes;
    private Map<String, String> styleOverrides;

    public void setOutlineColor(String c) {
        // An empty colour keeps the old one, but the outline is still enabled.
        if (!TextUtils.isEmpty(c))
            this.outlineColor = c;
        outlineEnabled = true;
    }

    public void setOutlineOpacity(double opacity) {
        // Takes a fraction directly, e.g. 0.5, not a percent.
        this.outlineOpacity = opacity;
        outlineEnabled = true;
    }

    public void setOutlineThickness(int thickness) {
        // Converts tenths to units, e.g. 6 gives 0.6; getOutlineThicknessScaled reverses it.
        this.outlineThickness = thickness / 10.0;
        outlineEnabled = true;
    }

    public String getColor1() {
        // Null or empty is replaced by white and stored, so the field is no longer empty
        // afterwards and is serialized with that value.
        if (TextUtils.isEmpty(color1)) {
            color1 = "#ffffff";
        }
        return color1;
    }

    public double getEffectiveAlpha() {
        // The outline takes priority: when it is on, outlineOpacity is returned even if alpha
        // differs.
        if (isOutlineEnabled())
            return outlineOpacity;
        if (svgFill)
            return outlineOpacity;// fill applies to svg
        return alpha;
    }

    /**
     * Unlike getEffectiveAlpha, an enabled outline alone does not switch the source; only svgFill
     * does.
     */
    public double getEffectiveStroke() {
        if (svgFill)
            return outlineStroke; // fill applies to svg
        return stroke;
    }

    public String getOutlineColor() {
        return this.outlineColor;
    }

    public int getOutlineOpacityPercent() {
        // Truncates, e.g. 0.75 gives 75.
        return (int) (this.outlineOpacity * 100);
    }

    public int getStrokeIndex() {
        // Maps stroke to a zero-based index, e.g. 0.4 gives 6 and then 5; any stroke below 1/15
        // gives 0.
        float index = (float) (stroke * 15);
        return index >= 1 ? (int) (index - 1) : 0;
    }

    public String getSvgString() {
        return svgString;
    }

    public String getSvgStringAltered() {
        return svgStringAltered;
    }

    public int getType() {
        return type;
    }

    public double getPaddingX() {
        // e.g. padding 0.1 and xPadding 0.05 give 0.15.
        return padding + paddingX;
    }

    public double getPaddingY() {
        return padding + paddingY;
    }

    public boolean isOutlineEnabled() {
        return this.outlineEnabled;
    }

    public boolean isVisible() {
        return !hidden;
    }

    public boolean isOutlineHidden() {
        return outlineHidden;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    public boolean isTypeZero() {
        return type == 0;
    }

    public boolean isSvgFill() {
        return svgFill;
    }

    public boolean isSvgMaintainAspect() {
        return svgMaintainAspect;
    }

    public boolean isSvgPathReversed() {
        return svgPathReversed;
    }

    public void setOutlineEnabled(boolean status) {
        this.outlineEnabled = status;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    /**
     * Writes the same alpha field as setAlpha, widening the float.
     */
    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public void setFlipHorizontal(int flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setFlipVertical(int flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setOutlineHidden(boolean outlineHidden) {
        this.outlineHidden = outlineHidden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalColor(String originalColor) {
        this.originalColor = originalColor;
    }

    public void setOutlineStroke(double outlineStroke) {
        this.outlineStroke = outlineStroke;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setStyleOverrides(Map<String, String> styleOverride) {
        styleOverrides = styleOverride;
    }

    public void setStroke(double stroke) {
        this.stroke = stroke;
    }

    public void setSvgMaintainAspect(boolean svgMaintainAspect) {
        this.svgMaintainAspect = svgMaintainAspect;
    }

    public void setSvgString(String svgString) {
        this.svgString = svgString;
    }

    public void setSvgStringAltered(String svgStringAltered) {
        this.svgStringAltered = svgStringAltered;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getAlpha() {
        return this.alpha;
    }

    public void toggleOutlineEnabled() {
        // Flips only the on/off state; colour, thickness and opacity stay.
        outlineEnabled = !outlineEnabled;
    }

    public String getColor() {
        return this.color;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getColor1Altered() {
        return color1Altered;
    }

    public int getFlipHorizontal() {
        return flipHorizontal;
    }

    public int getFlipVertical() {
        return flipVertical;
    }

    public String getName() {
        return name;
    }

    public String getOriginalColor() {
        return originalColor;
    }

    public int getOutlineStrokeScaled() {
        // Truncates, e.g. 0.5 gives 5.
        return (int) (this.outlineStroke * 10);
    }

    public int getOutlineThicknessScaled() {
        return (int) (this.outlineThickness * 10);
    }

    public Map<String, String> getStyleOverrides() {
        return styleOverrides;
    }

    /**
     * Colour substitutions (original colour to new colour) applied when the shape's SVG is drawn.
     */
    public Map<String, String> getColorDict() {
        return colorDict;
    }

    public void setColorDict(Map<String, String> colorDict) {
        this.colorDict = colorDict;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Puts the outline colour, thickness and opacity back to their field defaults; the on/off
     * state is kept.
     */
    public void resetOutline() {
        // outlineStroke and outlineHidden are left as they are.
        outlineColor = "#FFFFFF";
        outlineThickness = 0.6;
        outlineOpacity = 1;
    }
}
