/*
 * Holds a serializable crop description: start and end points, image, device and rectangle
 * dimensions, horizontal and vertical flip factors, and two rotation values. Only start and end
 * have getters. The flip factors start at 1, the rotations at 0, and the remaining fields at Java
 * defaults.
 */
package com.lanmero.protools.models;

import android.graphics.PointF;
import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Crop implements Serializable {
    @SerializedName("start")
    private PointF start;
    @SerializedName("end")
    private PointF end;
    @SerializedName("imageWidth")
    private int imageWidth;
    @SerializedName("imageHeight")
    private int imageHeight;
    @SerializedName("devWidth")
    private double devWidth;
    @SerializedName("devHeight")
    private double devHeight;
    @SerializedName("rectWidth")
    private double rectWidth;
    @SerializedName("rectHeight")
    private double rectHeight;
    @SerializedName("hFlip")
    private int hFlip = 1;
    @SerializedName("vFlip")
    private int vFlip = 1;
    @SerializedName("rotation")
    private int rotation = 0;
    @SerializedName("canvasRotation")
    private int canvasRotation = 0;

    public PointF getEnd() {
        return this.end;
    }

    public PointF getStart() {
        return this.start;
    }


}
