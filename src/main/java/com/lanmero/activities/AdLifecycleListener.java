/*
 * Forwards interstitial ad events to AdManager: a shown ad is marked, and when it finishes the
 * parent handler runs first, then the activity's ad holder is released.
 */
package com.lanmero.activities;

import app.adevents.AdEventListener;
import app.ads2.AdManager;

class AdLifecycleListener extends AdEventListener {
    final LanmeroActivity activity;

    AdLifecycleListener(LanmeroActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onAdShown() {

        AdManager.getInstance().markShown();
    }

    @Override
    public void onAdFinished() {

        super.onAdFinished();
        AdManager.getInstance().releaseAd(activity.adHolder);
    }
}
