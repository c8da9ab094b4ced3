/*
 * Shows the settings screen on the shared base layout, or a web page built from the intent's two
 * extra parameters for a web deeplink. A deeplink type above -1 makes the first back press finish
 * the activity. Activity results go to PurchaseManager first.
 */
package com.lanmero.activities;

import android.content.Intent;
import android.os.Bundle;

import app.web.WebFragment;

import com.lanmero.R;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.SettingsFragment;
import com.lanmero.payment.PurchaseManager;

public class SettingsActivity extends SettingsBaseActivity {
    private int deeplinkType = -1;
    private String deeplinkParam1 = null;
    private String deeplinkParam2 = null;

    private void readDeeplinkExtras() {
        if (getIntent() != null) {
            deeplinkType = getIntent().getIntExtra("bundle_key_deeplink", -1);
            deeplinkParam1 = getIntent().getStringExtra("bundle_key_deeplink_extraparam1");
            deeplinkParam2 = getIntent().getStringExtra("bundle_key_deeplink_extraparam2");
        }
        // -1 is the default when the extra is absent. Any other value, even the settings page,
        // marks a deeplink launch, so back closes the activity instead of popping.
        if (deeplinkType > -1) {
            finishOnBack = true;
        }
        BaseFragment fragment;
        // default shares the settings case, so unknown types still get the settings screen.
        switch (deeplinkType) {
            case R.id.SettingsPage:
            default:
                fragment = new SettingsFragment();
                break;
            case R.id.WebPage:
                WebFragment webFragment = new WebFragment();
                // The first param is the url and the second is the title; either is null if its
                // extra was not given.
                webFragment.setUrl(deeplinkParam1);
                webFragment.setTitle(deeplinkParam2);
                fragment = webFragment;
                break;
        }
        showFragment(fragment);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = PurchaseManager.getInstance().onActivityResultHandled(requestCode, resultCode, data);
        if (!handled) {
            super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(-1);
        readDeeplinkExtras();
    }

    @Override
    public void refreshFragment() {
        super.refreshFragment();
    }
}
