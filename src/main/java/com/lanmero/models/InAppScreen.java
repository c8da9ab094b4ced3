/*
 * Shows in-app notification content as a paged carousel in a pop-up activity, either full-page
 * (mode 1) or as a smaller inset card (mode 2), chosen through setMode. onCreateView takes the
 * notification data from the host InappPopUpActivity, inflates and caches the layout, binds texts
 * and listeners, and posts setupViewPager so that sizing runs after layout. Each page selection
 * rebinds the texts and the button tag and starts or stops that page's background video. A cancel
 * click logs an event and triggers back navigation; a start-button click logs an event and returns
 * a result built from the tagged page.
 */
package com.lanmero.models;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;
import app.core.MediaFileLoader;
import app.onboarding.InAppCarouselAdapter;

import com.bumptech.glide.Glide;
import com.lanmero.R;
import com.lanmero.activities.InappPopUpActivity;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.Utils;
import com.lanmero.view.CirclePageIndicator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class InAppScreen extends ActivityFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // 1: full-page carousel, 2: small pop-up
    private int mode = 1;
    /**
     * Read from the host in onCreateView (secondary notification in mode 2, primary in mode 1),
     * then used by setupViewPager and onClick, which both take the first notification.
     */
    private InAppNotificationData notificationData = null;

    private CirclePageIndicator pageIndicator = null;
    private InAppCarouselAdapter adapter = null;
    private ViewPager viewPager = null;
    private TextView onboardTextView, subTextView;
    private ProgressBar progressBar;
    /**
     * Points at the video view of the page playing now; it is repointed for each video page and
     * stopped before another starts or when a non-video page is selected.
     */
    private ScalableVideoView videoView;

    private ImageView bgImageView;

    private ImageView cancelButton;
    private TextView headerView;
    private TextView getStartedButton;
    /**
     * Holds the measured pager height at first, then setupViewPager overwrites it with the fitted
     * 3:4 page height.
     */
    private int pageHeight;

    /**
     * Taken from the adapter in setupViewPager, so it stays null until that posted call has run.
     */
    private ArrayList<InAppCarouselAdapter.CarouselItem> pages;

    /**
     * Returns the screen height left over after a box 1.5 times as tall as it is wide, spanning
     * the screen width less 16dp on each side, floored at 0. Example: on a 1080×2340 px screen
     * where 16dp is 48 px, 2340 − 1.5 × 984 = 864.
     */
    private int computeSideMargin() {
        int margin = Utils.getScreenHeight(getHostActivity()) - (int) (1.5 * (Utils.getScreenWidth(getHostActivity()) - (Utils.dpToPxValue(16) * 2)));
        return margin > 0 ? margin : 0;
    }

    /**
     * Runs from a post on the root view, so the pager already has a measured height. Fits a 3:4
     * width-to-height page into the screen width less two (mode 1) or four (mode 2) dimen_24
     * units, shrinks the page to the measured height when it is taller, then attaches the adapter
     * and the indicator.
     */
    private void setupViewPager() {
        int defaultBottomViewHeight = rootView.findViewById(R.id.cl_bottom_layout).getLayoutParams().height;
        pageHeight = rootView.findViewById(R.id.viewPager).getHeight();
        adapter = new InAppCarouselAdapter(getHostActivity(), pageHeight);
        // The adapter pads its pages only in the small pop-up mode.
        adapter.setHasPadding(mode == 2);
        viewPager = rootView.findViewById(R.id.viewPager);
        int width = (Utils.getScreenWidth(getActivity()) - ((mode == 2 ? 4 : 2) * getResources().getDimensionPixelSize(R.dimen.dimen_24))); //Applicable for all side margins combined
        int height = (int) (width * (4f / 3f));

        //Scaling the image with available height if there is no enough space and making the width adjustable
        if (height > pageHeight) {
            height = pageHeight;
            width = (int) (pageHeight / (4f / 3f));
        }
        pageHeight = height;
        // Each side gets half the width left after the page plus one (mode 1) or two (mode 2)
        // dimen_24 units; with the numbers above, (1080 − (750 + 72)) / 2 = 129 px.
        int sideMargin = (Utils.getScreenWidth(getActivity()) - (width + ((mode == 2 ? 2 : 1) * getResources().getDimensionPixelSize(R.dimen.dimen_24)))) / 2;

        // Only the full-page mode applies this side padding to the pager.
        if (mode == 1) {
            rootView.findViewById(R.id.viewPager).setPadding(sideMargin, 0, sideMargin, 0);
        }
        rootView.findViewById(R.id.viewPager).getLayoutParams().height = height;

        pageIndicator = rootView.findViewById(R.id.pagerIndicator);
        pages = adapter.getItems();

        viewPager.setAdapter(adapter);
        pageIndicator.setupWithViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        // The indicator keeps its space but is invisible when the notification count is 1 or less.
        pageIndicator.setVisibility(notificationData.getNotificationCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        // Calls onPageSelected directly for the first page, so its texts, tag and media are bound
        // without waiting for a page change.
        if (adapter != null && adapter.getCount() > 0)
            onPageSelected(0);
    }

    /**
     * Stops any earlier video, shows a still image loaded by Glide from item.getTitle() while the
     * video loads, then has MediaFileLoader open the file named by item.getImageUrl() and plays it
     * looping at half speed. The spinner is hidden only after preparation succeeds; a failed load
     * only writes a log entry.
     */
    private void playBackgroundVideo(View itemView, InAppCarouselAdapter.CarouselItem item) {
        if (itemView == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The previous page's player is stopped before the field is repointed; any exception is
        // logged and ignored.
        if (videoView != null)
            try {
                videoView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        try {
            videoView = itemView.findViewById(R.id.bgVideoView);
            AppCompatImageView imageView = itemView.findViewById(R.id.imgMain);
            imageView.setVisibility(View.VISIBLE);
            Glide
                    .with(getHostActivity())
                    .load(item.getTitle())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

            String fileName = item.getImageUrl();

            // The loader runs with the file name and answers through the callback. The stream is
            // closed once its file descriptor has been handed to the video view.
            new MediaFileLoader(hostActivity, new MediaFileLoader.MediaLoadCallback() {
                @Override
                public void onLoaded(FileInputStream resource) {

                    if (resource != null) {
                        try {
                            videoView.setDataSource(resource.getFD());
                            resource.close();
                            // Looping, start and speed are applied only after asynchronous
                            // preparation has completed.
                            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    try {
                                        videoView.setLooping(true);
                                        videoView.start();
                                        videoView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        // Halves the playback speed through the prepared
                                        // MediaPlayer's parameters.
                                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.5f));
                                        // The still image is hidden 500 ms after playback starts,
                                        // so the video is already showing when it goes.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        }, 500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (IOException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(getClass().getSimpleName() + ".MediaPlayer", "fileDescriptor is not valid");
                    }

                }

                @Override
                public void onError() {
                    Log.e(getClass().getSimpleName() + ".MediaPlayer", "Can't play audio file");
                }
            }).execute(fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clears a spinner left by an earlier video page before deciding what this page needs.
        progressBar.setVisibility(View.GONE);
        if ("video".equals(pages.get(position).mediaType)) {
            playBackgroundVideo(adapter.getItemView(position), adapter.getItem(position));
        } else {
            if (videoView != null)
                try {
                    videoView.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // The tag carries the selected item, so onClick builds its result from the page on screen.
        getStartedButton.setTag(pages.get(position));
        if (null != pages) {
            // The subtitle goes to the main text, the CTA label to the sub text, and the link URL
            // becomes the button text.
            onboardTextView.setText(pages.get(position).getSubtitle());
            subTextView.setText(pages.get(position).getCtaLabel());
            getStartedButton.setText(pages.get(position).getLinkUrl());
        }
        // Kept for the analytics label built in onClick.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        // Both buttons report against the first notification's id, whatever page is shown.
        InAppNotificationData.InAppNotification inAppNotification = notificationData.getBody().getNotifications().get(0);
        String notiId = inAppNotification.getNotificationId();
        switch (view.getId()) {
            case R.id.btnCancel:
                // Logs a label of the form "<id>-<cancelled string>" and then leaves through back
                // navigation.
                AnalyticsTracker.getInstance().logTypedEvent(getHostActivity().getResources().getString(R.string.ga_action_in_app), notiId + "-" + getHostActivity().getResources().getString(R.string.ga_id_cancelled), getHostActivity().getResources().getString(R.string.ga_in_app));
                getHostActivity().onBackPressed();
                break;
            case R.id.tv_get_started:
                // The label ends with the current page index; for example, a tap on page 2 gives
                // "<id>-<tapped string>-2".
                AnalyticsTracker.getInstance().logTypedEvent(getHostActivity().getResources().getString(R.string.ga_action_in_app), notiId + "-" + getHostActivity().getResources().getString(R.string.ga_id_tapped_pageno) + "-" + currentPage, getHostActivity().getResources().getString(R.string.ga_in_app));
                // Nothing beyond the log happens unless a page item has been set as the tag.
                if (getStartedButton.getTag() instanceof InAppCarouselAdapter.CarouselItem) {
                    InAppCarouselAdapter.CarouselItem carouselItem = (InAppCarouselAdapter.CarouselItem) getStartedButton.getTag();
                    Intent intent = new Intent();
                    // An empty or null thumbnailUrl returns the extra "cancel" and sets the data
                    // URI only when the string is non-null. Otherwise the extra is the item's
                    // videoId and the data URI is parsed from thumbnailUrl.
                    if (TextUtils.isEmpty(carouselItem.thumbnailUrl)) {
                        intent.putExtra("param2", "cancel");
                        if (carouselItem.thumbnailUrl != null)
                            intent.setData(Uri.parse(carouselItem.thumbnailUrl));
                    } else {
                        intent.putExtra("param2", carouselItem.videoId);
                        intent.setData(Uri.parse(carouselItem.thumbnailUrl));
                    }
                    // Hands RESULT_OK and this Intent back to whatever started the host activity,
                    // then closes the host.
                    getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getHostActivity().finish();
                }
        }
    }

    /**
     * Stays -1 until a page is selected.
     */
    private int currentPage = -1;

    /**
     * Makes the host window transparent on every call. The view is built once and cached in
     * rootView; later calls only detach it from its old parent, so it can be added again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = getHostActivity().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        if (rootView == null) {
            if (mode == 2) {
                notificationData = ((InappPopUpActivity) getHostActivity()).getSecondaryNotification();
                rootView = inflater.inflate(R.layout.inapp_onboard_small, null, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.parent_container).getLayoutParams();
                // The margins are the screen width and height divided by 18, or by 12 (larger
                // margins) when computeSideMargin leaves at least dimen_196dp. Example: a 2340 px
                // height gives a 130 px vertical margin at 18 or 195 px at 12.
                int marginDenominator = 18;
                int minimumHeightPx = getHostActivity().getResources().getDimensionPixelSize(R.dimen.dimen_196dp);
                if (computeSideMargin() >= minimumHeightPx) {
                    marginDenominator = 12;
                }
                int verticalMargin = Utils.getScreenHeight(getHostActivity()) / marginDenominator;
                int horizontalMargin = Utils.getScreenWidth(getHostActivity()) / marginDenominator;
                params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            } else if (mode == 1) {
                notificationData = ((InappPopUpActivity) getHostActivity()).getPrimaryNotification();
                // The full-page layout is inflated only when there is primary data with
                // notifications; otherwise rootView stays null and null is returned.
                if (notificationData != null && notificationData.hasNotifications()) {
                    rootView = inflater.inflate(R.layout.inapp_page, null, false);
                }
            }
            if (rootView != null) {
                rootView.findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
                progressBar = rootView.findViewById(R.id.progressBar);
                // Sizing is posted so it runs after the inflated view has been laid out and the
                // pager has a height.
                rootView.post(() -> setupViewPager());
                onboardTextView = rootView.findViewById(R.id.onboard_text);
                subTextView = rootView.findViewById(R.id.onboard_subText);
                bgImageView = rootView.findViewById(R.id.bgImage);
                getStartedButton = rootView.findViewById(R.id.tv_get_started);
                cancelButton = rootView.findViewById(R.id.btnCancel);
                headerView = rootView.findViewById(R.id.headerText);

                getStartedButton.setVisibility(View.VISIBLE);
                getStartedButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                if (null != pages) {
                    onboardTextView.setText(pages.get(0).getSubtitle());
                    getStartedButton.setTag(pages.get(0));
                }
                if (notificationData != null) {
                    // Mode 1 loads the first notification's backgroundImage behind the pager; mode
                    // 2 clears the background image.
                    if (mode == 1) {
                        Glide.with(getHostActivity()).load(notificationData.getBody().getNotifications().get(0).backgroundImage).transition(DrawableTransitionOptions.withCrossFade()).into(bgImageView);
                    } else if (mode == 2) {
                        bgImageView.setImageBitmap(null);
                    }
                    // The first item of the first notification fills the title, text, header and
                    // button label. onPageSelected later replaces all of these except the header.
                    if (notificationData != null && notificationData.hasNotifications()
                            && notificationData.getBody().getNotifications().get(0).items != null && notificationData.getBody().getNotifications().get(0).items.size() > 0) {

                        onboardTextView.setText(notificationData.getBody().getNotifications().get(0).items.get(0).title);
                        subTextView.setText(notificationData.getBody().getNotifications().get(0).items.get(0).text);
                        headerView.setText(notificationData.getBody().getNotifications().get(0).getHeaderText());
                        getStartedButton.setText(notificationData.getBody().getNotifications().get(0).items.get(0).deeplinkMessage);
                        onboardTextView.setText(notificationData.getBody().getNotifications().get(0).getItems().get(0).title);
                    }
                }

            }
        } else {
            // A view can have only one parent, so a cached view must be removed from its old one
            // before the framework attaches it again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "InAppScreen";
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Chooses the layout and data source only if called before onCreateView first builds the view;
     * setupViewPager reads it again when it runs.
     */
    public void setMode(int mode) {
        this.mode = mode;

    }
}
