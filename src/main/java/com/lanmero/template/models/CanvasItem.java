/*
 * Models a canvas layer that Gson reads from JSON, with an aspect, a canvas width, opacity, an
 * item type code, shapes with a color map, asset names and a list of GlobalCanvas children.
 * Overall opacity is stored and set as a fraction, while the background shape opacity is stored as
 * a fraction but set and read as a whole percent. addGlobalCanvas creates the child list on first
 * use, so a canvas read without that key can still take children.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CanvasItem extends BaseModel {
    @SerializedName(value = "aspect")
    private double aspect;
    @SerializedName(value = "canvasWidth")
    private double canvasWidth;

    @SerializedName(value = "alpha")
    private double alpha = 1;
    @SerializedName(value = "itemType")
    private int itemType;
    @SerializedName(value = "shapeColorDict")
    private Map<String, String> shapeColorDict;
    @SerializedName(value = "shapeObjects")
    private List<Shape> shapeObjects;

    /**
     * Read from and written to the JSON key bgShapeAlpha1, not bgShapeAlpha.
     */
    @SerializedName(value = "bgShapeAlpha1")
    private double bgShapeAlpha = 1;

    @SerializedName(value = "canvasGlobalObjectArray")
    private List<GlobalCanvas> globalCanvases;

    @SerializedName(value = "assetArray")
    private List<String> assetArray;
    public List<String> getAssetArray() {
        return assetArray;
    }

    /**
     * Replaces the BaseModel default of 1 with the stored aspect, narrowed to float.
     */
    @Override
    public float getAspect() {
        return (float) aspect;
    }

    public double getAlpha() {
        return alpha;
    }

    public List<GlobalCanvas> getGlobalCanvases() {
        return globalCanvases;
    }

    public double getCanvasWidth() {
        return canvasWidth;
    }

    public int getItemType() {
        return itemType;
    }

    public Map<String, String> getShapeColorDict() {
        return shapeColorDict;
    }

    public List<Shape> getShapeObjects() {
        return shapeObjects;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    /**
     * Divides by 100.0 so that integer percents keep their fraction: 40 stores 0.4, where integer
     * division would give 0.
     */
    public void setBgShapeAlpha(int alphaPercent) {
        bgShapeAlpha = alphaPercent / 100.0;
    }

    /**
     * Unlike setBgShapeAlpha, this takes the fraction itself; DesignItem.setCanvasAlpha converts
     * from a percent before calling it.
     */
    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setAssetArray(List<String> assetArray) {
        this.assetArray = assetArray;
    }

    public void setCanvasWidth(double canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setShapeColorDict(Map<String, String> shapeColorDict) {
        this.shapeColorDict = shapeColorDict;
    }


    public void addGlobalCanvas(GlobalCanvas globalCanvas) {
        if (globalCanvases == null) {
            globalCanvases = new ArrayList<GlobalCanvas>();
        }
        globalCanvases.add(globalCanvas);
    }

    /**
     * Converts back to a percent, rounding to the nearest integer: 0.4 gives 40.
     */
    public int getBgShapeAlpha() {
        return (int) Math.round(bgShapeAlpha * 100);
    }

    public boolean isItemType1() {
        return this.itemType == 1;
    }

    public boolean isItemType2() {
        return this.itemType == 2;
    }

    public boolean isItemType3() {
        return this.itemType == 3;
    }

    public boolean isItemType0() {
        return this.itemType == 0;
    }
}
