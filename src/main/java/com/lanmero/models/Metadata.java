package com.lanmero.models;

/**
 * What a layer was made from; each kind names its source for the list of used images.
 */
public abstract class Metadata {

    /**
     * Id of the layer made from this source; -1 until a layer is made.
     */
    public int layerId = -1;

    public abstract String getImageUrl();
}
