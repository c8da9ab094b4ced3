package com.lanmero.template.models;

import android.text.TextUtils;

import java.util.List;

public class TextStyle extends BaseModel {
    @k8.c_2("fontColor") //text color
    private String fontColor;

    @k8.c_2("fontColorOriginal")
    private String fontColorOriginal;

    /**
     * The outline defaults to white until it is set or cleared.
     */
    @k8.c_2("outlineColor") //outline color
    private String outlineColor = "#FFFFFF";

    @k8.c_2("outlineColorAltered")
    private String outlineColorAltered;

    @k8.c_2("outlineStroke") //outline thickness
    private double outlineStroke;

    @k8.c_2("shapeObjects")
    private List<Shape> shapes;

    @k8.c_2("strike")
    private boolean strike; //strike through

    @k8.c_2("styleId")
    private int styleId;

    @k8.c_2("underline")
    private boolean underline;

    @k8.c_2("zOrder")
    private int zOrder;

    @k8.c_2("outlineOpacity")
    private double outlineOpacity = 1;

    /**
     * Takes hundredths as text: "250" stores 2.5. Non-numeric text throws NumberFormatException.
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

    /**
     * Falls back to the font color when the outline color is empty.
     */
    public String getEffectiveOutlineColor() {
        return TextUtils.isEmpty(outlineColor) ? fontColor : outlineColor;
    }

    public String getOutlineColorAltered() {
        return outlineColorAltered;
    }

    /**
     * Turns the stored fraction back into a percent, truncated: 0.756 gives "75".
     */
    public String getOutlineOpacityText() {
        return "" + (int) (outlineOpacity * 100);
    }

    /**
     * Same scaling as setOutlineStroke in reverse: 2.5 gives "250".
     */
    public String getOutlineStrokeText() {
        return "" + (int) (outlineStroke * 100);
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
     * Takes a percent and stores a fraction: 80 becomes 0.8.
     */
    public void setOutlineOpacity(int outlineOpacity) {
        this.outlineOpacity = outlineOpacity / 100.0;
    }
}
