/*
 * Shows a horizontally paged carousel of tutorials over a blurred copy of a bitmap held by the
 * application, playing each page's bundled video muted, looped and at half speed. onCreate builds
 * the TutorialPagerAdapter either from the single TutorialInfo passed in the intent or from the
 * manager's full list. A delayed first call and the page-change callback then pass each page's
 * inflated view to setupVideo, which keeps one ScalableVideoView at a time in the shared videoView
 * field. Tapping a page's watch link opens its video in the YouTube activity or in a custom tab,
 * but only while a network is connected.
 */
package com.lanmero.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.TutorialInfo;
import com.lanmero.scalablevideo.ScalableType;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.youtube.YoutubeActivity;

import app.core.BitmapBlur;
import app.web.CustomTabsHelper;
import app.web.WebViewFallback;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPlayerActivity extends LanmeroBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    static {
        // Set once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewPager viewPager = null;
    private TutorialPagerAdapter pagerAdapter = null;
    /**
     * The video view of the selected page; setupVideo releases it and replaces it on every call,
     * and it stays null until the first setup.
     */
    private ScalableVideoView videoView;
    private TextView titleView;

    /**
     * Taken from the application in onCreate; when it is null, loadBlurredBackground falls back to
     * the plain background colour.
     */
    private Bitmap backgroundBitmap;
    private ImageView blurView;

    private TutorialInfo tutorialInfo;

    /**
     * The blur runs on a worker thread so the main thread is not blocked, and the result is posted
     * back to the main looper because views may only be touched there. A null source bitmap and a
     * null blur result both end with the content_background colour instead.
     */
    private void loadBlurredBackground() {
        if (backgroundBitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurred = BitmapBlur.blur(backgroundBitmap);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(blurred!=null)
                            {
                                if (blurView!=null) blurView.setImageBitmap(blurred);
                            }
                            else
                            {
                                if (blurView!=null)  blurView.setImageDrawable(new ColorDrawable(ContextCompat
                                .getColor(VideoPlayerActivity.this, R.color.content_background)));
                            }
                        }
                    });
                }
            }).
                start();
        } else {
            if (blurView!=null) blurView.setImageDrawable(new ColorDrawable(ContextCompat
            .getColor(VideoPlayerActivity.this, R.color.content_background)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_view);
        // The extra may be absent; null selects the adapter constructor that loads every tutorial
        // from TutorialsManager.
        tutorialInfo = (TutorialInfo) getIntent().getSerializableExtra("tutorial_info");

        viewPager =  findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        if (tutorialInfo != null) {
            pagerAdapter = new TutorialPagerAdapter(this, tutorialInfo, this);
        } else {
            pagerAdapter = new TutorialPagerAdapter(this, this);
        }
        viewPager.setAdapter(pagerAdapter);


        blurView =  findViewById(R.id.blurView);
        backgroundBitmap= LanmeroApplication.getInstance().getCurrentBitmap();
        loadBlurredBackground();


        // With clipping off and side padding of twice the margin, neighbouring pages show at both
        // edges; for example, 25dp gives 50dp of padding on each side and a 25dp gap between
        // pages.
        viewPager.setClipToPadding(false);
        int pageMargin = Utils.dpToPxValue(25);
        viewPager.setPadding(pageMargin * 2, 0, pageMargin * 2, 0);
        viewPager.setPageMargin(pageMargin);


        titleView =  findViewById(R.id.title);
        titleView.setVisibility(View.INVISIBLE);
        FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);



         findViewById(R.id.btnCancel).setOnClickListener(this);

        // getItemView(0) returns null until the adapter has inflated page 0 during layout, so
        // setup of the first video waits 200 ms instead of running straight after setAdapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupVideo(pagerAdapter.getItemView(0), pagerAdapter.getVideoResId(0));
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume only act on the current page's video view, which is null until the
        // first setup has run.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each selection releases the previous page's player and prepares the newly selected
        // page's video, so only the selected page is set up to play.
        pagerAdapter.setPosition(position);
        setupVideo(pagerAdapter.getItemView(position), pagerAdapter.getVideoResId(position));

    }

    /**
     * The previous view is released first, and any error from that is only logged. Playback itself
     * starts only from the prepared callback below.
     */
    private void setupVideo(View container, int videoId) {
        if(videoView!=null)
        {
            try {
                videoView.release();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            // If the page has not been inflated yet, container is null and this line throws; the
            // outer catch logs it and no video is started for that page.
            videoView =  container.findViewById(R.id.bgVideoView);

            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {

                    try {

                        // These settings go in the prepared callback because the player must be
                        // prepared first. Any failure here, including the playback-speed call, is
                        // caught and logged.
                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.5f));
                        videoView.setLooping(true);
                        mp.setVolume(0, 0);
                        videoView.start();
                        videoView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages hold either one given tutorial or the manager's full list. instantiateItem stores each
     * inflated view in the matching TutorialPage so the activity can reach it by position.
     */
    public class TutorialPagerAdapter extends PagerAdapter {

        private int currentPosition=0;

        /**
         * Pairs a tutorial with its most recently inflated view. The view is null until
         * instantiateItem runs, and destroyItem does not clear it.
         */
        public class TutorialPage {
            View view;
            TutorialInfo info;

            public TutorialPage(TutorialInfo info) {

                this.info = info;
            }

            public TutorialInfo getInfo() {
                return info;
            }
        }


        private Context context;
        private LayoutInflater inflater;
        private ArrayList<TutorialPage> items;
        private View.OnClickListener clickListener;


        /**
         * Builds one page per tutorial, in the order TutorialsManager returns them.
         */
        public TutorialPagerAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ArrayList<TutorialInfo> tutorialList = TutorialsManager.getInstance().getTutorialList(context);
            items = new ArrayList<TutorialPage>();
            for (int i = 0; i < tutorialList.size(); i++) {
                items.add(new TutorialPage(tutorialList.get(i)));
            }
        }

        /**
         * Builds a one-page carousel for the tutorial passed in the intent.
         */
        public TutorialPagerAdapter(Context context, TutorialInfo tutorialInfo, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<>();
            items.add(new TutorialPage(tutorialInfo));
        }




        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own root view, which instantiateItem returns as the key
            // object.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Always rebuild pages when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view is inflated without attaching so that it can be filled in first;
            // container.addView attaches it at the end.
            View view = inflater.inflate(R.layout.info_carousel_view_item, container, false);
            TutorialInfo info =items.get(position).getInfo();
            final ImageView imageView =  view.findViewById(R.id.imageView);
            final ScalableVideoView videoView =  view.findViewById(R.id.bgVideoView);

            view.findViewById(R.id.txtWatchTutorial).setOnClickListener(clickListener);

            try {
                // The sizing is posted so that it runs after layout, because width and height read
                // 0 before the view is measured.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fit a 3:4 (width:height) frame inside the image bounds
                        int height = imageView.getHeight();
                        int width = imageView.getWidth();

                        // For an 800x700 (height x width) image, 800/1.33 gives 601, which fits,
                        // so the size becomes 800x601. For 800x500, 601 exceeds 500, so the height
                        // becomes 500*1.33 = 665 and the width stays 500.
                        int newWith = (int) (height / (float)1.33);

                        if (newWith > width) {
                            height = (int) (width * (float)1.33);
                        }
                        else
                        {
                            width = newWith;
                        }
                        // Both views get the same params object, so the image and the video cover
                        // exactly the same area.
                        ViewGroup.LayoutParams params = videoView.getLayoutParams();
                        params.height = height;
                        params.width = width;
                        videoView.setLayoutParams(params);
                        imageView.setLayoutParams(params);
                    }
                });


                // setRawData can throw IOException; it is caught and logged, and the title is
                // still filled in below.
                imageView.setImageResource(info.getImageResId());
                videoView.setRawData(info.getVideoResId());
                videoView.setScalableType(ScalableType.FIT_CENTER);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (IOException e) {
                e.printStackTrace();
            }


            TextView textView =  view.findViewById(R.id.txtTitle);
            // A null or empty title hides the text view entirely.
            if (TextUtils.isEmpty(info.getTitle())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(info.getTitle());
            }
            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, textView);

            container.addView(view);
            // Stored so that getItemView can return it; a later instantiation of the same position
            // overwrites it.
            items.get(position).view = view;
            return view;
        }

        /**
         * These getters index into items directly, so a position outside 0..getCount()-1 throws
         * IndexOutOfBoundsException.
         */
        public int getVideoResId(int position) {
            return items.get(position).getInfo().getVideoResId();
        }
        public String getUrl(int position) {
            return items.get(position).getInfo().getVideoUrl();
        }

        public View getItemView(int position) {
            return items.get(position).view;
        }

        public void setPosition(int position) {
            this.currentPosition = position;
        }
    }
    /**
     * Opens the URL in a custom tab with a black toolbar and the page title shown. prepareUrl runs
     * before the tab opens, and a WebViewFallback carrying the title is passed to the helper.
     */
    @Override
    public void openCustomTab(String url, String title) {
        int colorInt = ContextCompat.getColor(VideoPlayerActivity.this, android.R.color.black);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent
                .Builder().setToolbarColor(colorInt).setShowTitle(true).build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CustomTabsHelper helper = new CustomTabsHelper();
        helper.prepareUrl(this, url);
        CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), new WebViewFallback(title));
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the cancel button and every page's watch link.
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.txtWatchTutorial:
                 if(Utils.isNetworkConnected()) {
                // The position comes from the pager itself, not from the position recorded by
                // setPosition.
                int currentPosition = viewPager.getCurrentItem();
                     if(Utils.isYoutubeInstalled(this))
                     {
                         Intent intent = new Intent(this, YoutubeActivity.class);
                         intent.putExtra("video_url_key", pagerAdapter.getUrl(currentPosition));
                         this.startActivity(intent);
                     }
                     else
                     {
                         // The tutorial's URL value is appended to the watch address here, while
                         // the YouTube activity receives it unchanged under video_url_key.
                         openCustomTab("http://www.youtube.com/watch?v=" + pagerAdapter.getUrl(currentPosition),getResources().getString(R.string.tutorials));
                     }
             }
             else
             {
                 showNetworkError();
             }
            break;
        }
    }

}
