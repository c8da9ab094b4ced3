/*
 * A Serializable pair of positions read from the start_position and end_position keys, with no
 * accessors.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrimInfo implements Serializable {

    @SerializedName("start_position")
    private int startPosition;

    @SerializedName("end_position")
    private int endPosition;
}
