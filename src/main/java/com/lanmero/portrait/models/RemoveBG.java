/*
 * An Overlay that also carries an Adjustment, serialized under adjustment; the getter returns the
 * stored instance itself, so Adjustment.copy is needed for an independent one.
 */
package com.lanmero.portrait.models;

import com.lanmero.protools.models.Adjustment;

import com.google.gson.annotations.SerializedName;

public class RemoveBG extends Overlay {

    @SerializedName("adjustment")
    private Adjustment adjustment;

    public Adjustment getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(Adjustment adjustment) {
        this.adjustment = adjustment;
    }
}
