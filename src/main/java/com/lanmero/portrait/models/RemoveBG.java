package com.lanmero.portrait.models;

import com.lanmero.protools.models.Adjustment;

import k8.c_2;

/**
 * Overlay that also carries an Adjustment. The getter hands back the held instance itself.
 */
public class RemoveBG extends Overlay {

    @c_2("adjustment")
    private Adjustment adjustment;

    public Adjustment getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(Adjustment adjustment) {
        this.adjustment = adjustment;
    }
}
