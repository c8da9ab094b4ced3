/*
 * Holds the font, spacing, alignment, alpha and outline settings for one line of text, plus the
 * list of TextStyle runs within it. The outline setters write the line's own field and then push
 * the same value to every TextStyle. The outline getters read the first TextStyle when any exist
 * and fall back to the line's own field only when the list is null or empty. Alpha is a 0 to 100
 * integer, read as a fraction through getAlphaFraction, whose first call applies one-time
 * defaults.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LineStyle extends BaseModel {
    /**
     * False until getAlphaFraction runs once; JSON that sends "init" as true skips that one-time
     * reset.
     */
    @SerializedName("init")
    private boolean initialized;
    @SerializedName("fontFamilyName")
    private String fontFamilyName;
    @SerializedName("fontName")
    private String fontName;
    @SerializedName("fontFamilyOriginal")
    private String fontFamilyOriginal;
    @SerializedName("fontSizeNormalized")
    private double fontSize;
    @SerializedName("letterSpacing")
    private double letterSpacing;
    @SerializedName("lineSpacing")
    private double lineSpacing;
    @SerializedName("alignment")
    private int alignment;
    @SerializedName("repeatType")
    private int repeatType;
    @SerializedName("lineStyleArray")
    private List<TextStyle> textStyles;
    /**
     * Percent scale; getAlphaFraction divides it by 100.
     */
    @SerializedName("alpha")
    private int alpha = 100;
    @SerializedName("enableOutline")
    private boolean outlineEnabled;
    @SerializedName("outlineColor")
    private String outlineColor;
    /**
     * Kept as text, unlike the numeric opacity, and passed unchanged to each TextStyle as its
     * stroke.
     */
    @SerializedName("outlineThickness")
    private String outlineThickness;
    @SerializedName("outlineOpacity")
    private double outlineOpacity;

    /**
     * Fans the value out to every TextStyle. When textStyles is null only the line's own value
     * is stored.
     */
    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
        if (getTextStyles() != null)
        for (TextStyle textStyle : getTextStyles()) {
            textStyle.setOutlineColor(outlineColor);
        }
    }

    public void setOutlineOpacity(int opacity) {
        // The line keeps a fraction (80 gives 0.8), but each TextStyle is handed the raw percent.
        this.outlineOpacity = (double) opacity / 100.0;
        if (getTextStyles() != null)
        for (TextStyle textStyle : getTextStyles()) {
            textStyle.setOutlineOpacity(opacity);
        }
    }

    public void setOutlineThickness(String outlineThickness) {
        this.outlineThickness = outlineThickness;
        if (getTextStyles() != null)
        for (TextStyle textStyle : getTextStyles()) {
            textStyle.setOutlineStroke(outlineThickness);
        }
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setOutlineEnabled(boolean status) {
        this.outlineEnabled = status;
    }

    public float getAlphaFraction() {
        // The first call overwrites alpha, outline colour and outline flag. Values set before it
        // are lost, e.g. after setAlpha(40) the result is still 1.0, with white and enabled
        // outline.
        if (!initialized) {
            initialized = true;
            this.alpha = 100;
            this.outlineColor = "#FFFFFF";
            this.outlineEnabled = true;
        }
        // Float division, e.g. alpha 75 gives 0.75.
        return this.alpha / 100f;
    }

    public String getOutlineColor() {
        // Only the first TextStyle is consulted, so later runs with other colours do not show
        // here.
        if (getTextStyles() != null && getTextStyles().size() > 0) {
            return getTextStyles().get(0).getEffectiveOutlineColor();
        }
        return outlineColor;
    }

    public String getOutlineOpacityString() {
        if (getTextStyles() != null && getTextStyles().size() > 0) {
            return getTextStyles().get(0).getOutlineOpacityText();
        }
        // Fallback converts the stored fraction to percent text, rounded, e.g. 0.8 gives
        // "80".
        return "" + (int) Math.round(outlineOpacity * 100.0);
    }

    public String getOutlineThicknessValue() {
        if (getTextStyles() != null && getTextStyles().size() > 0) {
            return getTextStyles().get(0).getOutlineStrokeText();
        }
        // Falls back to the stored text, which is null if no setter or JSON value supplied it.
        return outlineThickness;
    }

    public void setFontFamilyName(String fontFamilyName) {
        this.fontFamilyName = fontFamilyName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontFamilyOriginal(String fontFamilyOriginal) {
        this.fontFamilyOriginal = fontFamilyOriginal;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public void setLetterSpacing(double letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getAlignment() {
        return alignment;
    }

    public String getFontFamilyName() {
        return fontFamilyName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontFamilyOriginal() {
        return fontFamilyOriginal;
    }

    public double getFontSize() {
        return fontSize;
    }

    public double getLetterSpacing() {
        return letterSpacing;
    }

    public double getLineSpacing() {
        return lineSpacing;
    }

    public List<TextStyle> getTextStyles() {
        return textStyles;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }
}
