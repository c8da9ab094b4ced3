/*
 * Serializable record of a crop selection: two corner points, the device and image sizes it was
 * made against, and the flips, quarter-turn rotation and straightening angle to apply. Each field
 * carries a Gson name, so JSON output uses those keys. The only logic is the derived device aspect
 * ratio; everything else is plain get and set.
 */
package com.lanmero.crop;

import android.graphics.PointF;
import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Crop implements Serializable {

    @SerializedName("start")
    private PointF start;

    @SerializedName("end")
    private PointF end;

    @SerializedName("devWidth")
    private double devWidth;

    @SerializedName("devHeight")
    private double devHeight;

    @SerializedName("imageWidth")
    private int imageWidth;

    @SerializedName("imageHeight")
    private int imageHeight;

    @SerializedName("rectWidth")
    private double rectWidth;

    @SerializedName("rectHeight")
    private double rectHeight;

    /**
     * Flip fields hold signs rather than booleans: 1 leaves the axis alone and -1 mirrors it,
     * which is how CropActivity fills them from its flip flags.
     */
    @SerializedName("hFlip")
    private int hFlip = 1;

    @SerializedName("vFlip")
    private int vFlip = 1;

    /**
     * rotation receives the summed quarter turns in degrees and canvasRotation the slider's
     * straightening angle; both default to 0.
     */
    @SerializedName("rotation")
    private int rotation = 0;

    @SerializedName("canvasRotation")
    private int canvasRotation = 0;

    public PointF getStart() {
        return start;
    }

    public void setStart(PointF start) {
        this.start = start;
    }

    public PointF getEnd() {
        return end;
    }

    public void setEnd(PointF end) {
        this.end = end;
    }

    /**
     * Width over height of the device area, so 1080 by 1920 gives 0.5625. With devHeight still at
     * its default 0 this is double division, giving Infinity or NaN instead of throwing.
     */
    public double getDevAspectRatio() {
        return devWidth / devHeight;
    }

    public double getDevHeight() {
        return devHeight;
    }

    /**
     * Takes a float, which is widened to the stored double.
     */
    public void setDevHeight(float height) {
        this.devHeight = height;
    }

    public double getDevWidth() {
        return devWidth;
    }

    public void setDevWidth(double devWidth) {
        this.devWidth = devWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setRectHeight(double rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setRectWidth(double rectWidth) {
        this.rectWidth = rectWidth;
    }

    public int getHFlip() {
        return hFlip;
    }

    public void setHFlip(int hFlip) {
        this.hFlip = hFlip;
    }

    public int getVFlip() {
        return vFlip;
    }

    public void setVFlip(int vFlip) {
        this.vFlip = vFlip;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCanvasRotation(int rotation) {
        this.canvasRotation = rotation;
    }

    public int getCanvasRotation() {
        return canvasRotation;
    }
}
