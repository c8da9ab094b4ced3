/*
 * Hosts the onboarding screen, which has a ViewPager filled by OnboardPagerAdapter, a circle
 * indicator, a next/start button and a watch-tutorial button. When a page is selected, showPage
 * stops the previous page's video or image fade. It then either prepares and loops the new page's
 * video or, for a page without one, starts a cross-fade between its two image layers. The
 * cross-fade is driven by a self-rescheduling Runnable on a shared Handler. The next button
 * advances pages and, on the last one, records onboarding as done. A FlaggedValue event received
 * while the fragment is started runs the storage permission flow, which opens the gallery once
 * permission is granted.
 */
package app.onboarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.CirclePageIndicator;
import com.lanmero.youtube.YoutubeActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.HomeSettings;
import app.core.ImageCache;
import app.tools.EventBusHelper;
import app.tools.FlaggedValue;

public class OnboardFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
    View.OnClickListener {

  private ViewPager pager = null;
  private CirclePageIndicator pageIndicator = null;
  private TextView nextButton;
  private OnboardPagerAdapter adapter = null;
  /**
   * Read from the "param" argument in onCreateView; decides whether finishing onboarding opens
   * home.
   */
  private boolean returnToHome = false;
  /**
   * The video view of the last page that showPage set up for video, kept so it can be stopped when
   * another page is shown.
   */
  private ScalableVideoView videoView;
  /**
   * The page currently being shown; the fade runnable does nothing while it is null.
   */
  private View pageView;
  private Handler handler = new Handler();
  /**
   * Alpha of the first image layer. The second layer always gets 1 minus this, so the pair sums to
   * 1.
   */
  private float fadeAlpha = 1f;
  private boolean fadingOut = true;
  /**
   * Steps alpha by 0.02 every 30 ms, so one sweep from 1 to 0 takes about 50 ticks, roughly 1.5 s,
   * and then reverses. It reposts itself until removeCallbacks cancels it.
   */
  private Runnable fadeRunnable = new Runnable() {
    @Override
    public void run() {
      if (pageView == null) return;

      // Cross-fade the two image layers
      pageView.findViewById(R.id.imgMain).setAlpha(fadeAlpha);
      pageView.findViewById(R.id.imgMain1).setAlpha(1f - fadeAlpha);

      if (fadingOut) {
        fadeAlpha -= 0.02f;
        // Example: at 0.01 the step gives -0.01, which is clamped to 0 and flips the direction so
        // the next tick starts fading back in.
        if (fadeAlpha < 0f) {
          fadeAlpha = 0f;
          fadingOut = false;
        }
      } else {
        fadeAlpha += 0.02f;
        if (fadeAlpha > 1f) {
          fadeAlpha = 1f;
          fadingOut = true;
        }
      }

      scheduleFade();
    }
  };

  private void scheduleFade() {
    if (handler != null) {
      long delay = 30L;
      handler.postDelayed(fadeRunnable, delay);
    }
  }

  /**
   * Any pending tick is removed first so the single Runnable is not queued twice.
   */
  private void attachPageView(View page) {
    // Stop it on the old layout
    if (pageView != null && handler != null) {
      handler.removeCallbacks(fadeRunnable);
    }

    // Switch to the new layout
    pageView = page;

    // Show the first image and hide the second before fading
    page.findViewById(R.id.imgMain).setAlpha(1f);
    pageView.findViewById(R.id.imgMain1).setAlpha(0f);
    // fadingOut is not reset. If it was false, the first tick raises 1 to 1.02, clamps back to 1,
    // and only then starts fading out.
    fadeAlpha = 1f;

    scheduleFade();
  }

  /**
   * Keys must match those read in onCreateView, where "param" is read back as returnToHome.
   */
  public static Bundle createArguments(boolean returnToHome, boolean show) {
    Bundle args = new Bundle();
    args.putBoolean("param", returnToHome);
    args.putBoolean("param1", show);
    return args;
  }


  private void showPage(View page, OnboardPagerAdapter.OnboardPage onboardPage) {
    // A null page occurs when the pager has not yet instantiated that position.
    if (page == null) return;

    // Stop the video from the old layout
    if (videoView != null) {
      try {
        videoView.stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Stop the fade from the old layout
    if (pageView != null && handler != null) {
      handler.removeCallbacks(fadeRunnable);
    }

    // Switch to the new layout
    pageView = page;

    // If rawResId is -1, handle it separately with attachPageView
    if (onboardPage != null && onboardPage.rawResId == -1) {
      attachPageView(page);
      return;
    }

    // Setup the video view inside the new layout
    try {
      videoView = (ScalableVideoView) page.findViewById(R.id.bgVideoView);
      // The listener reads the videoView field, not a local, so it acts on whichever view the
      // field holds when preparation completes.
      videoView.prepare(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          try {
            videoView.setLooping(true);
            videoView.start();
            videoView.setVisibility(View.VISIBLE);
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
  public void onPageScrolled(int i, float v, int i2) {

  }

  @Override
  public void onPageSelected(int i) {
    // The first page is shown separately by the delayed call in onCreateView.
    showPage(adapter.getItemView(i),adapter.getItem(i));

    // The last index switches the label to the start text, matching the finish branch in onClick.
    if (i == adapter.getCount() - 1) {
      nextButton.setText(getResources().getString(R.string.start));
    } else {
      nextButton.setText(getResources().getString(R.string.next));
    }
  }

  @Override
  public void onPageScrollStateChanged(int i) {

  }


  /**
   * The image cache is cleared both when permission is already granted and after a request is
   * made. In the granted case the editor opens first.
   */
  public void requestStoragePermission() {
    if (hasStoragePermission()) {
      launchEditor();
      ImageCache.clearCacheWithoutCallback(true);
      return;
    }
    if (ContextCompat.checkSelfPermission(lanmeroActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // Request code 102 is not checked in onRequestPermissionsResult, which re-reads the
      // permission itself.
      ActivityCompat.requestPermissions(lanmeroActivity,
          new String[] {
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE
          },
          102);
    } else {
      launchEditor();
    }
    ImageCache.clearCacheWithoutCallback(true);
  }


  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.txtNext) {
      // Disabled for 200 ms so a quick double tap cannot skip a page or repeat the finish branch.
      view.setEnabled(false);
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          view.setEnabled(true);
        }
      }, 200);

      // The last page marks onboarding done. In LanmeroActivity it goes home only when
      // returnToHome is set. Any other host activity finishes.
      if (pager.getCurrentItem() == adapter.getCount() - 1) {
        HomeSettings.putBoolean(lanmeroActivity, "PREF_ONBORADING_DONE", true);
        if (lanmeroActivity instanceof LanmeroActivity) {
          if (returnToHome) {
            openHome();
          }
        } else {
          lanmeroActivity.finish();
        }
      } else {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
      }
    } else if (id == R.id.txtWatchTutorial) {
      // Uses the page at the current pager position, so the video matches the visible page.
      OnboardPagerAdapter.OnboardPage page = adapter.getItem(pager.getCurrentItem());
      // With the YouTube app present, the id goes to YoutubeActivity under video_url_key.
      // Otherwise a custom tab opens a watch URL built from the same id, titled with the page's
      // title string.
      if (Utils.isYoutubeInstalled(lanmeroActivity)) {
        Intent intent = new Intent(lanmeroActivity, YoutubeActivity.class);
        intent.putExtra("video_url_key", page.videoId);
        lanmeroActivity.startActivity(intent);
      } else {
        lanmeroActivity.openCustomTab("http://www.youtube.com/watch?v=" + page.videoId,
            lanmeroActivity.getResources().getString(page.titleRes));
      }
    }
  }

  @Override
  public void goBack() {

  }

  @Override
  public void onFragmentReady() {

  }

  @Override
  public void onRefreshState() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The inflated view is kept across view recreation, and setup runs only on the first call.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.onboard_activity, container, false);
      pager = (ViewPager) rootView.findViewById(R.id.viewPager);
      pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pagerIndicator);
      adapter = new OnboardPagerAdapter(lanmeroActivity);
      pager.setAdapter(adapter);
      pageIndicator.setupWithViewPager(pager);
      // The fragment receives page-change callbacks through the indicator rather than registering
      // on the pager directly.
      pageIndicator.setOnPageChangeListener(this);
      Bundle bundle = getArguments();
      if (bundle != null) {
        returnToHome = bundle.getBoolean("param", false);
      }
      nextButton = (TextView) rootView.findViewById(R.id.txtNext);
      nextButton.setOnClickListener(this);
      rootView.findViewById(R.id.txtWatchTutorial).setOnClickListener(this);
      FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, nextButton);
      // Waits 200 ms so the pager can instantiate page 0; if its view is still null, showPage
      // returns without starting anything. This uses its own Handler, not the field.
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          showPage(adapter.getItemView(0),adapter.getItem(0));
        }
      }, 200);
    } else {
      // A reused view still attached to an old parent must be detached, since a view with a parent
      // cannot be added to another container.
      if (rootView.getParent() != null) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
      }
    }
    return rootView;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The live permission state is checked first, so grantResults matter only when permission is
    // still denied.
    if (hasStoragePermission()) {
      launchEditor();
    } else if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
      showPermissionSnackbar(lanmeroActivity.getResources().getString(R.string.photo_editor_storage_access),
          Snackbar.LENGTH_INDEFINITE);
    } else if (grantResults.length == 2 && (grantResults[0] != PackageManager.PERMISSION_GRANTED
        || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
      showPermissionSnackbar(lanmeroActivity.getResources().getString(R.string.photo_editor_storage_access),
          Snackbar.LENGTH_INDEFINITE);
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Events are received only between onStart and onStop.
    EventBusHelper.getInstance().registerSafely(this);

  }

  @Override
  public void onStop() {
    super.onStop();
    EventBusHelper.getInstance().unregisterSafely(this);
  }

  private void launchEditor() {
    // Only a host of the checked activity type opens the gallery; any other host gets no action.
    if (lanmeroActivity instanceof LanmeroActivity) {
      lanmeroActivity.openGalleryWithFlag((LanmeroActivity) lanmeroActivity, false);
    }
  }

  /**
   * Casts without checking; its only caller runs after the instanceof check in onClick.
   */
  private void openHome() {
    ((LanmeroActivity) lanmeroActivity).showHome();
  }

  /**
   * The event's value is ignored; any FlaggedValue starts the permission flow.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void storagePermissionChanged(FlaggedValue event) {
    requestStoragePermission();
  }

  @Override
  public boolean hasStoragePermission() {
    return ContextCompat.checkSelfPermission(lanmeroActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }
}
