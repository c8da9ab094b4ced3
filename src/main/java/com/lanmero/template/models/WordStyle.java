/*
 * Holds the font, spacing, alignment, outline and alpha settings of a word-level text style, with
 * per-line and per-word TextStyle lists, as Gson reads them. The first getAlpha call may reset
 * alpha and outline values, so the outline getters can return different values before and after
 * that call.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordStyle extends BaseModel {
    @SerializedName("lineSpacing")
    private double lineSpacing;

    @SerializedName("defaultWordStyle")
    private TextStyle defaultWordStyle;

    @SerializedName("fontName")
    private String fontName;

    @SerializedName("fontFamilyName")
    private String fontFamilyName;

    /**
     * Read from "init"; while it is false, the next getAlpha call applies the reset and then sets
     * it.
     */
    @SerializedName("init")
    private boolean initialized;

    @SerializedName("outlineOpacity")
    private String outlineOpacity;

    @SerializedName("letterSpacing")
    private double letterSpacing;

    @SerializedName("enableOutline")
    private boolean enableOutline;

    @SerializedName("lineStyleArray")
    private List<TextStyle> lineStyles;

    @SerializedName("outlineColor")
    private String outlineColor;

    @SerializedName("wordStyleArrayMap")
    private long[][] wordStyleArrayMap;

    @SerializedName("fontSizeNormalized")
    private double fontSizeNormalized;

    @SerializedName("alignment")
    private int alignment;

    @SerializedName("fontFamilyOriginal")
    private String fontFamilyOriginal;

    @SerializedName("wordStyleArray")
    private List<TextStyle> wordStyles;

    @SerializedName("outlineThickness")
    private String outlineThickness;

    @SerializedName("repeatType")
    private int repeatType;

    /**
     * Stays 1 when the JSON omits it; getAlpha reads values above 1 as percentages.
     */
    @SerializedName("alpha")
    private double alpha = 1;

    /**
     * On the first call for a style not marked init, sets alpha to 1, the outline colour to white
     * and the outline on, discarding the JSON values and any earlier setAlpha, then marks the
     * style so this happens only once. The result treats values above 1 as percentages: 80 gives
     * 0.8, while 1 and 0.5 are returned as they are.
     */
    public float getAlpha() {
        if (!initialized) {
            initialized = true;
            alpha = 1;
            outlineColor = "#FFFFFF";
            enableOutline = true;
        }

        return (float) (alpha > 1 ? alpha / 100.0 : alpha);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Takes effect only after the first getAlpha call, since the reset in that call would
     * otherwise overwrite it.
     */
    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setEnableOutline(boolean enableOutline) {
        this.enableOutline = enableOutline;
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

    public void setFontSizeNormalized(double fontSizeNormalized) {
        this.fontSizeNormalized = fontSizeNormalized;
    }

    public void setLetterSpacing(double letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public TextStyle getDefaultWordStyle() {
        return this.defaultWordStyle;
    }

    public String getFontFamilyName() {
        return this.fontFamilyName;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontFamilyOriginal() {
        return this.fontFamilyOriginal;
    }

    public double getFontSizeNormalized() {
        return this.fontSizeNormalized;
    }

    public double getLetterSpacing() {
        return this.letterSpacing;
    }

    public double getLineSpacing() {
        return this.lineSpacing;
    }

    public List<TextStyle> getLineStyles() {
        return lineStyles;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public List<TextStyle> getWordStyles() {
        return wordStyles;
    }

    /**
     * Returned as the array itself, so changes made through it alter this style.
     */
    public long[][] getWordStyleArrayMap() {
        return wordStyleArrayMap;
    }

    public boolean isEnableOutline() {
        return enableOutline;
    }
}
