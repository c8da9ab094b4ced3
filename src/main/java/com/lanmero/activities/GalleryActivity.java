/*
 * Hosts a GalleryFragment set up from the GalleryBuilder passed in the "param" extra. onCreate
 * wraps the builder in the fragment's arguments, gives the fragment the bottom button container
 * and shows it in content_frame through replaceFragment. All fragment swaps go through
 * onFragmentChanged.
 */
package com.lanmero.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.callback.ParentProvider;
import app.databinding.ActivityGalleryLayoutBinding;
import app.gallery.GalleryFragment;

import com.lanmero.R;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.GalleryBuilder;

public class GalleryActivity extends LanmeroBaseActivity {

    public enum PAGE{CAMERA, GALLERY, STOCK, FILL, UPLOAD, AIART, BACKGROUND}

    private ActivityGalleryLayoutBinding binding;

    private GalleryBuilder builder;

    @Override
    public void onFragmentChanged(ActivityFragment fragment, String tag, boolean addBackStack) {

        if (TextUtils.isEmpty(tag))
            tag = fragment.getClass().getName();

        try {
            if (addBackStack&& !getSupportFragmentManager().isStateSaved())
                getSupportFragmentManager().popBackStack(null, 1);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            ft.addToBackStack(tag).commitAllowingStateLoss();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void replaceFragment(ActivityFragment fragment) {
        // Never clears the back stack; the fragment's screen name becomes its tag.
        onFragmentChanged(fragment, fragment.getScreenName(), false);
        this.currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = (GalleryBuilder) getIntent().getSerializableExtra("param");
        binding = ActivityGalleryLayoutBinding.inflate(LayoutInflater.from(this));
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();

        args.putSerializable("param", builder);
        // Lets the fragment place its buttons in the activity's bottom scroll container.
        fragment.setContainer(new ParentProvider() {
            @Override
            public ViewGroup getParent() {
                return binding.bottomButtonContainerScroll;
            }
        });

        fragment.setArguments(args);
        replaceFragment(fragment);
        setContentView(binding.getRoot());
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away instead of popping fragments, so back never moves between
        // back-stack entries.
        finish();
    }
}
