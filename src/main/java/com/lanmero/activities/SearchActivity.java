/*
 * Hosts a SearchFragment2 on the shared base layout, passing -1 so that no extra layout is
 * inflated. Back while currentFragment4 is a SearchFragment2 cancels and finishes.
 */
package com.lanmero.activities;

import android.os.Bundle;

import com.lanmero.fragments.SearchFragment2;

public class SearchActivity extends SettingsBaseActivity {

    private String searchQuery = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(-1);
        SearchFragment2 searchFragment = new SearchFragment2();
        showFragment(searchFragment);
    }

    @Override
    public void onBackPressed() {
        if (currentFragment4 instanceof SearchFragment2) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
