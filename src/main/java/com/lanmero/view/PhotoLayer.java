/*
 * A LayerFilter.Layer that also carries the layer's bitmap and metadata, as public fields with
 * getters.
 */
package com.lanmero.view;

import android.graphics.Bitmap;

import com.lanmero.models.Metadata;

import image.effects.LayerFilter;

public class PhotoLayer extends LayerFilter.Layer {

    public Bitmap bitmap;
    public Metadata metadata;

    public Metadata getMetadata() {
        return metadata;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
