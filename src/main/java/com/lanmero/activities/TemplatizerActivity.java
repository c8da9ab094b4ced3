/*
 * Opens the template store for the TemplatizerBuilder passed as the serializable "param" extra,
 * paints the status and navigation bars black, and closes when the application's progress
 * observable changes. Fragments report in through setCurrentFragment. Back from the store screen
 * clears the application's processed bitmap and second uri and finishes, while other screens
 * handle back themselves. The observable callback is removed in onDestroy.
 */
package com.lanmero.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.Observable;

import app.history.TemplatizerHelper;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.TemplatizerStoreFragment;
import com.lanmero.template.TemplatizerBuilder;

public class TemplatizerActivity extends AppBaseActivity implements View.OnClickListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Observable.OnPropertyChangedCallback progressCallback;

    @Override
    public void refreshFragment() {
        super.refreshFragment();
        if (currentFragment2 != null) {
            currentFragment2.refreshData();
        }
    }


    @Override
    public void onBackPressed() {
        ActivityFragment baseFragment = currentFragment2;
        if (baseFragment instanceof TemplatizerStoreFragment) {
            // Clearing the bitmap and second uri before finishing leaves no image from this
            // session on the application.
            LanmeroApplication.getInstance().setProcessedBitmap(null);
            LanmeroApplication.getInstance().setSecondUri(null);
            finish();
            return;
        }
        // Other screens decide for themselves. currentFragment2 must already have been set through
        // setCurrentFragment by the time back reaches here.
        baseFragment.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_product);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        TemplatizerBuilder builder = (TemplatizerBuilder) getIntent().getSerializableExtra("param");

        TemplatizerHelper.openTemplatizerStore(this, builder);

        Window window = this.getWindow();
        // The flag that draws system bar backgrounds must be added and the translucent status
        // cleared for the colors set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.black));
        window.setNavigationBarColor(this.getResources().getColor(R.color.black));

        // Any property change on the observable, whatever its id, finishes this activity.
        progressCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                finish();
            }

        };
        // The application outlives this activity, so the callback has to be removed in onDestroy
        // or it keeps a reference to the finished activity.
        LanmeroApplication.getInstance().getProgressObservable().addOnPropertyChangedCallback(progressCallback);
    }

    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        // Stored in currentFragment2, which onBackPressed and refreshFragment read.
        this.currentFragment2 = currentFragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            onBackPressed();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate did not get as far as the registration.
        if (progressCallback != null) {
            LanmeroApplication.getInstance().getProgressObservable().removeOnPropertyChangedCallback(progressCallback);
        }
        super.onDestroy();
    }
}
