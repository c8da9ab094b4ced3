/*
 * Keeps the LanmeroActivity it was built with and forwards each click to that activity's h2.
 */
package com.lanmero.activities;

import android.view.View;

class NavClickListener implements View.OnClickListener {
    final LanmeroActivity parenActivity;

    NavClickListener(LanmeroActivity parent) {
        this.parenActivity = parent;
    }

    @Override
    public void onClick(View v) {

        parenActivity.h2();
    }
}
