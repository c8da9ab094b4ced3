package com.lanmero.models;

/**
 * What a layer was made from; each kind names its source for the list of used images.
 */
public abstract class Metadata {

    public abstract String getStickerTitle();
}
