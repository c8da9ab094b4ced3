/*
 * Stock image picker. onCreate puts an EditActionBar titled with the stock string into the toolbar
 * and shows a SearchFragment that reports picks back here. A pick stores the bitmap on the
 * application, returns the category, parent and position as RESULT_OK extras, and finishes. The
 * bar's back button and goBack both go to onBackPressed.
 */
package com.lanmero.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.actionbar.EditActionBar;
import app.callback.CategoryCallback;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.SearchFragment;
import com.lanmero.models.Categories;

public class PixabayActivity extends AppBaseActivity implements CategoryCallback, View.OnClickListener {

    private Toolbar toolbar;
    private EditActionBar actionBar;

    @Override
    public void refreshFragment() {
        super.refreshFragment();
        if (actionBar != null) {
            actionBar.updatePlusVisibility();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the search screen ends the picker with RESULT_CANCELED; deeper screens are
        // popped by the base handling.
        if (currentFragment2 instanceof SearchFragment) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_product);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        actionBar = new EditActionBar(this, this.getString(R.string.string_stock), this);
        actionBar.setNextVisibility(View.INVISIBLE);
        toolbar.addView(actionBar);

        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setSelectionCallback(this);
        showFragment(searchFragment);
    }

    @Override
    public void onCategoryBitmap(Bitmap bitmap, Categories parentSticker, Categories.Category category, int stickerPosition) {
        // The bitmap is passed through the application rather than the result intent, so the
        // caller reads it back from LanmeroApplication.
        LanmeroApplication.getInstance().setProcessedBitmap2(bitmap);
        Intent intent = new Intent();
        intent.putExtra("SELECTED_STICKER_POSITION", stickerPosition);
        intent.putExtra("SELECTED_STICKER", category);
        intent.putExtra("SELECTED_PARENT_STICKER", parentSticker);
        // RESULT_OK together with the three extras is what the caller receives; finish returns it
        // right away.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void goBack(boolean removeFragment) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
        }
    }
}
