/*
 * Application singleton that starts the SDKs and native libraries when the process starts, and
 * then acts as a shared store between screens: URIs, bitmaps, the template and notifications are
 * set by one caller and read by another through plain getters and setters. getInstance casts the
 * static instance that onCreate assigns, so it only works once onCreate has run. Bitmap lookups
 * fall through several caches in a fixed order, and the resolution caps depend on purchase state
 * and a stored preference. One loader dialog lives in a field: showLoader builds it on the main
 * thread, the update methods change its text only while it exists, and cancelling runs the
 * registered callback.
 */
package com.lanmero.application;

import editor.ImageEditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.talrefen.onnx.application.OnnxApplication;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanmero.AESCryptor;
import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.constants.Constants;
import com.lanmero.constants.UrlConstants;
import com.lanmero.crop.Crop;
import com.lanmero.crop.TrimInfo;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.InAppNotificationData;
import com.lanmero.template.observables.LightxObservableInt;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.models.Template;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.MessageDialog;

import app.ads2.AdManager;
import app.gallery.PatternFillFragment;
import app.gallery.StickerPageFragment;

import io.branch.referral.Branch;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.tools.ApiHeaders;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import callback.CancelCallback;

import app.core.CollageImageProvider;
import app.core.FileStorage;
import app.core.HomeSettings;

import app.math.TemplateEditor;

import processing.DefaultImageProcessor;
import processing.ImageProcessor;

import com.lanmero.util.Utils;

import listeners.DownloadListener;

public class LanmeroApplication extends BaseApplication {
  /**
   * True only when all three libraries in loadNativeLibraries load; if any one fails it stays
   * false.
   */
  public static boolean librariesLoaded;
  public static boolean debugEnabled;
  /**
   * Backs getBitmap and setBitmap only; the local of the same name in getCachedBitmap shadows it,
   * so that method never reads this field.
   */
  private Bitmap cachedBitmap;
  private Bitmap processedBitmap2;
  private Bitmap sourceBitmap2;
  private Uri firstUri, secondUri;
  private boolean englishLocale, resultReady;
  private Template template;
  private MessageDialog loaderDialog;
  private GPUImageView gpuImageView;
  private InAppNotificationData pendingNotification, promoNotification;
  private LightxObservableInt progressObservable;
  private CancelCallback cancelCallback;
  private Uri pendingUri = null;
  /**
   * When true, getCachedBitmap also searches the cutout map and the filter bitmaps, and showLoader
   * opens with the downloading text instead of a percentage.
   */
  public boolean useCache = false;
  private boolean noteFlag = false;
  /**
   * Starts empty so that the first setPreviousTag call never resets the ad timer.
   */
  private String previousTag = "";
  int targetWidth = 0;
  int targetHeight = 0;


  /**
   * Loads the libraries in a fixed order; if one throws, any loaded before it stay loaded but the
   * flag is still set to false.
   */
  private void loadNativeLibraries() {
    try {
      System.loadLibrary("opencv_java3");
      System.loadLibrary("opencv_wrapper");
      System.loadLibrary("ViewAnim");
      librariesLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      librariesLoaded = false;
      e.printStackTrace();
    }
  }


  /**
   * Tries each source in turn and returns the first hit: the collage provider by key, then, only
   * with useCache, the cutout map and the filter bitmaps, then the template editor. Filter and
   * template bitmaps that are already recycled are skipped, and null means no source had one. A
   * null filename skips the collage lookup but still reaches the later sources.
   */
  public Bitmap getCachedBitmap(String filename) {

    Bitmap cachedBitmap = null;

    if (filename != null) {
      cachedBitmap = CollageImageProvider.getInstance().lookupBitmapByKey(filename);
    }

    if (cachedBitmap != null) {
      return cachedBitmap;
    }

    if (useCache) {

      final HashMap<String, app.core.TemplateEditor.CutoutState> cutoutMap =
        app.core.TemplateEditor.peekInstance().cutoutEntries;
      if (cutoutMap != null && cutoutMap.containsKey(filename)) {
        return cutoutMap.get(filename).getCutoutBitmap();
      }
      if (getInstance().getFilterBitmaps() != null) {
        cachedBitmap = getInstance().getFilterBitmaps().get(filename);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
          return cachedBitmap;
        }
      }
    }
    if (TemplateEditor.getInstance() != null) {
      cachedBitmap = TemplateEditor.getInstance().getBitmap(filename);
      if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
        return cachedBitmap;
      }
    }
    return null;
  }


  /**
   * Reports the template editor's transparency flag for the asset, or false when no editor
   * instance exists.
   */
  public Boolean hasCachedImage(String filename) {
    if (TemplateEditor.getInstance() != null) {
      return TemplateEditor.getInstance().isAssetTransparent(filename);
    }
    return false;
  }


  /** Returns the pending notification only if it is active and its first page has items */
  public InAppNotificationData getActiveNotification() {
    InAppNotificationData data = getInstance().getPendingNotification();
    if (data != null && data.hasNotifications()
      && data.getNotificationCount() > 0) {
      return data;
    }
    return null;
  }


  /**
   * Created on the first call with a Handler on the main looper and then reused, so every caller
   * shares one instance.
   */
  public LightxObservableInt getProgressObservable() {
    if (progressObservable == null) {
      progressObservable = new LightxObservableInt(new Handler(Looper.getMainLooper()));
    }
    return progressObservable;
  }


  /**
   * Clearing the field makes the later text updates do nothing until showLoader builds a new
   * dialog.
   */
  public void dismissLoader() {
    if (loaderDialog != null) {
      loaderDialog.hide();
      loaderDialog.dismiss();
      loaderDialog = null;
    }
  }


  /**
   * With a progress of 3 and a total of 10, the title reads the downloading string followed by ":
   * 3/10".
   */
  public void updateDownloadText(int progress, int total) {
    if (loaderDialog != null) {
      ((AppCompatTextView) loaderDialog.findViewById(R.id.title)).setText(
        OnnxApplication.instance.getResources().getString(R.string.downloading) + ": "
          + progress + "/" + total);
    }
  }


  @Override
  public void startEditor(FilterCreater.TOOLS type, Crop crop,
                          Uri sourceUri, int requestCode, TrimInfo trimInfo) {
    // DARKROOM requests are dropped here and no editor is created for them.
    if (type != FilterCreater.TOOLS.DARKROOM) {
      ImageEditor.create(type, crop, sourceUri, trimInfo);
    }
  }


  /**
   * A caller without purchase access gets 0 and so the default cap; with access the stored option
   * applies, and it defaults to 1. Each pixel cap equals the width times the height from the two
   * methods below, so option 1 gives 2560 × 1920 = 4915200 and the default gives 1280 × 960 =
   * 1228800.
   */
  @Override
  public int getMaxResolution() {
    int productId = 0;
    if (PurchaseManager.getInstance().isAllowed()) {
      productId =
        HomeSettings.getInt(LanmeroApplication.this, "pref_key_high_resolution_options", 1);
    }

    switch (productId) {
      case 1:
        return 4915200;
      case 2:
        return 7990272;
      default:
        return 1280 * 960;
    }
  }

  /**
   * Uses the same option lookup as getMaxResolution, so the height matches its pixel cap.
   */
  @Override
  public int getMaxResolutionHeight() {
    int productId = 0;
    if (PurchaseManager.getInstance().isAllowed()) {
      productId =
        HomeSettings.getInt(LanmeroApplication.this, "pref_key_high_resolution_options", 1);
    }

    switch (productId) {
      case 1:
        return 1920;
      case 2:
        return 2448;
      default:
        return 960;
    }
  }

  /**
   * Uses the same option lookup as getMaxResolution, so the width matches its pixel cap.
   */
  @Override
  public int getMaxResolutionWidth() {
    int productId = 0;
    if (PurchaseManager.getInstance().isAllowed()) {
      productId =
        HomeSettings.getInt(LanmeroApplication.this, "pref_key_high_resolution_options", 1);
    }

    switch (productId) {
      case 1:
        return 2560;
      case 2:
        return 3264;
      default:
        return 1280;
    }
  }


  /**
   * Resets the ad timer only when the same non-empty tag is set twice in a row; for example "home"
   * followed by "home" resets it, but "" followed by "home" does not.
   */
  public void setPreviousTag(String previousTag) {
    if (!TextUtils.isEmpty(this.previousTag) && (previousTag.equals(this.previousTag))) {
      AdManager.getInstance().resetAdTimer();
    }
    this.previousTag = previousTag;
  }


  public void onLoadError(Exception e) {
  }


  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs after super.attachBaseContext so that classes in the secondary dex files can be found
    // before onCreate.
    androidx.multidex.MultiDex.install(this);
  }


  @Override
  public void onCreate() {
    // Set first so getInstance() works for the base setup and the SDK setup calls below, which
    // receive this instance.
    OnnxApplication.instance = this;
    super.onCreate();

    // Ties the billing lifecycle to the whole process rather than to one activity.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(PurchaseManager.getInstance().getBillingLifecycle());


    Branch.getAutoInstance(getInstance());
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    FacebookSdk.sdkInitialize(this);
    AppEventsLogger.activateApp(this);
    ApiHeaders.initHeaders("");
    PurchaseManager.getInstance().loadVerificationData();
    final String testDeviceIds = "TEST_DEVICE_ID_1,TEST_DEVICE_ID_2";
    // The comma-separated list becomes the test device IDs in the ad request configuration.
    final List<String> testDevices = Arrays.asList(testDeviceIds.split(","));
    MobileAds.setRequestConfiguration(
      new RequestConfiguration.Builder()
        .setTestDeviceIds(testDevices)
        .build());
    /** loading native libraries */
    loadNativeLibraries();

    // Compares only the language code, so any "en" locale counts as English whatever its region.
    if (Locale.getDefault().getLanguage().startsWith("en")) {
      setEnglishLocale(true);
    } else {
      setEnglishLocale(false);
    }
    /** Read home screen version from preferences */
    Constants.defaultGridSpan =
      HomeSettings.getInt(getInstance(), "PREFF_HOME_VERSION", Constants.defaultGridSpan);
  }


  /**
   * Work is posted to the main looper because dialogs must be built on the UI thread; a dialog
   * still showing is dismissed first, so only one loader exists at a time. The flag goes to
   * setCancelable, which decides whether the dialog can be cancelled by back presses and so reach
   * the cancel listener.
   */
  public void showLoader(final Activity activity, final boolean cancelOnTouchOutside,
                         final String loadingMessage) {
    if (Utils.isActivityValid(activity)) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          try {
            if (loaderDialog != null && loaderDialog.isShowing()) {
              loaderDialog.dismiss();
            }
            loaderDialog = new MessageDialog(activity, loadingMessage, R.layout.remove_object_loader_view, R.id.title);
            loaderDialog.setCancelable(cancelOnTouchOutside);
            loaderDialog.findViewById(R.id.container).setBackgroundResource(R.drawable.model_download_bg);
            if (useCache) {
              ((AppCompatTextView) loaderDialog.findViewById(R.id.title)).setText(OnnxApplication.instance.getResources().getString(R.string.downloading));
            } else {
              ((AppCompatTextView) loaderDialog.findViewById(R.id.title)).setText(OnnxApplication.instance.getResources().getString(R.string.prepping_the_scene) + " (0%)");
            }
            ((LottieAnimationView) loaderDialog.findViewById(R.id.lottie)).setAnimation(R.raw.remove_object_animation);
            // The cancel button runs the callback itself, and then it hides, dismisses and clears
            // the dialog just as dismissLoader does.
            loaderDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (cancelCallback != null) {
                  cancelCallback.cancel();
                }
                loaderDialog.hide();
                loaderDialog.dismiss();
                loaderDialog = null;
              }
            });
            setLoaderCancelListener();
            loaderDialog.show();
          } catch (Exception e) {
            // errors while showing the loader are ignored
          }
        }
      });
    }
  }

  /**
   * Stores the requested size in the fields before it delegates to showLoader.
   */
  public void showLoaderWithSize(final Activity activity, final boolean cancelOnTouchOutside,
                                 final String loadingMessage, int width, int height) {
    targetWidth = width;
    targetHeight = height;
    showLoader(activity, cancelOnTouchOutside, loadingMessage);
  }

  /**
   * Has effect only while the dialog is showing; with 40 the title reads the prepping text
   * followed by " (40%)".
   */
  public void updateLoaderPercent(int percentage) {
    if (loaderDialog != null && loaderDialog.isShowing()) {
      ((AppCompatTextView) loaderDialog.findViewById(R.id.title)).setText(OnnxApplication.instance.getResources().getString(R.string.prepping_the_scene) + " (" + percentage + "%)");
    }
  }


  public static LanmeroApplication getInstance() {
    return (LanmeroApplication) OnnxApplication.instance;
  }

  /**
   * Covers cancels that do not come from the cancel button, so the callback runs on either path.
   */
  private void setLoaderCancelListener() {
    loaderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        if (cancelCallback != null) {
          cancelCallback.cancel();
        }
      }
    });
  }

  public Template getTemplate() {
    return template;
  }

  public Uri getSecondUri() {
    return secondUri;
  }

  public Bitmap getSourceBitmap2() {
    return sourceBitmap2;
  }

  public Uri getFirstUri() {
    return firstUri;
  }

  public MessageDialog getLoaderDialog() {
    return loaderDialog;
  }

  public GPUImageView getGpuImageView() {
    return gpuImageView;
  }

  public InAppNotificationData getPendingNotification() {
    return pendingNotification;
  }

  public InAppNotificationData getPromoNotification() {
    return promoNotification;
  }

  public Bitmap getProcessedBitmap2() {
    return processedBitmap2;
  }

  /**
   * Checks only processedBitmap2; setProcessedBitmap writes a different field and does not change
   * this result.
   */
  public boolean hasProcessedBitmap() {
    return getProcessedBitmap2() != null;
  }

  public boolean isEnglishLocale() {
    return englishLocale;
  }

  public boolean isResultReady() {
    return resultReady;
  }


  /**
   * Called from both cancel paths of the loader; it stays in place after a cancel until it is
   * replaced.
   */
  public void setCancelCallback(CancelCallback cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

  @Override
  public void downloadFile(String url, String fileName, DownloadListener listener) {
    FeedImageLoader.getInstance().fetchFile(url, fileName, listener);
  }

  public void setTemplate(Template template) {
    this.template = template;
  }

  public void setSecondUri(Uri secondUri) {
    this.secondUri = secondUri;
  }

  public void setSourceBitmap2(Bitmap sourceBitmap2) {
    this.sourceBitmap2 = sourceBitmap2;
  }

  @Override
  public ImageProcessor createImageProcessor() {
    return new DefaultImageProcessor();
  }

  public void setFirstUri(Uri firstUri) {
    this.firstUri = firstUri;
  }

  public void setPendingUri(Uri uri) {
    this.pendingUri = uri;
  }

  @Override
  public float getRendererColor(int index) {
    // 25 / 256
    return 0.09765625F;
  }

  public void setEnglishLocale(boolean englishLocale) {
    this.englishLocale = englishLocale;
  }

  public void setGpuImageView(GPUImageView gpuImageView) {
    this.gpuImageView = gpuImageView;
  }

  @Override
  public String getAppName() {
    return getResources().getString(R.string.appname);
  }

  public void setPendingNotification(InAppNotificationData pendingNotification) {
    this.pendingNotification = pendingNotification;
  }

  public void setPromoNotification(InAppNotificationData promoNotification) {
    this.promoNotification = promoNotification;
  }

  public void setNoteFlag(boolean noteFlag) {
    this.noteFlag = noteFlag;
  }

  public void setProcessedBitmap2(Bitmap processedBitmap2) {
    this.processedBitmap2 = processedBitmap2;
  }

  public void setResultReady(boolean result) {
    this.resultReady = result;
  }


  @Override
  public boolean isRelease() { return true; }

  @Override
  public String getAppSecret() { return UrlConstants.appSecret; }

  @Override
  public Class<?> getMainActivityClass() { return LanmeroActivity.class; }

  @Override
  public String getFileProviderAuthority() { return getString(R.string.app_fileprovider_auth); }


  @Override
  public String getCryptorKey() { return AESCryptor.syncNow(); }


  @Override
  public Bitmap getBitmap() { return cachedBitmap; }

  @Override
  public void setBitmap(Bitmap bitmap) { cachedBitmap = bitmap; }


  @Override
  public String buildAuthJson(String jsonData) { return ApiHeaders.buildAuthJson(jsonData); }


  @Override
  public File getImageFile(String filename) { return FileStorage.getInstance().resolveImageFile(filename); }


  /**
   * Always returns an empty token.
   */
  @Override
  public String getUserToken() { return ""; }


  @Override
  public Context getAppContext() { return this; }


  @Override
  public StickerPageFragment getFilterTools() { return new PatternFillFragment(); }

  @Override
  public String getPreferenceName() { return getString(R.string.home_settings_file); }

  /**
   * Folder under Pictures where the editor saves.
   */
  @Override
  public String getDefaultFolderName() { return "Lanmero"; }

  /**
   * The auth value is built from a key the source does not hold, so none is given.
   */
  @Override
  public String getResourceName(String resId) { return null; }

  @Override
  public String getShareText() { return getString(R.string.share_body); }

  /**
   * Camera captures are shared through the file provider, so its authority is returned.
   */
  @Override
  public String getCacheFolder() { return getFileProviderAuthority(); }

  @Override
  public void setProcessedBitmap(Bitmap bitmap) { processedBitmap = bitmap; }

}
