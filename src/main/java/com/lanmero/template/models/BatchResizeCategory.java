/*
 * Holds only the list read from the JSON key metaData, with its entries typed as plain Object.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BatchResizeCategory implements Serializable {
    @SerializedName(value = "metaData")
    private ArrayList<Object> metaData;

}
