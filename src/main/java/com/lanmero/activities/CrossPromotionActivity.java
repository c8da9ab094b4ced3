/*
 * Shows a translucent screen with a transparent window that plays a raw video resource inside a
 * sized card, muted, looping and at half speed. onCreate sets the theme before super.onCreate,
 * inflates the binding and reads the resource id from the "video_url_key" extra, using -1 when it
 * is absent. It then calls initView, which finds the views, waits until the image view has been
 * laid out to size them, and passes the id to setupBackgroundVideo. binding and videoResId must be
 * set before initView runs, because it reads both. onResume stores this class name as the
 * application's previous tag.
 */
package com.lanmero.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.io.IOException;

import app.databinding.CrossPromotionItemBinding;

public class CrossPromotionActivity extends AppBaseActivity implements View.OnClickListener {
    private CardView bgVideoViewContainer;
    private ScalableVideoView bgVideoView;
    private Context activity;
    private ScalableVideoView previewVideoView = null;
    private View rootView;
    private int videoResId;
    private FrameLayout cardContainer;
    private CrossPromotionItemBinding binding;

    static {
        // Runs once, when the class loads, so AppCompat can load vector drawables from resources
        // before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Finds the video views again in the given view, loads videoId as raw data and prepares
     * playback without blocking; playback starts in the prepared callback. Each failure is printed
     * and swallowed, so a bad resource leaves the video unstarted instead of crashing the screen.
     */
    private void setupBackgroundVideo(View view, int videoId, int videoResId) {
        try {
            // An earlier player is released first so a second call does not leave two players
            // running. Its own catch lets setup continue if the release fails.
            if (bgVideoView != null) {
                try {
                    bgVideoView.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bgVideoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
            bgVideoViewContainer = (CardView) view.findViewById(R.id.bgVideoViewContainer);

            cardContainer = (FrameLayout) view.findViewById(R.id.cardContainer);
            bgVideoView.setRawData(videoId);


            // Plays the background video muted, looping and at half speed once prepared
            bgVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // If any step throws, the steps after it are skipped, so the video may
                        // never start or become visible.
                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.5f));
                        bgVideoView.setLooping(true);
                        mp.setVolume(0, 0);
                        bgVideoView.start();
                        bgVideoView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFragment(ActivityFragment fragment) {

    }

    public CrossPromotionActivity() {
    }

    public View initView(Context mContext, View view) {

        // The context is cast to LanmeroBaseActivity, so any other context type throws here. The
        // view passed in is returned unchanged.
        activity = (LanmeroBaseActivity) mContext;
        layoutInflater = LayoutInflater.from(mContext);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        bgVideoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
        bgVideoViewContainer = (CardView) view.findViewById(R.id.bgVideoViewContainer);

        cardContainer = (FrameLayout) view.findViewById(R.id.cardContainer);


        // Sizing is posted so it runs after the image view has been attached. Example: on a
        // 1080x2340 px screen, the height is 2340 × 0.48 = 1123.2, truncated to 1123 px, and the
        // width is 1080 minus 80dp converted to pixels.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                float videoHeight = (float) (getScreenHeight() * .48);
                float width = getScreenWidth() - Utils.dpToPx(80);

                // These casts assume cardContainer sits in a LinearLayout and that the video view
                // and its container sit in FrameLayouts. A different parent would throw
                // ClassCastException.
                LinearLayout.LayoutParams rlParam = (LinearLayout.LayoutParams) cardContainer.getLayoutParams();
                rlParam.height = (int) videoHeight;
                rlParam.width = (int) width;
                cardContainer.setLayoutParams(rlParam);

                FrameLayout.LayoutParams rlParam2 = (FrameLayout.LayoutParams) bgVideoView.getLayoutParams();
                rlParam2.height = (int) videoHeight;
                rlParam2.width = (int) width;
                bgVideoView.setLayoutParams(rlParam2);
                // The image view gets the same params object as the video, so both take the same
                // size.
                imageView.setLayoutParams(rlParam2);

                FrameLayout.LayoutParams rlParam1 = (FrameLayout.LayoutParams) bgVideoViewContainer.getLayoutParams();
                rlParam1.height = (int) videoHeight;
                // The container's width also uses videoHeight, which makes it a square whose side
                // is the video height.
                rlParam1.width = (int) videoHeight;
                bgVideoViewContainer.setLayoutParams(rlParam1);

                bgVideoViewContainer.setCardBackgroundColor(Color.TRANSPARENT);
            }
        });


        try {
            // -1 is the default for a missing extra, so no video is set up in that case.
            if (videoResId != -1) {
                bgVideoView.setRawData(videoResId);

                setupBackgroundVideo(view, this.videoResId, -1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_LIGHT,binding.subtitleText);
        binding.watchTutorialText.setOnClickListener(this);
        binding.closeImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        // Only a view with id closeImg closes the screen, through onBackPressed. Other clicks are
        // ignored.
        if (v.getId() == R.id.closeImg) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, or the translucent window style would not
        // take effect.
        setTheme(R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);


        binding = CrossPromotionItemBinding.inflate(LayoutInflater.from(this));
        rootView = binding.getRoot();

        Intent extras = getIntent();
        videoResId=extras.getIntExtra("video_url_key",-1);

        // A transparent window background lets the screen underneath show around the card.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.initView(this, rootView);
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        if (previewVideoView != null) {
            previewVideoView.resume();
        }
        // Runs before super.onResume on every resume, including the first one.
        LanmeroApplication.getInstance().setPreviousTag(getLocalClassName());

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * These come from system resources, so they give the full display size in pixels, not the size
     * of this window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
