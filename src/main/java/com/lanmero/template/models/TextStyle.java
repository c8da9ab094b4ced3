/*
 * Holds one text style's colours, outline, decorations and shapes as Gson reads them. Outline
 * stroke and opacity are stored as fractions and exchanged with callers as whole percentages in
 * both directions.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;

public class TextStyle extends BaseModel {
    @SerializedName("fontColor") //text color
    private String fontColor;

    @SerializedName("fontColorOriginal")
    private String fontColorOriginal;

    /**
     * White unless the JSON gives another value; when it is set empty, getEffectiveOutlineColor
     * falls back to fontColor.
     */
    @SerializedName("outlineColor") //outline color
    private String outlineColor = "#FFFFFF";

    @SerializedName("outlineColorAltered")
    private String outlineColorAltered;

    @SerializedName("outlineStroke") //outline thickness
    private double outlineStroke;

    @SerializedName("shapeObjects")
    private List<Shape> shapes;

    @SerializedName("strike")
    private boolean strike; //strike through

    @SerializedName("styleId")
    private int styleId;

    @SerializedName("underline")
    private boolean underline;

    @SerializedName("zOrder")
    private int zOrder;

    /**
     * Fully opaque when the JSON omits it.
     */
    @SerializedName("outlineOpacity")
    private double outlineOpacity = 1;

    /**
     * Takes an integer percentage as text, so "250" gives 2.5; text that is not an integer throws
     * NumberFormatException.
     */
    public void setOutlineStroke(String outlineThickness) {
        outlineStroke = Integer.parseInt(outlineThickness) / 100.0;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontColorOriginal() {
        return fontColorOriginal;
    }

    public String getEffectiveOutlineColor() {
        return TextUtils.isEmpty(outlineColor) ? fontColor : outlineColor;
    }

    public String getOutlineColorAltered() {
        return outlineColorAltered;
    }

    public String getOutlineOpacityText() {
        // BigDecimal.valueOf works from the double's decimal text, so 0.29 gives "29", where
        // multiplying by 100 and truncating would give 28.
        return "" + BigDecimal.valueOf(outlineOpacity).movePointRight(2).intValue();
    }

    public String getOutlineStrokeText() {
        // The inverse of setOutlineStroke: 2.5 gives "250", and digits beyond two decimal places
        // are truncated, so 2.555 gives "255".
        return "" + BigDecimal.valueOf(outlineStroke).movePointRight(2).intValue();
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public boolean isStrike() {
        return this.strike;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontColorOriginal(String fontColorOriginal) {
        this.fontColorOriginal = fontColorOriginal;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineColorAltered(String outlineColorAltered) {
        this.outlineColorAltered = outlineColorAltered;
    }

    /**
     * Takes a whole percentage, so 80 gives 0.8.
     */
    public void setOutlineOpacity(int outlineOpacity) {
        this.outlineOpacity = outlineOpacity / 100.0;
    }
}
