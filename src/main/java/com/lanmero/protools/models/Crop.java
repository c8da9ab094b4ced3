package com.lanmero.protools.models;

import java.io.Serializable;

import k8.c_2;

/**
 * Crop geometry. Only the start and end points can be read back from this class.
 */
public class Crop implements Serializable {
    @c_2("start")
    private PointF start;
    @c_2("end")
    private PointF end;
    @c_2("imageWidth")
    private int imageWidth;
    @c_2("imageHeight")
    private int imageHeight;
    @c_2("devWidth")
    private double devWidth;
    @c_2("devHeight")
    private double devHeight;
    @c_2("rectWidth")
    private double rectWidth;
    @c_2("rectHeight")
    private double rectHeight;
    /**
     * Flips default to 1 rather than 0, and both rotations default to 0.
     */
    @c_2("hFlip")
    private int hFlip = 1;
    @c_2("vFlip")
    private int vFlip = 1;
    @c_2("rotation")
    private int rotation = 0;
    @c_2("canvasRotation")
    private int canvasRotation = 0;

    public PointF getEnd() {
        return this.end;
    }

    public PointF getStart() {
        return this.start;
    }


}
