/*
 * Models one child canvas of a CanvasItem that Gson reads from JSON, with an aspect, a canvas type
 * code, shapes and color maps, text with line and word styles, asset names, a uid, a path style
 * shape and a background shape opacity. The isCanvasType predicates test the type code for values
 * 0 to 3, and addShape builds the shape list on first use.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalCanvas extends BaseModel {

    @SerializedName(value = "aspect")
    private double aspect;
    @SerializedName(value = "canvasType")
    private int canvasType;
    @SerializedName(value = "shapeColorDict")
    private Map<String, String> shapeColorDict;
    @SerializedName(value = "shapeObjects")
    private List<Shape> shapeObjects;

    /**
     * Must be set before getTextToRender is called, since that method trims it without a null
     * check.
     */
    @SerializedName(value = "textToRender")
    private String textToRender;
    @SerializedName(value = "itemType")
    private int itemType;
    @SerializedName(value = "lineStyle")
    private LineStyle lineStyle;
    @SerializedName(value = "wordStyle")
    private WordStyle wordStyle;
    @SerializedName(value = "textColorDict")
    private Map<String, String> textColorDict;

    @SerializedName(value = "assetArray")
    private List<String> assetArray;
    @SerializedName(value = "uid")
    private int uid;

    @SerializedName(value = "pathStyleShape")
    private Shape pathStyleShape;

    /**
     * Defaults to fully opaque. Unlike CanvasItem, which uses the key bgShapeAlpha1 and a percent
     * setter, this class reads the key bgShapeAlpha, and setBgShapeAlpha takes the fraction
     * directly.
     */
    @SerializedName(value = "bgShapeAlpha")
    private double bgShapeAlpha = 1;

    public List<String> getAssetArray() {
        return assetArray;
    }

    @Override
    public float getAspect() {
        return (float) aspect;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public Shape getPathStyleShape() {
        return pathStyleShape;
    }

    public Map<String, String> getShapeColorDict() {
        return shapeColorDict;
    }

    public List<Shape> getShapeObjects() {
        return shapeObjects;
    }

    public Map<String, String> getTextColorDict() {
        return textColorDict;
    }

    /**
     * Strips leading and trailing whitespace on every read, so the stored text keeps its spacing
     * but callers never see it.
     */
    public String getTextToRender() {
        return textToRender.trim();
    }

    public WordStyle getWordStyle() {
        return wordStyle;
    }

    public boolean isCanvasType1() {
        return canvasType == 1;
    }

    public boolean isCanvasType2() {
        return canvasType == 2;
    }

    public boolean isCanvasType0() {
        return canvasType == 0;
    }

    public boolean isCanvasType3() {
        return canvasType == 3;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public void setCanvasType(int canvasType) {
        this.canvasType = canvasType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setShapeColorDict(Map<String, String> shapeColorDict) {
        this.shapeColorDict = shapeColorDict;
    }

    public void setTextColorDict(Map<String, String> textColorDict) {
        this.textColorDict = textColorDict;
    }

    public void setTextToRender(String textToRender) {
        this.textToRender = textToRender;
    }

    /**
     * Creates the list when it is null, for example after reading JSON without shapeObjects, then
     * appends; a shape that is already present is added again.
     */
    public void addShape(Shape shape) {
        if (shapeObjects == null) {
            shapeObjects = new ArrayList<Shape>();
        }
        shapeObjects.add(shape);
    }

    public void setBgShapeAlpha(double bgShapeAlpha) {
        this.bgShapeAlpha = bgShapeAlpha;
    }
}
