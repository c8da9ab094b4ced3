package com.lanmero.template.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds untyped metaData entries and exposes no accessors.
 */
public class BatchResizeCategory implements Serializable {
    @k8.c_2(value = "metaData")
    private ArrayList<Object> metaData;

}
