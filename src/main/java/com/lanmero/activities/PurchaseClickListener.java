/*
 * Click handler tied to one purchase type: each tap asks the LanmeroActivity it was built with to
 * open the purchase page for that type.
 */
package com.lanmero.activities;

import android.view.View;

import com.lanmero.constants.Constants;

class PurchaseClickListener implements View.OnClickListener {
    final LanmeroActivity activity;
    final Constants.PurchaseIntentType type;

    PurchaseClickListener(LanmeroActivity parent, Constants.PurchaseIntentType type) {
        this.activity = parent;
        this.type = type;
    }

    @Override
    public void onClick(View v) {

        activity.openPurchaseByType(type);
    }
}
