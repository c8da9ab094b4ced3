/*
 * Shared base for the app's screens, providing progress and alert dialogs, Glide image loading,
 * gallery, camera and crop flows, runtime permission requests, purchase screens and referral
 * history sync. Every result from launchActivityForResult comes back through one launcher
 * registered in the constructor, and handleActivityResult routes gallery (1001), camera (1002) and
 * crop (1019) results to mediaPickCallback, onImageUriReady or cropResultListener. All dialog
 * methods post to mainHandler and share the single progressDialog field, and each show replaces
 * whatever dialog is already showing. Permission requests 101 and 102 end either by posting an
 * EventBusHelper event or by showing a settings dialog. Pro status is observed from onCreate, and
 * a real change refreshes currentFragment.
 */
package com.lanmero.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Observer;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.constants.Constants;
import com.lanmero.crop.Crop;
import com.lanmero.crop.CropActivity;
import com.lanmero.crop.CropView;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.models.TrimInfo;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.Utils;
import com.lanmero.view.MessageDialog;
import com.lanmero.view.stickers.Sticker;

import java.io.File;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.callback.BitmapLoadCallback;
import app.callback.ErrorStringCallback;
import app.callback.IntCallback;
import app.callback.MetadataReceiver;
import app.callback.UriTextCallback;
import app.core.GalleryImages;
import app.core.HomeSettings;
import app.core.ReferralManager;
import app.web.CustomTabsHelper;
import app.web.WebViewFallback;
import app.tools.EventBusHelper;
import app.tools.FlagHolder;
import app.tools.FlaggedValue;
import app.glide.GlideApp;
import app.glide.SvgLayerListener;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Abstract, so each screen subclasses it and can override the hooks onImageUriReady,
 * onMediaPicked, onPermissionDenied and onFragmentChanged, which all do nothing here.
 */
public abstract class LanmeroBaseActivity extends AppCompatActivity {
    /**
     * Receives the result of the latest gallery pick or camera capture; when it is null,
     * handleActivityResult falls back to onImageUriReady instead.
     */
    protected UriTextCallback mediaPickCallback;
    protected MetadataReceiver editorCallback;
    protected static boolean debugMode;
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread; the dialog
     * methods and the thumbnail retries both post through it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startCrop and called for request 1019, with the crop result on success or with all
     * nulls on cancel.
     */
    private CropView.CropCallback cropResultListener;
    /**
     * Built lazily on the first SVG load and reused for every later one, so all SVG loads from
     * this activity share one SvgLayerListener.
     */
    private RequestBuilder<PictureDrawable> svgRequestBuilder;
    protected ActivityFragment currentFragment;
    /**
     * Last known pro state; the observer compares against it so that currentFragment is refreshed
     * only when the state really changes.
     */
    private boolean isProUser;

    protected CoordinatorLayout coordinatorLayout;
    /**
     * The single progress dialog shared by every show, hide and update method; showing a new one
     * dismisses any dialog that is still showing first.
     */
    protected MessageDialog progressDialog;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the activity.
     */
    protected Handler handler = new Handler();
    /**
     * Ignores the emitted value and rereads isAllowed() after a 50 ms delay; for example, a cached
     * false and a current true sets isProUser to true and calls refreshFragment once, while a
     * repeated emission with no change does nothing.
     */
    private Observer<Boolean> proStatusObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean proToken) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isProUser != PurchaseManager.getInstance().isAllowed()) {
                        isProUser = PurchaseManager.getInstance().isAllowed();
                        refreshFragment();
                    }
                }
            }, 50);
        }
    };

    static {
        // Lets AppCompat inflate vector drawables from resources, which the sticker icon path
        // relies on when it fetches drawables by resource id.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        debugMode = false;
    }


    /**
     * Fallback receiver for 1001 and 1002 results when mediaPickCallback is null; uri is null when
     * the pick or capture was cancelled.
     */
    public void onImageUriReady(Uri uri, String mimeType) {
    }

    public void refreshFragment() {
        // Does nothing until a subclass assigns currentFragment.
        if (currentFragment != null) currentFragment.refreshData();

    }

    public LanmeroBaseActivity() {
        // Registering in the constructor meets the rule that launchers be registered before the
        // activity starts; every result then arrives in onLauncherResult.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onLauncherResult(result)
        );
    }

    /**
     * Called when the user taps Not now in the settings dialog.
     */
    protected void onPermissionDenied() {

    }


    public void setResultCode(int result) {
        // Passes no data intent, so setResultSafe has no flags to strip.
        setResultSafe(result, null);
    }

    /**
     * cancellable is a boxed Boolean that is unboxed when passed on, so a null value throws.
     */
    public void showProgressWithTitle(Boolean cancellable, String title) {
        showProgress(false, cancellable, title);
    }
    public void showProcessingDialog(boolean cancellable) {
        showProgress(false, cancellable, getString(R.string.string_processing));
    }

    /**
     * The first argument is passed on as showBar, so it picks the layout with the percentage bar
     * rather than showing a cancel button; showCancelBtn is fixed to false, so the in-dialog
     * cancel button and divider stay hidden.
     */
    public void showCancellableDialog(boolean showCancel, boolean cancellable, String title, DialogInterface.OnDismissListener dismissListener) {
        showCancellableProgress(showCancel, cancellable, title, dismissListener, false, null);

    }

    public void showBlockingProgress(boolean cancellable) {
        // Uses the bar layout with an empty title and lets the caller decide whether it can be
        // cancelled.
        showProgress(true, cancellable, "");
    }

    public void loadImageWithFallback(ImageView imageView, String imageUrl) {
        // If a URL containing /thumbnail/ fails, the listener retries the same view once with
        // /original/ in its place.
        loadImage(imageView, imageUrl, new ThumbnailFallbackListener(this, imageUrl, imageView));
    }

    public void onMediaPicked(UriTextCallback callback, boolean fetchMetadata, boolean trim) {

    }
    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    public void showNetworkError() {
        showErrorDialog(getResources().getString(R.string.NETWORK_ERROR_MESSAGE));
    }

    public void showErrorResId(int id) {
        showErrorDialog(getResources().getString(id));
    }


    /**
     * width is handed to loadImageSized as its cornerRadius argument, where it is resolved as a
     * dimension resource id; the fallback listener keeps it so a retry uses the same value.
     */
    public void loadThumbnailWithFallback(ImageView imageView, String imageUrl, int width) {
        loadImageSized(imageView, imageUrl, new ThumbnailFallbackListenerWithSize(this, imageUrl, imageView, width), width);
    }


    public void updateProgress(final int percentage) {
        // Callable from loader threads, because the update itself is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a dialog that is showing is updated, and views missing from its layout are
                // skipped; for example, 42 sets the bar to 42 and the text to 42%.
                if (progressDialog != null && progressDialog.isShowing()) {
                    final ProgressBar mProgressBar = (ProgressBar) progressDialog.findViewById(R.id.percentProgress);
                    TextView textView = (TextView) progressDialog.findViewById(R.id.tvProgress);

                    if (mProgressBar != null)
                        mProgressBar.setProgress(percentage);

                    if (textView != null)
                        textView.setText(String.valueOf(percentage) + "%");


                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeded before observing so the first emission triggers a refresh only if it differs from
        // this value.
        isProUser = PurchaseManager.getInstance().isAllowed();
        PurchaseManager.getInstance().getSubscriptionStatus().observe(this, proStatusObserver);
    }

    public void onFragmentChanged(ActivityFragment fragment, String title, boolean animate) {

    }

    /**
     * Routes results by the code stored in launchActivityForResult; any code other than 1001, 1002
     * and 1019 falls to default and is ignored.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                // A cancelled pick, or a result without data, still reaches the receiver, with a
                // null uri and a null mime type.
                Uri selectedImage = null;
                String mimeType = null;
                if (resultCode == RESULT_OK && data != null) {
                    selectedImage = data.getData();
                    mimeType = data.getType();
                }

                if (mediaPickCallback != null) {
                    mediaPickCallback.onUriSelected(selectedImage, mimeType);
                } else
                    onImageUriReady(selectedImage, mimeType);


                break;
            case 1002:
                // The camera returns no URI of its own, so the file URI stored by
                // captureImageFromCamera is used, and the type is reported as image/jpeg.
                selectedImage = null;
                if (resultCode == RESULT_OK) {
                    selectedImage = GalleryImages.getInstance().getUri();
                }
                if (mediaPickCallback != null) {
                    mediaPickCallback.onUriSelected(selectedImage, "image/jpeg");
                } else
                    onImageUriReady(selectedImage, "image/jpeg");


                break;
            case 1019:
                // The cropped bitmap is read back from the application-wide holder that startCrop
                // filled, then the holder is cleared; the Crop parameters come from the param
                // extra and stay null if there is no data.
                if (resultCode == RESULT_OK) {
                    Crop cropResult = null;
                    if (data != null)
                        cropResult = (Crop) data.getSerializableExtra("param");
                    if (cropResultListener != null) {
                        cropResultListener.onCropReady(cropResult, BaseApplication.getBaseApplication().getProcessedBitmap(), null);
                    }
                    BaseApplication.getBaseApplication().setProcessedBitmap(null);
                } else {
                    // On cancel the listener receives all nulls, and the holder is left as it was.
                    if (cropResultListener != null) {
                        cropResultListener.onCropReady(null, null, null);
                    }
                }
                break;
            default:


                break;
        }

    }

    public void openCustomTab(String url, String fallback) {
        // Builds a tab with a black toolbar and the page title shown.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).setToolbarColor(ContextCompat.getColor(this, android.R.color.black)).build();
        CustomTabsHelper i = new CustomTabsHelper();

        i.prepareUrl(this, url);
        CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), new WebViewFallback(fallback));
    }

    /**
     * Publishes the cached history first and then refreshes it from the network; on a non-null
     * response the new history replaces the cache and both callbacks are notified. The error
     * listener is empty, so on failure callback is never called.
     */
    public void loadReferralHistory(Response.Listener callback) {
        // JSON saved by an earlier successful fetch, used as the baseline for comparison.
        String json = HomeSettings.getString(this, "PREF_REFER_EARN_HISTORY");
        // Static and protected fields are skipped.
        final ReferralSubscriptionHistory history = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create()
                .fromJson(json, ReferralSubscriptionHistory.class);
        Log.d("history", " history :  " + json);
        // Only a parsed history with a body is handed to ReferralManager; if the stored string is
        // null or empty, Gson returns null and this step is skipped.
        if (history != null && history.body != null)
            ReferralManager.getInstance().setSubscriptionHistory(history);
        ReferralManager.getInstance().fetchSubscriptionHistory(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    ReferralSubscriptionHistory obj = (ReferralSubscriptionHistory) response;
                    ReferralManager.getInstance().setSubscriptionHistory(obj);
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
                    String json = new Gson().toJson(response);
                    // The saved JSON becomes the baseline that the next call compares against.
                    HomeSettings.putString(LanmeroBaseActivity.this, "PREF_REFER_EARN_HISTORY", json);


                    // Signals only a gain in successful referrals, for example 3 stored and 5
                    // fetched; an equal or lower count sets nothing.
                    if (compareReferralRewards(history, obj) > 0)
                        ReferralManager.getInstance().getSubscriptionObservable().setValue(true);
                    if (callback != null)
                        callback.onResponse(response);
                    if (ReferralManager.getInstance().getCallback() != null)
                        ReferralManager.getInstance().getCallback().onHistoryUpdated(obj);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, false);


    }


    /**
     * From API 26 on, the URI grant flags are removed from the result intent, so returning it does
     * not pass read or write access on to the caller; setResult itself runs on every version.
     */
    public void setResultSafe(int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (data != null) {

                data.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                data.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            }

        }
        setResult(resultCode, data);

    }
    public void requestCameraPermissions() {
        // With both permissions already granted the ready event is posted at once; otherwise
        // request 101 is answered in onRequestPermissionsResult.
        if ((hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            EventBusHelper.getInstance().postEvent(new FlagHolder(true));

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }
    }

    public void requestStoragePermission() {
        if ((hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            // The event carries no payload here, even if one was stored earlier.
            EventBusHelper.getInstance().postEvent(new FlaggedValue(true,null));

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
        }
    }

    // Payload handed on with the storage permission event
    private Object pendingData = null;

    public void requestStoragePermissionWithData(Object data) {
        // Stored in the field so that the 102 branch of onRequestPermissionsResult can post the
        // same payload once the user grants access.
        pendingData = data;
        if ((hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            EventBusHelper.getInstance().postEvent(new FlaggedValue(true,pendingData));

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
        }
    }

    public boolean hasPermission(String permission) {
        // PermissionChecker also reports app-op denials, not only the manifest grant.
        return PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; each branch rechecks the live permission state instead. For
        // 101, storage is checked before camera, so when both are refused the storage message is
        // the one shown.
        switch (requestCode) {
            case 101:
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionChecker
                            .checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        EventBusHelper.getInstance().postEvent(new FlagHolder(true));

                    } else {
                        showSettingsDialog(getString(R.string.camera_permission_access));
                    }

                } else {
                    showSettingsDialog(getString(R.string.photo_editor_storage_access));

                }
                break;
            case 102:
                if (PermissionChecker
                        .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Delivers the payload kept in pendingData.
                    EventBusHelper.getInstance().postEvent(new FlaggedValue(true,pendingData));
                } else {
                    showSettingsDialog(getString(R.string.photo_editor_storage_access));
                }
                break;
            default:
                // Codes this class does not own are passed to the framework.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A sticker with an image URL loads through loadFrame with a blocking progress dialog;
     * otherwise its icon resource is turned into a Bitmap and loadCallback runs synchronously on
     * the calling thread.
     */
    public void loadStickerInto(final Sticker sticker, BitmapLoadCallback loadCallback) {
        if (!TextUtils.isEmpty(sticker.getImgUrl())) {
            loadFrameWithCallback(sticker.getImgUrl(), loadCallback);
        } else {
            Drawable vectorDrawable = ContextCompat.getDrawable(this, sticker
                    .getIconResId());
            Bitmap myLogo;
            // VectorDrawableCompat and BitmapDrawable are decoded with BitmapFactory, while any
            // other drawable is cast to the platform VectorDrawable and rasterised by Utils.
            if (vectorDrawable instanceof VectorDrawableCompat || vectorDrawable instanceof BitmapDrawable) {
                myLogo = BitmapFactory.decodeResource(getResources(), sticker.getIconResId());

            } else {
                myLogo = Utils.vectorToBitmap((VectorDrawable) vectorDrawable);
            }
            loadCallback.onBitmapLoaded(myLogo);


        }
    }

    public void loadFrameWithCallback(String url, BitmapLoadCallback callback) {
        loadFrame(url, callback, true);
    }

    /**
     * Shows a cancellable bar dialog and forwards the loader's percentages to it; this method
     * never hides the dialog itself.
     */
    public void loadFeedImage(String url, UrlTypes.TYPE type, BitmapLoadCallback callback) {
        showBlockingProgress(true);
        FeedImageLoader.getInstance().loadBitmap(url, type, callback, new IntCallback() {
            @Override
            public void onInt(int value) {
                updateProgressFromCallback(value);
            }
        });

    }

    private void updateProgressFromCallback(int value) {
        updateProgress(value);
    }

    /**
     * When showProgress is false, no dialog appears and the progress ticks are dropped.
     */
    public void loadFrame(String url, BitmapLoadCallback callback, final boolean showProgress) {
        if (showProgress) {
            showBlockingProgress(false);
        }
        FeedImageLoader.getInstance().loadBitmap(url, UrlTypes.TYPE.frame, callback, new IntCallback() {
            @Override
            public void onInt(int value) {
                if (showProgress)
                    updateProgress(value);
            }
        });



    }

    /**
     * Shows a non-cancellable bar dialog; on success the caller's callback runs and the dialog is
     * hidden, while on error the dialog is only hidden and callback is not called. Both steps are
     * skipped once the activity is no longer alive.
     */
    public void downloadFile(final ErrorStringCallback callback, String filePath, String url) {

        showProgress(true, false, getResources().getString(R.string.downloading));
        FeedImageLoader.getInstance().fetchPath(filePath, url, new ErrorStringCallback() {
            @Override
            public void onRequestResult(String response) {
                if (isActivityAlive()) {
                    callback.onRequestResult(response);
                    hideProgress();
                }
            }

            @Override
            public void onRequestError(VolleyError error) {
                if (isActivityAlive())
                    hideProgress();

            }
        }, new IntCallback() {
            @Override
            public void onInt(int percentage) {
                updateProgress(percentage);
            }
        });


    }

    public void startCropWithBitmap(Bitmap bitmap, CropView.CropCallback callback, int flowId) {
        startCrop(null, null, bitmap, callback, flowId);
    }

    /**
     * Stores the listener and puts croppedBitmap into the application-wide holder that the 1019
     * result reads back. Only flowId 0 launches CropActivity; any other id stores this state and
     * launches nothing.
     */
    public void startCrop(String originalUrl, TrimInfo originalInfo, Bitmap croppedBitmap, CropView.CropCallback callback, int flowId) {
        cropResultListener = callback;


        BaseApplication.getBaseApplication().setProcessedBitmap(croppedBitmap);
        if (flowId == 0) {
            Intent i = new Intent(this, CropActivity.class);
            i.putExtra("param1", true);
            launchActivityForResult(i, 1019);
        }

    }

    public void pickFont() {
        // Asks a content picker for TrueType files under request code 1020.
        Intent fontPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fontPickIntent.setType("font/ttf");
        launchActivityForResult(fontPickIntent, 1020);
    }

    public void pickImageFromGallery(UriTextCallback callback) {
        try {
            // Set before launching so that the 1001 result goes to this callback; it stays set for
            // later results until it is replaced.
            mediaPickCallback = callback;
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            launchActivityForResult(pickIntent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void captureImageFromCamera(UriTextCallback callback) {
        mediaPickCallback = callback;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named QR_ plus a yyyyMMdd_HHmmss timestamp with a .png extension, under
        // Pictures/Lanmero.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero");
        storageDir.mkdirs();
        File imageFile = new File(storageDir, "QR_" + timeStamp + ".png");
        // The camera app writes the photo to this content URI from the app's FileProvider
        // authority, and the grant flags on the intent give it write access.
        Uri imageUri = FileProvider.getUriForFile(this, BaseApplication.getBaseApplication().getFileProviderAuthority(), imageFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Remembered so the result for request 1002 can hand it back
        GalleryImages.getInstance().setUri(imageUri);
        launchActivityForResult(captureIntent, 1002);
    }

    //PURCHASE UTILS
    public void openPurchaseByType(Constants.PurchaseIntentType intentType) {
            // The enum constant's name is used as the purchase reason.
            openPurchase(intentType.name());

    }

    /**
     * The reason is handed to PurchaseManager before the network check, so it is recorded even
     * when offline and the network error is shown instead. The pro page is started with
     * startActivityForResult under 1011, so its result bypasses the shared launcher and
     * handleActivityResult.
     */
    public void openPurchase(String reason) {

        final boolean isPromotionAvailable = HomeSettings.getBoolean(LanmeroBaseActivity.this, "PREFF_IS_PROMOTION_AVAILABLE", false);
        PurchaseManager.getInstance().startPurchase(reason);
        Intent intent = null;
        if (Utils.isNetworkConnected()) {
            intent = new Intent(LanmeroBaseActivity.this, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivityForResult(intent, 1011);

        } else {
            showNetworkError();
        }
    }

    /**
     * Returns early while a trial is enabled; the trial page opens only when loadTrial is true and
     * the stored promotion flag is true. For example, loadTrial true with no stored flag opens the
     * regular pro page.
     */
    public void openProPage(boolean loadTrial) {
        if (PurchaseManager.getInstance().isTrialEnabled())
            return;
        final boolean isPromotionAvailable = HomeSettings.getBoolean(this, "PREFF_IS_PROMOTION_AVAILABLE", false);
        Intent intent = new Intent(this, LanmeroFragmentActivity.class);

        intent.putExtra("bundle_key_deeplink", (loadTrial && isPromotionAvailable) ? R.id.ProPageTrial : R.id.ProPage);

        startActivityForResult(intent, 1011);
    }

    private void onLauncherResult(ActivityResult result) {
        // Uses the code saved by the last launchActivityForResult, since the launcher itself
        // carries no request code.
        handleActivityResult(pendingRequestCode, result.getResultCode(), result.getData());
    }

    /**
     * Assigned once in the constructor and used by every launchActivityForResult call.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Stays -1 until the first launch.
     */
    private int pendingRequestCode = -1;



    /**
     * Returns the rise in successful referrals, or 0 when the count is unchanged or lower, and a
     * history without deviceReferralConfig counts as 0. For example, old 2 and new 5 gives 3,
     * while old 5 and new 2 gives 0.
     */
    private int compareReferralRewards(ReferralSubscriptionHistory oldH, ReferralSubscriptionHistory newH) {
        int oldSuccess = 0, newSuccess = 0;
        if (oldH != null && oldH.body != null && oldH.body.deviceReferralConfig != null)
            oldSuccess = oldH.body.successfulReferrals;
        if (newH != null && newH.body != null && newH.body.deviceReferralConfig != null)
            newSuccess = newH.body.successfulReferrals;
        if (newSuccess == oldSuccess)
            return 0;
        else if (newSuccess > oldSuccess)
            return newSuccess - oldSuccess;
        else return 0;
    }


    /**
     * Posted to the main thread; alive is checked before posting and again before show, since the
     * activity can finish in between. Any exception is swallowed.
     */
    public void showProgressDialog(boolean showCancel, String title, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        if (this.isActivityAlive()) {
            mainHandler.post(new Runnable() {
                public void run() {
                    try {

                        // The old dialog is dismissed and released before the new one takes over
                        // the field.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }


                        progressDialog = new MessageDialog(LanmeroBaseActivity.this, title, R.layout.base_lightx_progress_generic, R.id.title);

                        progressDialog.setCancelable(showCancel);
                        if (dismissListener != null)
                            progressDialog.setOnDismissListener(dismissListener);
                        if (cancelListener != null)
                            progressDialog.setOnCancelListener(cancelListener);

                        if ((isActivityAlive() && !progressDialog.isShowing()))
                            progressDialog.show();


                    } catch (Exception ignored) {

                    }

                }
            });
        }
    }

    /*
    if progress view is active then make it inactive
     */
    public void hideProgress() {

        // Only dismisses the dialog; the field keeps the dismissed object, so updateProgress skips
        // it because it is no longer showing.
        if (this.isActivityAlive()) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * showBar picks the percentage-bar layout over the generic one. Unlike the other show methods,
     * show() is called without a second alive check, and exceptions are printed rather than
     * swallowed.
     */
    public void showProgress(boolean showBar, boolean showCancel, String title) {
        if (this.isActivityAlive()) {

            mainHandler.post(new Runnable() {
                public void run() {
                    try {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (showBar) {
                            progressDialog = new MessageDialog(LanmeroBaseActivity.this, title, R.layout.base_lanmero_progressbar);
                        } else {
                            progressDialog = new MessageDialog(LanmeroBaseActivity.this, title, R.layout.base_lanmero_progress_generic);
                        }
                        progressDialog.setCancelable(showCancel);
                        progressDialog.show();

                    } catch (Exception x) {
                        x.printStackTrace();

                    }

                }
            });
        }
    }

    /**
     * showBar picks the layout with a bar and an optional cancel button, showCancel is passed to
     * setCancelable, and showCancelBtn controls the in-dialog cancel button and its divider.
     */
    public void showCancellableProgress(boolean showBar, boolean showCancel, String title, DialogInterface.OnDismissListener dismissListener, boolean showCancelBtn, final View.OnClickListener cancelListener) {
        if (this.isActivityAlive()) {

            this.mainHandler.post(new Runnable() {
                public void run() {
                    try {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (showBar) {
                            progressDialog = new MessageDialog(LanmeroBaseActivity.this, title, R.layout.base_lightx_progressbar_with_cancel, R.id.title);
                            progressDialog.findViewById(R.id.divider).setVisibility(showCancelBtn ? View.VISIBLE : View.GONE);
                            progressDialog.findViewById(R.id.cancel).setVisibility(showCancelBtn ? View.VISIBLE : View.GONE);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog is dismissed first and then cancelListener, if
                                    // any, is called with the tapped view.
                                    progressDialog.dismiss();
                                    if (cancelListener != null)
                                        cancelListener.onClick(view);
                                }
                            });
                        } else {
                            progressDialog = new MessageDialog(LanmeroBaseActivity.this, title, R.layout.base_lightx_progress_generic, R.id.title);
                        }
                        progressDialog.setCancelable(showCancel);
                        if (dismissListener != null)
                            progressDialog.setOnDismissListener(dismissListener);

                        if ((isActivityAlive() && !progressDialog.isShowing()))
                            progressDialog.show();


                    } catch (Exception x) {

                    }

                }
            });
        }
    }

    /**
     * The button has no action of its own, so tapping it only closes the dialog.
     */
    public void showOkDialog(String message) {
        if (this.isActivityAlive()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(LanmeroBaseActivity.this, R.style.CustomDialogTheme);
            builder.setMessage(message);

            builder.setPositiveButton(getString(R.string.okay_got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; Settings opens this app's details
     * screen through the shared launcher as request 104, and Not now calls onPermissionDenied.
     */
    public void showSettingsDialog(String message) {
        if (this.isActivityAlive()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // Keeps the settings screen out of the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    launchActivityForResult(intent, 104);
                }
            });


            builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPermissionDenied();
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Null listeners are allowed, and in that case the button just closes the dialog.
     */
    public void showConfirmDialog(String message, String positiveButtonLabel, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
        if (this.isActivityAlive()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setMessage(message);
            builder.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positive != null)
                        positive.onClick(dialog, which);
                }
            });


            builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negative != null)
                        negative.onClick(dialog, which);
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Does nothing while coordinatorLayout is null, and this class never sets it.
     */
    public void showSnackbar(String message) {
        if (coordinatorLayout != null) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
            Utils.styleSnackbar(snackbar);

        }
    }


    public ActivityFragment getFragment() {
        return currentFragment;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public boolean isActivityAlive() {
        // Used as the guard before dialogs and Glide loads.
        return Utils.isActivityValid(this);
    }


    /**
     * Returns silently for a dead activity or an empty URL; a URL ending in .svg goes to loadSvg,
     * where requestListener is not attached, so the thumbnail fallback does not apply to SVGs.
     */
    public void loadImage(final ImageView imageView, String url, RequestListener<Drawable> requestListener) {
        if (!isActivityAlive())
            return;
        if (TextUtils.isEmpty(url))
            return;
        if (url.endsWith(".svg")) {
            loadSvg(imageView, url);
        } else {
            GlideApp.with(this).load(url).listener(requestListener)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    /**
     * cornerRadius is a dimension resource id that is converted to pixels; the image is
     * center-cropped first and then given rounded corners.
     */
    public void loadImageSized(final ImageView imageView, String url, RequestListener<Drawable> requestListener, int cornerRadius) {
        if (!isActivityAlive())
            return;
        if (TextUtils.isEmpty(url))
            return;
        if (url.endsWith(".svg")) {
            loadSvg(imageView, url);
        } else {
            GlideApp.with(this).load(url).listener(requestListener)
                    .apply(new RequestOptions()
                            .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(cornerRadius))))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    public void loadRoundedImage(final ImageView imageView, String url) {
        if (!isActivityAlive())
            return;
        if (TextUtils.isEmpty(url))
            return;
        if (url.endsWith(".svg")) {
            loadSvg(imageView, url);
        } else {
            // Uses the fixed corner_radius_5 dimension and attaches no listener.
            RoundedCorners roundedCorners = new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.corner_radius_5));
            GlideApp.with(this).load(url)
                    .apply(new RequestOptions()
                            .transform(roundedCorners))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    public void loadSvg(final ImageView imageView, String url) {
        if (!isActivityAlive())
            return;
        if (svgRequestBuilder == null) {
            svgRequestBuilder = GlideApp.with(this)
                    .as(PictureDrawable.class)
                    .listener(new SvgLayerListener());
        }
        // Each call starts a new load with the shared builder's type and listener settings.
        svgRequestBuilder.load(Uri.parse(url)).into(imageView);

    }

    public void showErrorDialog(String message) {
        // A null or empty message shows nothing.
        if (this.isActivityAlive() && !TextUtils.isEmpty(message)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setMessage(message);
            // Add the buttons
            builder.setPositiveButton(getResources().getString(R.string.got_it),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });

            // Create the AlertDialog
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    // All results arrive through one launcher, so the request code is kept for the callback
    public void launchActivityForResult(Intent intent, int requestCode) {
        // A second launch before the first result returns overwrites this code, so only one
        // request can be pending at a time.
        pendingRequestCode = requestCode;
        activityResultLauncher.launch(intent);

    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }


    /**
     * Runs the base back handling directly, skipping any onBackPressed override in a subclass.
     */
    public void superBackPressed() {
        super.onBackPressed();
    }

}
