package com.lanmero.template.models;

import java.util.List;

public class WordStyle extends BaseModel {
    @k8.c_2("lineSpacing")
    private double lineSpacing;

    @k8.c_2("defaultWordStyle")
    private TextStyle defaultWordStyle;

    @k8.c_2("fontName")
    private String fontName;

    @k8.c_2("fontFamilyName")
    private String fontFamilyName;

    /**
     * While false, the first getAlpha call resets the style's alpha and outline values.
     */
    @k8.c_2("init")
    private boolean initialized;

    @k8.c_2("outlineOpacity")
    private String outlineOpacity;

    @k8.c_2("letterSpacing")
    private double letterSpacing;

    @k8.c_2("enableOutline")
    private boolean enableOutline;

    @k8.c_2("lineStyleArray")
    private List<TextStyle> lineStyles;

    @k8.c_2("outlineColor")
    private String outlineColor;

    @k8.c_2("wordStyleArrayMap")
    private long[][] wordStyleArrayMap;

    @k8.c_2("fontSizeNormalized")
    private double fontSizeNormalized;

    @k8.c_2("alignment")
    private int alignment;

    @k8.c_2("fontFamilyOriginal")
    private String fontFamilyOriginal;

    @k8.c_2("wordStyleArray")
    private List<TextStyle> wordStyles;

    @k8.c_2("outlineThickness")
    private String outlineThickness;

    @k8.c_2("repeatType")
    private int repeatType;

    @k8.c_2("alpha")
    private double alpha = 1;

    /**
     * On the first call for an uninitialized style, this overwrites the parsed alpha, outline
     * color and outline flag. Values above 1 are read as percents, so 80 gives 0.8. Values of 1 or
     * less are returned unchanged.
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

    public long[][] getWordStyleArrayMap() {
        return wordStyleArrayMap;
    }

    public boolean isEnableOutline() {
        return enableOutline;
    }
}
