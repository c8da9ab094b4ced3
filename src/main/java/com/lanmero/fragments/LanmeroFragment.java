/*
 * Runs the photo editor screen: it puts an image, taken from the application's current bitmap or
 * from a URI, into a GPUImageView and keeps a numbered undo history whose position and length are
 * two HomeSettings integers. Tools open through startToolFromItem or startTool, which lead to
 * startCurrentTool (or to a model download first, for object removal); each builds a BaseToolView,
 * stores it in currentTool, adds its overlay and then calls setupCurrentTool and onRefreshState to
 * swap in a matching action bar. The Next button goes through applyCurrentTool to background
 * tasks, and Back or cancel go through goBack and resetToolState, which clear currentTool and
 * currentToolId and restore the home buttons. Saving first asks the activity for storage
 * permission; the answer comes back as an EventBus event, which is received only between onStart
 * and onStop.
 */
package com.lanmero.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.actionbar.EditActionBar;
import app.actionbar.HomeActionBar;
import app.ads2.AdManager;
import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ActionCallback;
import app.callback.ActionPairCallback;
import app.callback.BitmapCallback;
import app.callback.BitmapResultCallback;
import app.callback.ClearCallback;
import app.callback.IndexCallback;
import app.callback.ItemIndexCallback;
import app.callback.ReadyCallback;
import app.callback.SimpleActionCallback;
import app.callback.UriTextCallback;
import app.core.FileStorage;
import app.core.HomeSettings;
import app.core.ImageCache;
import dialogs.ActivityDialog;
import listeners.DownloadListener;
import org.greenrobot.eventbus.Subscribe;
import panels.MagicBrushPanel;
import app.history.TemplatizerHelper;
import app.tools.EventBusHelper;
import app.tools.FlaggedValue;
import app.tools.ScreenClosedEvent;
import app.tools.ToolRegistry;

import com.talrefen.onnx.ONNXInference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.TemplatizerActivity;
import com.lanmero.activities.VideoPlayerActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.view.TwoWaySlider;
import com.lanmero.constants.UrlConstants;
import com.lanmero.enums.LayerType;
import com.lanmero.feed.FeedConfig;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.managers.DeeplinkManager;
import com.lanmero.models.Base;
import com.lanmero.models.Categories;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.AdjustmentViewFilters;
import com.lanmero.view.BackdropView;
import com.lanmero.view.BaseToolView;
import com.lanmero.view.CircleImageView;
import com.lanmero.view.CutoutToolView;
import com.lanmero.view.EraserToolController;
import com.lanmero.view.FilterView;
import com.lanmero.view.HomeToolPanel;
import com.lanmero.view.LayerEditorView;
import com.lanmero.view.CutoutToolView2;
import com.lanmero.view.CutoutToolView3;
import com.lanmero.view.RateAppDialog;
import com.lanmero.view.RemoveObjectView;
import com.lanmero.view.ScannerView;
import com.lanmero.view.StickerFilterMenu;
import com.lanmero.view.TransformToolView;
import com.lanmero.view.customviews.UiControlTools;

import java.io.File;
import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click handler for the editor's buttons, the listener for GPUImageView saves, the
 * clear callback used by the lasso cutout and the receiver of picked URIs. The fields
 * lanmeroActivity, appInstance, rootView and contentLayout used throughout are inherited from
 * BaseFragment, and the undo, redo and compare buttons read their state from HomeSettings rather
 * than from fields here.
 */
public class LanmeroFragment extends BaseFragment implements View.OnClickListener, GPUImageView.OnPictureSavedListener, ClearCallback, UriTextCallback {

    static {
        // Runs once, when the class is first loaded, so the native OpenCV libraries are in place
        // before any tool is built; if either library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("opencv_wrapper");
    }

    /**
     * The one preview surface that every tool draws into; it is handed to tools through
     * setGPUImageView and stored on the application before a tool starts or is applied.
     */
    GPUImageView gpuImageView;
    /**
     * The open tool, or null on the home screen; onClick, the compare touch handler and the icon
     * updaters forward to it when it is set and act on the plain image when it is not.
     */
    BaseToolView currentTool;
    private ImageView panButton;
    private ImageView zoomButton;
    private ImageView compareButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView genericButton;
    private ImageView eraserButton;
    private ImageView invertButton;
    private ImageView bgBlackButton;
    private ImageView eraseToggleButton;
    private LinearLayout topPanel;
    private TextView cropSizeText;
    private SeekBar seekBar;
    private LinearLayout layerView;
    private LinearLayout seekContainer;
    private CircleImageView transformButton;
    /**
     * The drawer resource id of the open tool, or -1 when none is open; goBack treats values above
     * 0 as "close the tool" and -1 as "leave the editor".
     */
    private int currentToolId = -1;
    private int layoutId = R.layout.fragment_home;
    private String toolTitle;
    private Uri imageUri = null;
    /**
     * False while the image matches what was loaded; setBitmapToEditor writes an unedited image as
     * a new undo state, and onEditsApplied sets this to true.
     */
    private boolean imageEdited = false;
    public boolean showTutorial = false;

    /**
     * Taken from the application in onCreateView; when it is set, it is shown instead of loading
     * IMAGE_URI.
     */
    private Bitmap initialBitmap;
    private EditActionBar editToolbar = null;
    /**
     * Only set in onClear, for the lasso cutout, where it becomes the same bar as editToolbar;
     * refreshData and setToolbarActive update it alongside editToolbar.
     */
    private EditActionBar cutoutToolbar;
    private HomeActionBar defaultToolbar = null;
    private ScannerView scannerView;
    private String analyticsScreenName;
    private TwoWaySlider twoWaySlider;
    /**
     * Kept only by showCollageSliderDefault so that showSeekbarPanel can show the same slider
     * again later; resetToolState drops it when a tool closes.
     */
    private MagicBrushPanel sliderPanel = null;
    /**
     * Built on first use by getLoadingView and reused afterwards, so the home tool panel keeps its
     * state between tool sessions.
     */
    private HomeToolPanel loadingView = null;
    /**
     * Blocks a second applyCurrentTool while one is running; it is set before any work starts and
     * cleared here only when an exception is caught.
     */
    boolean isProcessing = false;
    /**
     * Set by the application's cancel callback while the object-removal model downloads; the
     * download's completion checks it so a cancelled download does not open the tool.
     */
    private boolean modelLoadCancelled;

    /**
     * Allows one undo or redo at a time, because the history bitmap loads asynchronously and a
     * second tap would read the index before the first load has written it back.
     */
    private boolean isUndoRedoBusy = false;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read from the DEEPLINK_URL argument and handed once to the sticker or backdrop tool, then
     * set to null so a later start of either tool does not reuse it.
     */
    private String deeplinkUrl;

    /**
     * Does nothing when the URI is null or write permission is missing. Otherwise it clears the
     * preview, slides the loading panel in and only starts decoding once that slide has ended, so
     * the image load and the panel animation do not overlap.
     */
    private void loadImageFromUri(final Uri uri) {

        if (uri == null || !lanmeroActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        lanmeroActivity.showProgressWithTitle(false, lanmeroActivity.getString(R.string.string_loading));

        // Zoom can only be reset once a GPUImage exists, which is why that part is guarded by the
        // null check below.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.clearImage();
        if (gpuImageView.getGPUImage() != null) {
            gpuImageView.getGPUImage().resetZoomEffect();
            gpuImageView.enableZoom(true);
        }
        getPreviewView().setVisibility(View.VISIBLE);

        animateViewIn(getLoadingView(), new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // setImage decodes the URI and reports back through onImageLoaded; a null bitmap
                // there means the decode failed and leads to the error dialog.
                gpuImageView.setImage(uri, new GPUImage.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Bitmap bmp) {
                        lanmeroActivity.hideProgress();

                        if (bmp != null) {
                            imageEdited = false;

                            // The current bitmap is what tools and undo work on; the source bitmap
                            // is what previewOriginal shows while the compare button is held.
                            appInstance.setCurrentBitmap(bmp);
                            appInstance.setSourceBitmap(Utils.copyBitmap(bmp));

                            gpuImageView.setFilter(new GPUImageFilter());
                            // The view's aspect ratio is width divided by height; a 1200 by 800
                            // image gives 1.5, and a 600 by 900 image gives about 0.67.
                            gpuImageView.setRatio(((float) bmp.getWidth() / bmp.getHeight()));
                            scannerView.setImageView(bmp);

                            // Pins the preview to the bottom of its RelativeLayout parent, the
                            // same rule setBitmapToEditor applies, so both load paths lay out
                            // alike.
                            RelativeLayout.LayoutParams gpuParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
                            gpuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            gpuImageView.setLayoutParams(gpuParams);

                            updateButtonStates();
                            AdManager.getInstance().loadBannerById(lanmeroActivity, ((LanmeroActivity) lanmeroActivity).getAdContainer(), LanmeroFragment.this.getClass().getName(), "home");

                            // Once the image is in and written as the first undo state (the
                            // templatizer reads that file), the tool requested through FILTER_ID
                            // is resumed. The transform item is built here instead of being
                            // looked up.
                            saveBitmapInBackground(bmp, new ReadyCallback() {
                                @Override
                                public void onReady() {
                                    if (currentToolId > -1) {
                                        if (currentToolId == R.id.drawer_tools_transform) {
                                            final ToolRegistry.ToolItem item = new ToolRegistry.ToolItem(
                                                    R.id.drawer_tools_transform, R.string.string_tools_transform, R.drawable.transform_hometool);
                                            startToolFromItem(item);
                                        } else {
                                            // When the id is not in the registry, no tool opens
                                            // and the editor stays on its home panel.
                                            final ToolRegistry.ToolItem item = ToolRegistry.findItem(lanmeroActivity, currentToolId);
                                            if (item != null) {
                                                startToolFromItem(item);
                                            }
                                        }

                                    }
                                }
                            });
                        } else {
                            showLoadErrorDialog();
                        }

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The undo buttons are refreshed before loading starts, from whatever history indexes are
     * stored, and the edit-status flag is cleared because a newly picked image has no unsaved
     * edits yet.
     */
    public void setImageUri(final Uri uri) {
        imageUri = uri;
        updateButtonStates();
        HomeSettings.putBoolean(lanmeroActivity, "PREFF_EDIT_STATUS", false);
        loadImageFromUri(imageUri);
    }

    /**
     * Most buttons have two meanings: with a tool open the click goes to that tool, and on the
     * home screen undo and redo walk the saved history instead.
     */
    @Override
    public void onClick(View v) {

        // Stays "None" when the tool id is not found in the registry, so the analytics call still
        // gets a label.
        String eventLabel = "None";
        switch (v.getId()) {
            // The black background button only calls the open tool; on the home screen it does
            // nothing.
            case R.id.btnBgBlack:
                if (currentTool != null) {
                    currentTool.onGpuViewAttached(gpuImageView);
                }
                break;
            // Analytics for this button are logged only when a tool is open, since with no tool
            // the click has no effect.
            case R.id.btnInfo:
                if (currentTool != null) {
                    currentTool.onCancel();
                    AnalyticsTracker.getInstance().logTypedEvent("ActionEditPhoto", "Click Action", "Info");
                }
                break;
            // Transform and pan are handled alike: both toggle the tool's background zoom.
            case R.id.btnTransform:
            case R.id.btnPan:
                if (currentTool != null) {
                    currentTool.toggleBgZoom();
                }
                refreshToolbar();
                break;
            case R.id.btnZoom:
                if (currentTool != null) {
                    currentTool.toggleZoom();
                }
                refreshToolbar();
                break;
            case R.id.btnEraser:
                if (currentTool != null) {
                    currentTool.toggleEraser();
                }
                break;
            // With a tool open, this button finishes the tool's step through onDone. On the home
            // screen the flag and the disabled view keep a second tap from starting another
            // asynchronous load; undoAction calls the callback on each of its paths, so the button
            // is always enabled again.
            case R.id.btnUndo:
                if (currentTool != null) {
                    currentTool.onDone();
                } else {
                    if (!isUndoRedoBusy) {
                        isUndoRedoBusy = true;
                        v.setEnabled(false);
                        undoAction(new ReadyCallback() {
                            @Override
                            public void onReady() {
                                v.setEnabled(true);
                                updateButtonStates();
                                isUndoRedoBusy = false;
                            }
                        });
                    }
                }
                break;
            // With a tool open, this button refreshes the tool; on the home screen it mirrors the
            // undo branch above, with the same busy-flag and re-enable handshake.
            case R.id.btnRedo:
                if (currentTool != null) {
                    currentTool.refreshFragment();
                } else {
                    if (!isUndoRedoBusy) {
                        isUndoRedoBusy = true;
                        v.setEnabled(false);
                        redoAction(new ReadyCallback() {
                            @Override
                            public void onReady() {
                                v.setEnabled(true);
                                updateButtonStates();
                                isUndoRedoBusy = false;
                            }
                        });
                    }
                }
                break;
            // The GPU view is stored on the application before applying so the apply tasks work on
            // the same surface the user sees.
            case R.id.btnNext:
                LanmeroApplication.getInstance().setGpuImageView(getGpuImageView());
                ToolRegistry.ToolItem item = ToolRegistry.findItem(lanmeroActivity, currentToolId);
                if (item != null) {
                    eventLabel = lanmeroActivity.getResources().getString(item.gaLabelRes);
                }
                AnalyticsTracker.getInstance().logEditPhotoEvent(
                        eventLabel,
                        lanmeroActivity.getResources().getString(R.string.ga_photo_editor),
                        lanmeroActivity.getResources().getString(R.string.ga_applied));
                applyCurrentTool();
                break;
            // Cancel logs only when a tool was open, restores full-view zoom and the current
            // bitmap's aspect ratio, discards the tool's result through completeAction(false,
            // null) and then closes the tool through resetAll.
            case R.id.btnBack:
                if (currentTool != null) {
                    ToolRegistry.ToolItem tool = ToolRegistry.findItem(lanmeroActivity, currentToolId);
                    if (tool != null) {
                        eventLabel = lanmeroActivity.getResources().getString(tool.gaLabelRes);
                    }
                    AnalyticsTracker.getInstance().logEditPhotoEvent(
                            eventLabel,
                            lanmeroActivity.getResources().getString(R.string.ga_photo_editor),
                            lanmeroActivity.getResources().getString(R.string.ga_cancel));
                }
                getTopToolbar().removeAllViews();
                gpuImageView.enableCompleteView(true);
                gpuImageView.getGPUImage().resetZoomEffect();
                gpuImageView.enableZoom(true);

                // With no current bitmap the previous ratio is kept, which avoids dividing by a
                // missing image's size.
                if (LanmeroApplication.getInstance().getCurrentBitmap() != null) {
                    gpuImageView.setRatio(((float) LanmeroApplication.getInstance().getCurrentBitmap().getWidth() / LanmeroApplication.getInstance().getCurrentBitmap().getHeight()));
                }

                applyDefaultBackground();
                if (currentTool != null) {
                    currentTool.completeAction(false, null);
                }
                resetAll();
                gpuImageView.refreshLayout();
                break;
        }
    }

    /**
     * goBack both restores the preview and, when a tool id is set, runs resetToolState;
     * currentTool is then set to null again for the case where goBack left it in place, before the
     * undo buttons and cache are refreshed.
     */
    public void resetAll() {
        gpuImageView.getGPUImage().resetZoomEffect();
        gpuImageView.enableZoom(true);
        gpuImageView.setAlpha(1.0f);
        goBack();
        currentTool = null;
        updateButtonStates();
        ImageCache.clearCacheWithoutCallback(true);
    }

    /**
     * rootView is kept across calls, so the layout is inflated and wired only the first time;
     * later calls just detach the existing view from its old parent. The feed prefetch and window
     * colours below run on every call.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            updatePremiumBanner();
            rootView = inflater.inflate(layoutId, null);
            // A bitmap already held by the application takes priority over the IMAGE_URI argument
            // when choosing what to show.
            initialBitmap = appInstance.getCurrentBitmap();

            Bundle args = getArguments();
            if (args != null) {
                // These keys are the ones written by the static create*Args helpers at the end of
                // the class; a missing FILTER_ID gives -1, meaning no tool opens after loading.
                currentToolId = args.getInt("FILTER_ID", -1);
                imageUri = args.getParcelable("IMAGE_URI");
                imageEdited = args.getBoolean("IMAGE_EDITED", false);
                deeplinkUrl = args.getString("DEEPLINK_URL");
            }

            gpuImageView = (GPUImageView) rootView.findViewById(R.id.gpuimage);
            scannerView = (ScannerView) rootView.findViewById(R.id.scannerView);

            twoWaySlider = (TwoWaySlider) rootView.findViewById(R.id.seekBarTwoWay);

            contentLayout = (LinearLayout) rootView.findViewById(R.id.overlap_frame);
            layerView = (LinearLayout) rootView.findViewById(R.id.llLayerView);
            topPanel = (LinearLayout) rootView.findViewById(R.id.topPanel);
            transformButton = (CircleImageView) rootView.findViewById(R.id.btnTransform);

            cropSizeText = (TextView) rootView.findViewById(R.id.tvCropSize);
            panButton = (ImageView) rootView.findViewById(R.id.btnPan);
            zoomButton = (ImageView) rootView.findViewById(R.id.btnZoom);
            compareButton = (ImageView) rootView.findViewById(R.id.btnCompare);
            undoButton = (ImageView) rootView.findViewById(R.id.btnUndo);
            redoButton = (ImageView) rootView.findViewById(R.id.btnRedo);
            genericButton = (ImageView) rootView.findViewById(R.id.btnGeneric);
            eraserButton = (ImageView) rootView.findViewById(R.id.btnEraser);
            invertButton = (ImageView) rootView.findViewById(R.id.btnInvert);
            bgBlackButton = (ImageView) rootView.findViewById(R.id.btnBgBlack);
            eraseToggleButton = (ImageView) rootView.findViewById(R.id.btnEraser);
            seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
            seekContainer = (LinearLayout) rootView.findViewById(R.id.seekbarContainer);

            panButton.setOnClickListener(this);
            transformButton.setOnClickListener(this);
            zoomButton.setOnClickListener(this);
            bgBlackButton.setOnClickListener(this);

            // Holding the button shows the unedited picture (or, with a tool open, the tool's
            // unfiltered state), and releasing or cancelling the touch restores the current one.
            // Returning true consumes ACTION_DOWN so the matching ACTION_UP is delivered here.
            compareButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (currentTool != null) {
                                currentTool.resetFilter(gpuImageView);
                            } else {
                                previewOriginal(true);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (currentTool != null) {
                                currentTool.onEnter();
                            } else {
                                previewOriginal(false);
                            }
                            break;
                    }
                    return true;
                }
            });
            undoButton.setOnClickListener(this);
            redoButton.setOnClickListener(this);
            eraseToggleButton.setOnClickListener(this);
            refreshToolbar();

            // Both load paths end by opening the FILTER_ID tool when one was given.
            if (initialBitmap != null) {
                setBitmapToEditor(initialBitmap, imageEdited);
            } else if (imageUri != null) {
                setImageUri(imageUri);
            }

            analyticsScreenName = lanmeroActivity.getResources().getString(R.string.ga_home);

        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // The fragment itself receives the save-started and saved callbacks for GPUImageView
        // saves.
        setPictureSavedListener(this);
        AdManager.getInstance().preloadAds(lanmeroActivity);

        // Exactly one feed is prefetched per call: stickers when the sticker tool was requested,
        // backdrops otherwise.
        if (currentToolId == R.id.drawer_instant_stickers) {
            fetchStickers();
        } else {
            fetchBackdrops();
        }
        Window window = lanmeroActivity.getWindow();

        // draw the system bar backgrounds instead of a translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The translucent status flag is cleared because a translucent status bar would not show
        // the colour set on the next lines.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(getResources().getColor(R.color.app_background));
        window.setNavigationBarColor(getResources().getColor(R.color.app_background));

        return rootView;
    }

    /**
     * When the purchase manager reports features as blocked, the ad container is filled with a
     * premium bar whose height comes from the margin_50dp dimension and whose tap opens the pro
     * page; otherwise the container is emptied and hidden.
     */
    private void updatePremiumBanner() {
        if (PurchaseManager.getInstance().isFeatureBlocked()) {
            if (((LanmeroActivity) lanmeroActivity).getAdContainer() != null) {
                final View v = LayoutInflater.from(lanmeroActivity).inflate(R.layout.layout_premium, ((LanmeroActivity) lanmeroActivity).getAdContainer(), false);
                ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        lanmeroActivity.getResources().getDimensionPixelSize(R.dimen.margin_50dp));

                v.setLayoutParams(lparam);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lanmeroActivity.openProPage();
                    }
                });
                FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, v);
                ((LanmeroActivity) lanmeroActivity).getAdContainer().setVisibility(View.VISIBLE);
                ((LanmeroActivity) lanmeroActivity).getAdContainer().removeAllViews();
                ((LanmeroActivity) lanmeroActivity).getAdContainer().addView(v);
            }
        } else {
            ((LanmeroActivity) lanmeroActivity).getAdContainer().removeAllViews();
            ((LanmeroActivity) lanmeroActivity).getAdContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Handles request codes 1004 and 1005 and passes every result on to the superclass afterwards,
     * whichever code arrived.
     */
    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        ToolRegistry.ToolItem item;
        String title = null;

        switch (requestCode) {
            // On success, each cutout variant has its compare states switched off before the
            // current bitmap is reloaded on a worker thread; on any other result the matching tool
            // listener is set to null.
            case 1004:
                if (Activity.RESULT_OK == resultCode) {
                    lanmeroActivity.showProcessingDialog(false);
                    if (currentTool instanceof CutoutToolView3) {
                        ((CutoutToolView3) currentTool).showCompareState(false);
                        ((CutoutToolView3) currentTool).showBlackCompareState(false);
                    } else if (currentTool instanceof CutoutToolView) {
                        ((CutoutToolView) currentTool).setCompareSelected(false);
                        ((CutoutToolView) currentTool).setBlackCompareSelected(false);
                    } else if (currentTool instanceof CutoutToolView2) {
                        ((CutoutToolView2) currentTool).onCompareStateChanged(false);
                        ((CutoutToolView2) currentTool).updateCompareIcon(false);
                    }

                    new Thread(new ReloadCurrentBitmapTask(this)).start();
                } else {
                    if (currentTool instanceof CutoutToolView3) {
                        ((CutoutToolView3) currentTool).setCutoutListener(null);
                    } else if (currentTool instanceof CutoutToolView) {
                        ((CutoutToolView) currentTool).setToolListener(null);
                    } else if (currentTool instanceof EraserToolController) {
                        ((EraserToolController) currentTool).setOnApplyListener(null);
                    } else if (currentTool instanceof CutoutToolView2) {
                        ((CutoutToolView2) currentTool).setCallback(null);
                    }
                }
                break;
            // Reads the chosen item's position (0 when missing), category and parent category,
            // plus an optional image URI, and always treats the result as the backdrop tool.
            case 1005:
                if (Activity.RESULT_OK == resultCode) {
                    ((LanmeroApplication) appInstance).setGpuImageView(gpuImageView);

                    int backdropIndex = data.getIntExtra("SELECTED_STICKER_POSITION", 0);
                    Categories.Category backdropExtra = (Categories.Category) data.getSerializableExtra("SELECTED_STICKER");
                    Categories backdropParent = (Categories) data.getSerializableExtra("SELECTED_PARENT_STICKER");
                    currentToolId = getBackdropToolId();

                    item = ToolRegistry.findItem(lanmeroActivity, currentToolId);
                    Uri imageUriToDecorate = data.getParcelableExtra("IMAGE_URI");

                    if (item != null) {
                        title = lanmeroActivity.getResources().getString(item.titleRes);
                        toolTitle = title;
                        showTutorial = TutorialsManager.getInstance().hasTutorialForDrawerItem(lanmeroActivity, item.id);
                        onRefreshState();
                    }

                    // With no tool open, a new BackdropView is built and either loads the picked
                    // image or selects the picked category; with a tool already open, the choice
                    // is passed to it instead of building another.
                    if (currentTool == null) {
                        if (currentToolId == R.id.drawer_social_backdrop) {
                            gpuImageView.enableCompleteView(true);
                            currentTool = new BackdropView(lanmeroActivity, null);
                            currentTool.setGPUImageView(gpuImageView);
                            currentTool.setBitmap(appInstance.getCurrentBitmap());
                            BackdropView backdropView = ((BackdropView) currentTool);
                            if (imageUriToDecorate != null) {
                                backdropView.loadImageFromUri(imageUriToDecorate, false);
                            } else {
                                backdropView.selectCategory(
                                        backdropIndex, backdropExtra, backdropParent, false);
                            }

                            addFullView(currentTool.getOverlappingView());

                            setupCurrentTool();
                            showTutorialOnce("PREFF_BACKDROP_VISIT_COUNT");
                        }
                    } else {
                        // This branch casts to BackdropView, so it expects the open tool to be the
                        // backdrop tool whenever an image URI comes back.
                        if (imageUriToDecorate != null) {
                            ((BackdropView) currentTool).loadImageFromUri(imageUriToDecorate, true);
                        } else {
                            currentTool.onCategorySelected(backdropIndex, backdropExtra, backdropParent);
                        }
                    }


                } else {
                    // A cancelled pick with no tool open ends in goBack; currentToolId is then -1
                    // unless the FILTER_ID argument set it, so the activity is asked to leave the
                    // editor.
                    if (currentTool == null) {
                        goBack();
                    }
                }
                break;
        }

        super.onActivityResultReceived(requestCode, resultCode, data);
    }

    private int getBackdropToolId() {
        return R.id.drawer_social_backdrop;
    }

    private void setBusy(boolean status) {
    }

    /**
     * Button visibility for the tool comes first, then the tool's bottom panel. isEditable returns
     * true, so the ad branch depends only on BaseApplication.sessionValue: 0 empties the ad
     * container, any other value shows the edit banner.
     */
    private void setupCurrentTool() {
        updateToolVisibility(currentToolId);

        if (currentTool != null) {
            getMainToolbar().setBackgroundColor(ContextCompat.getColor(lanmeroActivity, R.color.app_default));
            showPanelView(currentTool.getPopulatedView());
        }

        refreshToolbar();

        if (isEditable()) {
            if (BaseApplication.sessionValue == 0) {
                ((LanmeroActivity) lanmeroActivity).getAdContainer().removeAllViews();
            } else {
                ((LanmeroActivity) lanmeroActivity).getAdContainer().setVisibility(View.VISIBLE);
                AdManager.getInstance().loadBannerById(lanmeroActivity, ((LanmeroActivity) lanmeroActivity).getAdContainer(), LanmeroFragment.this.getClass().getName(), "edit");
            }
        } else {
            ((LanmeroActivity) lanmeroActivity).getAdContainer().removeAllViews();
        }

    }

    private boolean isEditable() {
        return true;
    }

    public void refreshToolbar() {
    }

    private void hideEditButtons() {
        setCompareVisible(false);
        setUndoVisible(false);
        setRedoVisible(false);
    }

    /**
     * Marks the image as edited and closes the tool through goBack, which also resets the preview
     * to the current bitmap; the layout refresh is optional for callers that already refreshed it.
     */
    final void onEditsApplied(boolean didRefreshLayout) {
        imageEdited = true;

        goBack();

        ImageCache.clearCacheWithoutCallback(true);

        if (didRefreshLayout) {
            gpuImageView.refreshLayout();
        }

    }

    /**
     * Sets the edit-status flag to true; it goes back to false when a new image is set or a plain
     * save starts, so it records that edits exist that have not been saved.
     */
    public final void resetEditView() {
        getTopToolbar().removeAllViews();

        HomeSettings.putBoolean(lanmeroActivity,
                "PREFF_EDIT_STATUS", true);
        gpuImageView.enableCompleteView(true);
        gpuImageView.getGPUImage().resetZoomEffect();
        gpuImageView.enableZoom(true);

        applyDefaultBackground();
        gpuImageView.setAlpha(1.0f);
    }

    /**
     * For a null bitmap only the scale type changes and nothing else happens. Unlike
     * loadImageFromUri, this path does not wait for the background undo save before opening the
     * FILTER_ID tool.
     */
    private void setBitmapToEditor(Bitmap bitmap, boolean edited) {
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // An unedited bitmap becomes the next undo state, while an edited one is assumed to be in
        // the history already.
        if (bitmap != null) {
            if (!edited)
                saveBitmapInBackground(bitmap, null);

            appInstance.setCurrentBitmap(bitmap);
            gpuImageView.setRatio(((float) bitmap.getWidth() / bitmap.getHeight()));
            gpuImageView.setImage(appInstance.getCurrentBitmap());

            gpuImageView.setFilter(new GPUImageFilter());

            RelativeLayout.LayoutParams gpuParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
            gpuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            gpuImageView.setLayoutParams(gpuParams);
            if (getPreviewView() != null)
                getPreviewView().setVisibility(View.VISIBLE);

            showPanelView(getLoadingView());
            updateButtonStates();
            AdManager.getInstance().loadBannerById(lanmeroActivity, ((LanmeroActivity) lanmeroActivity).getAdContainer(), LanmeroFragment.this.getClass().getName(), "home");
            if (currentToolId > -1) {
                ToolRegistry.ToolItem item = ToolRegistry.findItem(lanmeroActivity, currentToolId);
                if (item != null)
                    startToolFromItem(item);
            }

        }
    }

    /**
     * The same panel view is reused, and a View can have only one parent, so it is removed from
     * any earlier parent before being returned for adding again.
     */
    private View getLoadingView() {
        if (loadingView == null) {
            loadingView = new HomeToolPanel(lanmeroActivity, this);
        }

        View rv = loadingView.getPopulatedView();
        if (rv.getParent() != null) {
            ((ViewGroup) rv.getParent()).removeView(rv);
        }

        return rv;
    }

    public void setProgressShown(boolean visible) {
    }

    /**
     * Compare is enabled only when there is an earlier undo state, since the original and current
     * image are then different.
     */
    final void updateButtonStates() {
        setCompareEnabled(canUndo());
        updateUndoIcon(canUndo());
        updateRedoIcon(canRedo());
    }

    private void updateRedoIcon(boolean canRedo) {
        if (redoButton != null) {
            redoButton.setVisibility(View.VISIBLE);
            redoButton.setEnabled(canRedo);
            redoButton.setImageDrawable(
                    ContextCompat
                            .getDrawable(lanmeroActivity, canRedo ? R.drawable.ic_action_normal_redo :
                                    R.drawable.ic_action_normal_redo_disabled));

        }
    }

    private void updateUndoIcon(boolean canUndo) {
        if (undoButton != null) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setEnabled(canUndo);
            undoButton.setImageDrawable(
                    ContextCompat
                            .getDrawable(lanmeroActivity,
                                    canUndo ? R.drawable.ic_action_normal_undo :
                                            R.drawable.ic_action_normal_undo_disabled));

        }
    }

    /**
     * Zoom and full view are turned off first, the application gets the GPU view, pending ads for
     * this class are dropped and currentTool is cleared. Cases ending in return set themselves up;
     * cases ending in break fall through to the shared setupCurrentTool, refresh and deeplink page
     * below.
     */
    private void startCurrentTool() {
        Bitmap bitmap = appInstance.getCurrentBitmap();
        gpuImageView.enableCompleteView(false);
        gpuImageView.enableZoom(false);
        ((LanmeroApplication) appInstance).setGpuImageView(gpuImageView);

        AdManager.getInstance().removePending(this.getClass().getName());

        clearContentLayout();
        currentTool = null;
        setTwoWayVisible(false);

        // With no current bitmap no tool is built and the load error dialog is shown.
        if (bitmap != null) {
            switch (currentToolId) {
                case R.id.drawer_instant_filter:
                    currentTool = new FilterView(lanmeroActivity, this);
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);

                    addCenteredView(currentTool.getOverlappingView());
                    showTutorialOnce("PREFF_FILTER_INFO_VISIT_COUNT");
                    break;
                case R.id.drawer_instant_stickers:
                    // When GPU filters cannot be used, no sticker tool is built and the shared
                    // setup below runs with currentTool still null.
                    if (Utils.canUseGpuFilter(lanmeroActivity)) {
                        gpuImageView.enableCompleteView(true);

                        // currentTool was set to null a few lines above, so a new sticker menu is
                        // built on each start.
                        if (currentTool == null)
                            currentTool = new StickerFilterMenu(lanmeroActivity, this);
                        currentTool.setDeeplinkUrl(deeplinkUrl);
                        deeplinkUrl = null;
                        setCompareVisible(false);
                        ((StickerFilterMenu) currentTool).setLayerType(LayerType.STICKER);
                        currentTool.setGPUImageView(gpuImageView);
                        currentTool.setBitmap(bitmap);

                        // Add a small delay to allow the view to be properly attached to window
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentTool != null) {
                                    addFullView(currentTool.getOverlappingView());
                                }
                            }
                        }, 50);
                        break;

                    }
                    break;
                case R.id.drawer_tools_adjustment:
                    currentTool = new AdjustmentViewFilters(lanmeroActivity, this);
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);

                    addCenteredView(currentTool.getOverlappingView());
                    setInvertVisible(false);
                    break;
                // The transform tool adds no overlay view here; it relies on the shared setup
                // below.
                case R.id.drawer_tools_transform:
                    currentTool = new TransformToolView(lanmeroActivity, this);
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);
                    break;
                case R.id.drawer_social_backdrop:
                    gpuImageView.enableCompleteView(true);
                    currentTool = new BackdropView(lanmeroActivity, this);
                    currentTool.setDeeplinkUrl(deeplinkUrl);
                    deeplinkUrl = null;
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);
                    addFullView(currentTool.getOverlappingView());
                    setupCurrentTool();
                    showTutorialOnce("PREFF_BACKDROP_VISIT_COUNT");
                    setTwoWayVisible(false);
                    return;
                // The templatiser runs a cutout on the current undo file and then opens its own
                // activity; no tool is kept in this fragment, so the method returns without setup.
                case R.id.drawer_creative_templatiser:
                    TemplatizerHelper.cutoutPickedImage(lanmeroActivity, Uri.fromFile(ImageCache.getCurrentUndoFile()), new ActionCallback() {
                        @Override
                        public void onAction() {
                            openTemplatizerActivity();
                        }
                    });
                    return;
                case R.id.drawer_creative_cutout_lasso:
                    gpuImageView.enableCompleteView(true);
                    currentTool = new CutoutToolView(lanmeroActivity, this);
                    ((CutoutToolView) currentTool).setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);
                    ((CutoutToolView) currentTool).setCompareView(compareButton);
                    ((CutoutToolView) currentTool).setBlackCompareView(bgBlackButton);
                    ((CutoutToolView) currentTool).setIntermediateBackListener(this);
                    addFullView(currentTool.getOverlappingView());
                    setupCurrentTool();
                    showTutorialOnce("PREFF_CUTOUT_LASSO_VISIT_COUNT");
                    return;
                case R.id.drawer_creative_eraser:
                    gpuImageView.enableCompleteView(true);
                    currentTool = new EraserToolController(lanmeroActivity, this);
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);

                    addFullView(currentTool.getOverlappingView());
                    setHelpText(lanmeroActivity.getString(R.string.eraser_help_text));
                    setupCurrentTool();
                    showTutorialOnce("PREFF_ERASER_VISIT_COUNT");
                    return;
                case R.id.drawer_creative_magic_cutout:

                    if (editToolbar != null && currentTool != null) {
                        break;
                    }
                    // Cleared before each new magic cutout session.
                    TemplatizerHelper.cutoutCounted = false;
                    currentTool = new CutoutToolView2(lanmeroActivity, this);
                    gpuImageView.enableCompleteView(true);
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);
                    ((CutoutToolView2) currentTool).setCompareView(compareButton);
                    ((CutoutToolView2) currentTool).setBlackCompareView(bgBlackButton);
                    addFullView(currentTool.getOverlappingView());
                    addFullView(currentTool.getOverlappingView());
                    setupCurrentTool();
                    showTutorialOnce("PREFF_CUTOUT_VISIT_COUNT");
                    return;
                case R.id.drawer_creative_cutout:
                    gpuImageView.enableCompleteView(true);
                    currentTool = new CutoutToolView3(lanmeroActivity, this);
                    currentTool.setGPUImageView(gpuImageView);
                    currentTool.setBitmap(bitmap);

                    ((CutoutToolView3) currentTool).setCompareView(compareButton);
                    ((CutoutToolView3) currentTool).setBlackCompareView(bgBlackButton);
                    addFullView(currentTool.getOverlappingView());

                    setHelpText(lanmeroActivity.getString(R.string.object_help_text));

                    setupCurrentTool();
                    showTutorialOnce("PREFF_CUTOUT_VISIT_COUNT");
                    return;
                default:
                    break;
            }
            // Shared tail for the cases that break: button and panel setup, a layout refresh and
            // the deeplink manager's payload as the tool's starting page.
            setupCurrentTool();
            gpuImageView.refreshLayout();
            if (currentTool != null)
                currentTool.setDefaultPage(DeeplinkManager.getInstance().getPayload());
        } else {
            showLoadErrorDialog();
        }
    }

    /**
     * TextUtils.isEmpty is also true for null, so a missing path sends an empty string in the
     * cutoutUri extra. FLAG_ACTIVITY_SINGLE_TOP reuses the templatizer activity when it is already
     * on top of the stack.
     */
    private void openTemplatizerActivity() {
        String imageFilePath = LanmeroApplication.getInstance().getSecondUri().getPath();
        Intent intent = new Intent(lanmeroActivity, TemplatizerActivity.class);
        intent.putExtra("cutoutUri", TextUtils.isEmpty(imageFilePath) ? "" : imageFilePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        lanmeroActivity.startActivity(intent);
    }

    /**
     * Used when the templatiser is picked as a tool item: the activity's background-removal
     * fragment runs on the current undo file, and the templatizer opens with its editor once a
     * bitmap comes back.
     */
    private void openTemplatizer() {
        lanmeroActivity.showRemoveBgFragment(new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                TemplatizerHelper.launchTemplatizerActivity(lanmeroActivity, new TemplatizerBuilder().setShowEditor(true).build());
            }
        }, Uri.fromFile(ImageCache.getCurrentUndoFile()).getPath());
    }

    private void setTwoWayVisible(boolean visible) {
        if (twoWaySlider != null) {
            twoWaySlider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Confirming throws away the eraser or magic cutout's unsaved work before closing the tool and
     * logging a cancel; the negative button only dismisses the dialog. It is shown only while the
     * activity is alive.
     */
    public void showUnsavedDialog() {

        final AlertDialog alert = new AlertDialog.Builder(lanmeroActivity, R.style.CustomDialogTheme).setCancelable(true).
                setMessage(R.string.unsaved_changes_cutout_warning).
                setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (currentTool instanceof EraserToolController) {
                            ((EraserToolController) currentTool).resetHistory();
                        } else if (currentTool instanceof CutoutToolView2) {
                            ((CutoutToolView2) currentTool).resetCutoutMask();
                        }

                        goBack();
                        ToolRegistry.ToolItem item = ToolRegistry.findItem(lanmeroActivity, currentToolId);
                        String eventLabel = item != null ? lanmeroActivity.getResources().getString(item.gaLabelRes) : "None";
                        AnalyticsTracker.getInstance().logEditPhotoEvent(
                                eventLabel,
                                lanmeroActivity.getResources().getString(R.string.ga_photo_editor),
                                lanmeroActivity.getResources().getString(R.string.ga_cancel));
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        if (!alert.isShowing() && lanmeroActivity.isActivityAlive())
            alert.show();
    }

    /**
     * A newly selected bitmap is treated as unedited, so it is saved as a new undo state before it
     * is shown.
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        setBitmapToEditor(bitmap, false);
    }

    public GPUImageView getGpuImageView() {
        return gpuImageView;
    }

    public TwoWaySlider getTwoWaySlider() {
        return twoWaySlider;
    }

    public LinearLayout getLayerView() {
        return layerView;
    }

    /**
     * Object removal is routed through the model check and sets its tool id only later; every
     * other tool sets currentToolId here and starts at once. No current bitmap means no tool and
     * an error dialog.
     */
    public void startTool(final int toolId) {
        Bitmap bitmap = appInstance.getCurrentBitmap();
        if (bitmap != null) {
            // removing objects needs the downloaded model first
            if (toolId == R.id.drawer_creative_remove_object) {
                ensureModelAndStart(bitmap, toolId);
                return;
            }
            currentToolId = toolId;
            startCurrentTool();
            AdManager.getInstance().preloadAds(lanmeroActivity);
        } else {
            showLoadErrorDialog();
        }
    }

    private void markModelCancelled() {
        modelLoadCancelled = true;
    }

    /**
     * The model file is downloaded from the inference library's base URL only when it is missing
     * on disk. The cancel flag is reset and the cancel callback registered before each download;
     * completion opens the tool unless it was cancelled, and an error only closes the loader, so
     * the tool does not open.
     */
    private void ensureModelAndStart(final Bitmap targetBitmap, final int toolId) {
        final File modelFile = FileStorage.getInstance()
                .resolveImageFile("lamaquant.ort");
        if (!modelFile.exists()) {
            modelLoadCancelled = false;
            LanmeroApplication.getInstance().setCancelCallback(this::markModelCancelled);
            FeedImageLoader.getInstance().fetchFile(
                    ONNXInference.MODEL_BASE_URL + "lamaquant.ort",
                    modelFile.getPath(),
                    new DownloadListener() {
                        @Override
                        public void onStart() {
                            LanmeroApplication.getInstance()
                                    .showLoader(getActivity(), false, "");
                        }

                        @Override
                        public void onProgress(int percent) {
                            LanmeroApplication.getInstance().updateLoaderPercent(percent);
                        }

                        @Override
                        public void onComplete(String filePath) {
                            LanmeroApplication.getInstance().dismissLoader();
                            if (!modelLoadCancelled) {
                                startTool(targetBitmap, toolId);
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            LanmeroApplication.getInstance().dismissLoader();
                        }
                    });
        } else {
            // With the model already present, the tool opens at once with no loader.
            startTool(targetBitmap, toolId);
        }
    }

    /**
     * The tool id is set before onRefreshState so the action bar built there is the one for object
     * removal, which marks it as the final screen. The tool gets the bitmap directly and is not
     * given the GPU view.
     */
    private void startTool(final Bitmap targetBitmap, final int toolId) {
        currentToolId = toolId;
        onRefreshState();
        gpuImageView.enableCompleteView(false);
        setTwoWayVisible(false);

        currentTool = new RemoveObjectView(lanmeroActivity, this);
        currentTool.setBitmap(targetBitmap);
        addFullView(currentTool.getOverlappingView());
        showTutorialIfNeeded("PREF_REMOVE_OBJECT_VISIT_COUNT");
        setupCurrentTool();

        setBusy(false);
        setProgressShown(false);

        gpuImageView.refreshLayout();
        if (currentTool != null)
            currentTool.setDefaultPage(DeeplinkManager.getInstance().getPayload());

        // Disabling Next is posted 100 ms later so it runs after the action bar built above is in
        // place.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setToolbarActive(false);
            }
        }, 100L);
    }

    public void setToolbarActive(boolean active) {
        if (cutoutToolbar != null)
            cutoutToolbar.setNextEnabled(active);
        if (editToolbar != null)
            editToolbar.setNextEnabled(active);
    }

    /**
     * Reads the visit count for the key and shows the intro dialog only when it is below 1 and
     * object removal is open; this method does not write the count.
     */
    public void showTutorialIfNeeded(String key) {
        int count = HomeSettings.getInt(lanmeroActivity, key, 0);
        if (count < 1) {
            if (currentToolId == R.id.drawer_creative_remove_object) {
                showDialogFor(lanmeroActivity);
            }
        }
    }

    public void showDialogFor(LanmeroBaseActivity activity) {
        ActivityDialog dialog = new ActivityDialog(activity);
        dialog.show();
    }

    /**
     * The slider starts at 50 and is stored in sliderPanel so showSeekbarPanel can bring it back;
     * the panel is shown only when visible is true.
     */
    private void showCollageSliderDefault(final ItemIndexCallback callback, final boolean visible) {
        getSizeView().removeAllViews();

        ((LanmeroActivity) lanmeroActivity).setSliderProgress(50);
        sliderPanel = new MagicBrushPanel(lanmeroActivity, this);

        sliderPanel.setupSlider(lanmeroActivity.getString(R.string.string_collage_radius), 50, new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        ((LanmeroActivity) lanmeroActivity).setSliderProgress(progress);
                        if (seekBar.getProgress() != progress) {
                            ((LanmeroActivity) lanmeroActivity).onSliderTouch();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        ((LanmeroActivity) lanmeroActivity).setSliderProgress(seekBar.getProgress());
                        ((LanmeroActivity) lanmeroActivity).onSliderTouch();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (callback != null) {
                            int progress = seekBar.getProgress();
                            // The ends are pulled in to 1 and 99 before mapping: 0 becomes 1 and
                            // gives ceil(0.2) = 1, 50 gives ceil(10.0) = 10, 73 gives ceil(14.6) =
                            // 15, and 100 becomes 99 and gives ceil(19.8) = 20.
                            if (progress == 0) {
                                progress++;
                            } else if (progress == 100) {
                                progress--;
                            }
                            // maps the 1..99 slider range onto 1..20
                            callback.onItemIndex((int) Math.ceil((progress * 20) / 100f));
                        }
                        ((LanmeroActivity) lanmeroActivity).onSliderRelease();
                    }
                }
                , new ActionPairCallback() {
                    @Override
                    public void onFirstAction() {

                    }

                    @Override
                    public void onSecondAction() {
                        ViewTransitions.hideSizeView(LanmeroFragment.this);
                    }
                }
        );

        if (visible) {
            // The tool type picks the slider variant: sticker and backdrop tools get one layout,
            // other tools the other.
            View sliderView = sliderPanel.getSliderView(currentTool instanceof StickerFilterMenu || currentTool instanceof BackdropView);
            if (sliderView != null) {
                getSizeView().removeAllViews();
                getSizeView().addView(sliderView);
                ViewTransitions.showSizeView(LanmeroFragment.this);
            }
        }
    }

    /**
     * Unlike the default slider, the callback here gets the raw 0 to 100 progress, and this panel
     * is not kept in sliderPanel.
     */
    public void showCollageSlider(final ItemIndexCallback callback, final int defaultProgress, boolean visible) {
        getSizeView().removeAllViews();
        ((LanmeroActivity) lanmeroActivity).setSliderProgress(defaultProgress);
        MagicBrushPanel panel = new MagicBrushPanel(lanmeroActivity, this);
        panel.setupSlider(lanmeroActivity.getString(R.string.string_collage_radius), defaultProgress, new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        ((LanmeroActivity) lanmeroActivity).setSliderProgress(progress);
                        if (seekBar.getProgress() != progress) {
                            ((LanmeroActivity) lanmeroActivity).onSliderTouch();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        ((LanmeroActivity) lanmeroActivity).setSliderProgress(seekBar.getProgress());
                        ((LanmeroActivity) lanmeroActivity).onSliderTouch();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (callback != null) {
                            callback.onItemIndex(seekBar.getProgress());
                        }
                        ((LanmeroActivity) lanmeroActivity).onSliderRelease();
                    }
                }
                , new ActionPairCallback() {
                    @Override
                    public void onFirstAction() {

                    }

                    @Override
                    public void onSecondAction() {
                        ViewTransitions.hideSizeView(LanmeroFragment.this);
                    }
                }
        );

        if (visible) {
            View sliderView = panel.getSliderView(currentTool instanceof StickerFilterMenu || currentTool instanceof BackdropView);
            if (sliderView != null) {
                getSizeView().removeAllViews();
                getSizeView().addView(sliderView);
                ViewTransitions.showSizeView(LanmeroFragment.this);
            }
        }
    }

    /**
     * A brushType of 0 or more is used as the starting progress for a panel that is built but not
     * shown; -1 and below give the default slider, shown when viewSwitchAllowed is true. Either
     * way the edit buttons, crop size and top toolbar are then hidden.
     */
    public void showSlider(ItemIndexCallback callback, int brushType, final boolean viewSwitchAllowed, boolean showHandle) {
        if (brushType > -1) {
            showCollageSlider(callback, brushType, false);
        } else {
            showCollageSliderDefault(callback, viewSwitchAllowed);
        }
        hideEditButtons();
        setPanVisible(showHandle);
        setCropSizeVisible(false);
        getTopToolbar().removeAllViews();
        getTopToolbar().setVisibility(View.GONE);
    }

    /**
     * Uses the panel's populated view rather than its slider view, and reports the raw progress
     * through IndexCallback when the touch ends.
     */
    public void showBrushSlider(final IndexCallback callback, final int defaultProgress, boolean viewSwitchAllowed) {

        getSizeView().removeAllViews();
        ((LanmeroActivity) lanmeroActivity).setSliderProgress(defaultProgress);
        MagicBrushPanel panel = new MagicBrushPanel(lanmeroActivity, this);
        panel.setupSlider(lanmeroActivity.getString(R.string.string_strength), defaultProgress,
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        ((LanmeroActivity) lanmeroActivity).setSliderProgress(progress);

                        if (seekBar.getProgress() != progress) {
                            ((LanmeroActivity) lanmeroActivity).onSliderTouch();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                        ((LanmeroActivity) lanmeroActivity).setSliderProgress(seekBar.getProgress());
                        ((LanmeroActivity) lanmeroActivity).onSliderTouch();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        if (callback != null) {
                            callback.onIndex(seekBar.getProgress());
                        }
                        ((LanmeroActivity) lanmeroActivity).onSliderRelease();
                    }

                },
                new ActionPairCallback() {
                    @Override
                    public void onFirstAction() {
                    }

                    @Override
                    public void onSecondAction() {
                        ViewTransitions.hideSizeView(LanmeroFragment.this);
                    }
                });

        if (viewSwitchAllowed) {

            View populatedView = panel.getPopulatedView();
            if (populatedView != null) {
                getSizeView().removeAllViews();
                getSizeView().addView(populatedView);
                ViewTransitions.showSizeView(LanmeroFragment.this);
            }

        }

    }

    /**
     * Only filter, adjustment, transform, backdrop and magic cutout change the buttons here; any
     * other id leaves them as they are.
     */
    public void updateToolVisibility(int toolId) {
        if (toolId == R.id.drawer_instant_filter) {
            setCompareEnabled(true);
            setCompareVisible(true);
            setUndoVisible(false);
            setRedoVisible(false);
        } else if (toolId == R.id.drawer_tools_adjustment) {
            setCompareEnabled(true);
            setCompareVisible(true);
            setUndoVisible(false);
            setRedoVisible(false);
        } else if (toolId == R.id.drawer_tools_transform ||
                toolId == R.id.drawer_social_backdrop) {
            setCompareEnabled(true);
            setCompareVisible(false);
            setUndoVisible(false);
            setRedoVisible(false);
        } else if (toolId == R.id.drawer_creative_magic_cutout) {
            setCompareEnabled(true);
            setCompareVisible(false);
            setUndoVisible(false);
            setRedoVisible(false);
            // the eraser toggle (the tool's toggleEraser) enters the mode whose brushes show their size slider
            setEraseVisible(true);
        }
    }

    /**
     * The templatiser item does not open a tool here. For other items the title and tutorial flag
     * are set first, because onRefreshState, run after the tool starts, builds the action bar from
     * them.
     */
    public void startToolFromItem(ToolRegistry.ToolItem toolItem) {
        if (toolItem.id == R.id.drawer_creative_templatiser) {
            openTemplatizer();
            return;
        }
        String title = lanmeroActivity.getResources().getString(toolItem.titleRes);
        toolTitle = title;
        showTutorial = TutorialsManager.getInstance().hasTutorialForDrawerItem(lanmeroActivity, toolItem.id);
        startTool(toolItem.id);
        onRefreshState();
    }

    /**
     * The tool id is cleared before onRefreshState so the default branch builds the home action
     * bar. The home button set is then restored, and the tool is detached last; the image cache is
     * cleared only when a tool was open.
     */
    public void resetToolState() {
        currentToolId = -1;
        toolTitle = null;
        sliderPanel = null;
        onRefreshState();
        contentLayout.removeAllViews();
        getTopToolbar().removeAllViews();
        getTopToolbar().setVisibility(View.GONE);
        showPanelView(getLoadingView());

        setCompareVisible(true);
        setUndoVisible(true);
        setRedoVisible(true);
        setPanVisible(false);
        setTransformVisible(false);
        setZoomVisible(false);
        setBgBlackVisible(false);
        setCropSizeVisible(false);
        hideTopPanel();
        // a tool's bottom panel (a layer's opacity bar) closes with the tool
        getBottomToolbar().removeAllViews();
        getBottomToolbar().setVisibility(View.GONE);
        setGenericVisible(false);
        setInvertVisible(false);
        setTwoWayVisible(false);
        setEraseVisible(false);
        // the magic cutout's eraser mode showed the activity's eraser toolbar; it closes with the tool
        ((LanmeroActivity) lanmeroActivity).setEraserToolbarVisible(false);
        updateButtonStates();
        if (editToolbar != null)
            editToolbar.setCutoutLeftMessageEnable(false);
        getMainToolbar().setVisibility(View.VISIBLE);

        if (currentTool != null) {
            if (currentTool instanceof BackdropView) {
                ((BackdropView) currentTool).resetMaskCancel();
            }
            ImageCache.clearCacheWithoutCallback(true);
            currentTool.onDetach();
            currentTool = null;
        }

        // Clears the deeplink payload so the next tool does not open on the old page.
        DeeplinkManager.getInstance().clear();
    }

    /**
     * Switches the preview between the source bitmap (while pressed) and the current bitmap,
     * resetting the aspect ratio and filter each time; a missing bitmap or view leaves the preview
     * unchanged.
     */
    public void previewOriginal(boolean shouldActivate) {
        if (gpuImageView != null) {
            if (shouldActivate) {
                Bitmap originalBitmap = appInstance.getSourceBitmap();
                if (originalBitmap != null) {
                    gpuImageView.setRatio(((float) originalBitmap.getWidth() / originalBitmap.getHeight()));
                    gpuImageView.resetImage(originalBitmap);
                    gpuImageView.setFilter(new GPUImageFilter());
                }
            } else {
                Bitmap currentBitmap = appInstance.getCurrentBitmap();
                if (currentBitmap != null) {
                    gpuImageView.setRatio(((float) currentBitmap.getWidth() / currentBitmap.getHeight()));
                    gpuImageView.resetImage(currentBitmap);
                    gpuImageView.setFilter(new GPUImageFilter());
                }
            }
        }
    }

    public void setZoomVisible(boolean visible) {
        if (visible) {
            zoomButton.setVisibility(View.VISIBLE);
        } else {
            zoomButton.setVisibility(View.GONE);
        }
    }

    public void setUndoVisible(boolean visible) {
        if (visible) {
            undoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
        }
    }

    public void setRedoVisible(boolean visible) {
        if (visible) {
            redoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
        }
    }

    public void setCropSizeVisible(boolean cropSizeVisible) {
        if (cropSizeText != null) {
            cropSizeText.setVisibility(cropSizeVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Slides the panel into the main toolbar when both exist, and clears its disappearing children
     * even when nothing was animated.
     */
    public void animateViewIn(View animationView, Animation.AnimationListener al) {
        if (getMainToolbar() != null && animationView != null)
            ViewTransitions.showViewWithListener(lanmeroActivity, animationView,
                    getMainToolbar(), true, al);
        // a panel replaced mid-slide is not drawn on over the new one
        if (getMainToolbar() != null) getMainToolbar().clearDisappearingChildren();
    }

    public void setInvertVisible(boolean visible) {
        if (visible) {
            invertButton.setVisibility(View.VISIBLE);
        } else {
            invertButton.setVisibility(View.GONE);
        }
    }

    public View getInvertButton() {
        return invertButton;
    }

    public void setBgBlackVisible(boolean visible) {
        bgBlackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes this fragment as the save listener, so onPictureSaveStarted and onPictureSaved here
     * report progress. The request returns later through storagePermissionChanged.
     */
    @Override
    public void requestSaveWithListener(boolean isPng, int quality) {
        lanmeroActivity.requestStoragePermissionWithData(new StorageParam(isPng, quality, LanmeroFragment.this, false));
    }

    /**
     * A silent request has no listener and sets share to true, so storagePermissionChanged hands
     * it to the capture task instead of saving to Pictures.
     */
    @Override
    public void requestSilentSave(boolean isPng, int quality) {
        lanmeroActivity.requestStoragePermissionWithData(new StorageParam(isPng, quality, null, true));
    }

    public void requestSave(boolean isPng, int quality, GPUImageView.OnPictureSavedListener listener) {
        lanmeroActivity.requestStoragePermissionWithData(new StorageParam(isPng, quality, listener, false));
    }

    /**
     * Undo needs an earlier state: index 0 holds only the first saved image, and the default -1
     * means nothing was saved, so both give false.
     */
    public boolean canUndo() {
        return HomeSettings.getInt(lanmeroActivity,
                "bundle_current_index_for_undo_states", -1) > 0;
    }

    /**
     * Redo needs a later saved state: with index 2 and count 5, 2 < 4 is true; with index 4 it is
     * false. A fresh history (-1 and 0) gives -1 < -1, which is false.
     */
    public boolean canRedo() {
        return HomeSettings.getInt(lanmeroActivity, "bundle_current_index_for_undo_states", -1)
                < HomeSettings.getInt(lanmeroActivity, "bundle_index_count_for_undo_states", 0) - 1;
    }

    /**
     * Loads the state one before the current index, for example state 2 when the index is 3, and
     * writes the new index only once the load returns, even when the bitmap comes back null. The
     * callback runs on every path, including when nothing can be undone.
     */
    public void undoAction(final ReadyCallback callback) {

        if (canUndo()) {

            int currentIndex = HomeSettings.getInt(lanmeroActivity,
                    "bundle_current_index_for_undo_states", -1);
            final int prev = currentIndex - 1;
            if (currentIndex > -1) {
                ImageCache.loadCachedBitmapAsync(lanmeroActivity,
                        prev, new BitmapResultCallback() {
                            @Override
                            public void onBitmapResult(Bitmap bitmap) {
                                // The index moves back even when the load fails; the preview is
                                // only replaced when a bitmap arrived.
                                HomeSettings.putInt(lanmeroActivity,
                                        "bundle_current_index_for_undo_states", prev);
                                if (bitmap != null) {
                                    appInstance.setCurrentBitmap(bitmap);
                                    gpuImageView.setRatio(((float) bitmap.getWidth() / bitmap.getHeight()));
                                    gpuImageView.resetImage(bitmap);
                                    gpuImageView.setFilter(new GPUImageFilter());
                                }

                                if (callback != null) {
                                    callback.onReady();
                                }

                            }
                        });
            } else {
                if (callback != null) {
                    callback.onReady();
                }
            }

        } else {
            if (callback != null) {
                callback.onReady();
            }
        }

    }

    /**
     * Same shape as undoAction, one state forward: index 1 with count 4 loads state 2 and stores
     * 2.
     */
    public void redoAction(final ReadyCallback callback) {
        if (canRedo()) {
            int currentIndex = HomeSettings.getInt(lanmeroActivity,
                    "bundle_current_index_for_undo_states", -1);
            final int totalIndexCount = HomeSettings.getInt(lanmeroActivity,
                    "bundle_index_count_for_undo_states", 0);
            final int next = (currentIndex + 1);
            if (next < totalIndexCount) {
                ImageCache.loadCachedBitmapAsync(lanmeroActivity,
                        next, new BitmapResultCallback() {
                            @Override
                            public void onBitmapResult(Bitmap bitmap) {
                                HomeSettings.putInt(lanmeroActivity,
                                        "bundle_current_index_for_undo_states", next);
                                if (bitmap != null) {
                                    appInstance.setCurrentBitmap(bitmap);
                                    gpuImageView.setRatio(((float) bitmap.getWidth() / bitmap.getHeight()));
                                    gpuImageView.resetImage(bitmap);
                                    gpuImageView.setFilter(new GPUImageFilter());
                                }

                                if (callback != null) {
                                    callback.onReady();
                                }

                            }
                        });
            } else {
                if (callback != null) {
                    callback.onReady();
                }
            }
        } else {
            if (callback != null) {
                callback.onReady();
            }
        }
    }

    /**
     * Only a count below 1 does anything: the tutorial for the open tool, when it has a type,
     * launches 250 ms later, and the count then becomes 1, so later calls with the same key show
     * nothing.
     */
    public void showTutorialOnce(String key) {
        int tutorialVisitCount = HomeSettings
                .getInt(lanmeroActivity, key, 0);
        if (tutorialVisitCount < 1) {
            // show tutorial for this feature
            if (tutorialVisitCount < 1) {
                TutorialsManager.Type type = null;
                Intent intent = new Intent(lanmeroActivity,
                        VideoPlayerActivity.class);
                if (currentToolId == R.id.drawer_creative_cutout_lasso) {
                    type = TutorialsManager.Type.CUTOUT;
                } else if (currentToolId == R.id.drawer_creative_eraser) {
                    type = TutorialsManager.Type.ERASER;
                } else if (currentToolId == R.id.drawer_instant_filter) {
                    type = TutorialsManager.Type.FILTER;
                } else if (currentToolId == R.id.drawer_instant_stickers) {
                    type = TutorialsManager.Type.STICKERS;
                } else if (currentToolId == R.id.drawer_creative_cutout) {
                    type = TutorialsManager.Type.OBJECT;
                } else if (currentToolId == R.id.drawer_instant_stickers) {
                    type = TutorialsManager.Type.STICKERS;
                }
                final TutorialsManager.Type tutorialType = type;

                // Tools without a tutorial type, such as the backdrop, still get their count
                // raised below, so they also run this block once.
                if (type != null) {
                    Handler handlerTimer = new Handler();
                    handlerTimer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TutorialsManager.getInstance().launchTutorial(
                                    lanmeroActivity, tutorialType);
                        }
                    }, 250);
                }
            }

            HomeSettings.putInt(lanmeroActivity,
                    key, tutorialVisitCount + 1);
        }
    }

    public void stopScanner() {
        if (scannerView != null)
            scannerView.stop();
    }

    /**
     * Cannot be dismissed by tapping outside or Back; only the positive button closes it. It is
     * shown only while the activity is alive.
     */
    public void showLoadErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lanmeroActivity, R.style.CustomDialogTheme);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(lanmeroActivity.getString(R.string.error_load_image));
        alertDialogBuilder.setPositiveButton(lanmeroActivity.getString(R.string.got_it),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = alertDialogBuilder.create();
        if (lanmeroActivity.isActivityAlive())
            alertDialog.show();
    }

    /**
     * true starts the scanner sweep; false lets it finish and then runs the callback.
     */
    public void setScannerActive(boolean active, SimpleActionCallback callback) {
        if (scannerView != null) {
            if (active) {
                scannerView.startScanning();
            } else {
                scannerView.stopScanning(callback);
            }
        }
    }

    /**
     * Hides the edit buttons and slides a centred 16 sp hint into the top toolbar, with a height
     * from the home_toolbar_height dimension.
     */
    public void setHelpText(String helpText) {
        hideEditButtons();
        TextView textView = new TextView(lanmeroActivity);
        textView.setBackgroundColor(ContextCompat.getColor(lanmeroActivity, R.color.content_background));
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(helpText);
        textView.setGravity(Gravity.CENTER);
        // Horizontal padding is 10 dp in pixels and vertical padding half of that in integer
        // division; at three pixels per dp that is 30 and 15.
        int padding = Utils.dpToPxValue(10);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                lanmeroActivity.getResources().getDimensionPixelSize(R.dimen.home_toolbar_height));
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        // a closed panel left the compact bar collapsed to 0 (hideMainViewAndCollapse); the hint takes its own height
        getTopToolbar().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewTransitions.showView(lanmeroActivity, textView, getTopToolbar(), true);
    }

    /**
     * Only the lasso cutout reacts; the bar it uses is expected to be editToolbar, set by
     * onRefreshState when the lasso opened.
     */
    @Override
    public void onClear() {
        if (currentToolId == R.id.drawer_creative_cutout_lasso) {
            // For the lasso tool, the current toolbar is taken as the cutout bar and sent back to
            // the lasso's first step. Other tools ignore this.
            cutoutToolbar = editToolbar;
            cutoutToolbar.resetStepCount();
        }
    }

    /**
     * Restores the preview to the current bitmap with a plain filter and discards the open tool's
     * result before deciding where to go.
     */
    @Override
    public void goBack() {
        // an open slider panel gives the action bar back its height
        ViewTransitions.hideMainViewAndCollapse(this);
        getTopToolbar().removeAllViews();
        gpuImageView.enableCompleteView(true);
        gpuImageView.getGPUImage().resetZoomEffect();
        gpuImageView.enableZoom(true);

        gpuImageView.resetImage(appInstance.getCurrentBitmap());

        gpuImageView.setFilter(new GPUImageFilter());
        applyDefaultBackground();
        if (currentTool != null) {
            currentTool.completeAction(false, null);
        }
        gpuImageView.setAlpha(1.0f);
        gpuImageView.refreshLayout();
        hideSeekbarPanel();
        // A tool id above 0 closes the tool and stays in the editor; -1 hides the main toolbar and
        // asks the activity to go back; any other value does neither.
        if (currentToolId > 0) {
            currentToolId = -1;
            resetToolState();
        } else if (currentToolId == -1) {
            getMainToolbar().setVisibility(View.GONE);
            lanmeroActivity.goBack(true);
        }
    }

    /**
     * Public counterparts of the private icon updaters, for tools that track their own undo state.
     */
    public void updateUndoState(boolean canUndo) {

        if (undoButton != null) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setEnabled(canUndo);

            undoButton.setImageDrawable(
                    ContextCompat
                            .getDrawable(lanmeroActivity,
                                    canUndo ? R.drawable.ic_action_normal_undo :
                                            R.drawable.ic_action_normal_undo_disabled));

        }
    }

    public void updateRedoState(boolean canRedo) {
        if (redoButton != null) {
            redoButton.setVisibility(View.VISIBLE);
            redoButton.setEnabled(canRedo);
            redoButton.setImageDrawable(
                    ContextCompat
                            .getDrawable(lanmeroActivity,
                                    canRedo ? R.drawable.ic_action_normal_redo :
                                            R.drawable.ic_action_normal_redo_disabled));

        }
    }

    /**
     * Only the default slider is remembered, so only that one comes back; when none was shown,
     * just the top panel becomes visible.
     */
    public void showSeekbarPanel() {
        if (topPanel != null && topPanel.getVisibility() != View.VISIBLE) {
            topPanel.setVisibility(View.VISIBLE);
        }
        if (sliderPanel != null) {
            View btmPanel = sliderPanel.getSliderView();
            if (btmPanel != null) {
                getSizeView().removeAllViews();
                getSizeView().addView(btmPanel);
                ViewTransitions.showSizeView(LanmeroFragment.this);
            }
        }
    }

    public void hideSeekbarPanel() {
        if (topPanel != null && topPanel.getVisibility() == View.VISIBLE) {
            topPanel.setVisibility(View.GONE);
        }
        ViewTransitions.hideSizeView(this);
    }

    /**
     * Unlike hideSeekbarPanel, this also removes the panel's children.
     */
    public void hideTopPanel() {
        if (topPanel != null) {
            topPanel.removeAllViews();
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing on the home screen; with a tool open the icon shows whether its background zoom
     * is on.
     */
    public void updatePanIcon() {
        BaseToolView currentFragment = currentTool;
        if (currentFragment != null) {
            if (currentFragment.isBgZoomEnabled()) {
                Drawable drawable = ContextCompat.getDrawable(lanmeroActivity, R.drawable.ic_action_pan_selected);
                panButton.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(lanmeroActivity, R.drawable.ic_action_pan);
                panButton.setImageDrawable(drawable);
            }
        }
    }

    /**
     * The selected icon follows the tool's isSupported result; a missing drawable leaves the
     * current icon.
     */
    public void updateEraserIcon() {
        BaseToolView currentFragment = currentTool;
        if (currentFragment != null) {
            if (currentFragment.isSupported()) {
                Drawable drawable = ContextCompat.getDrawable(lanmeroActivity, R.drawable.ic_eraser_selected);
                if (drawable != null)
                    eraserButton.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(lanmeroActivity, R.drawable.ic_erase);
                if (drawable != null)
                    eraserButton.setImageDrawable(drawable);
            }
        }
    }

    public void setEraserIcon(boolean isEraserMode) {
        eraseToggleButton.setImageResource(isEraserMode ? R.drawable.ic_eraser_selected : R.drawable.ic_erase);
    }

    public void setPanVisible(boolean visible) {
        if (visible) {
            panButton.setVisibility(View.VISIBLE);
        } else {
            panButton.setVisibility(View.GONE);
        }
    }

    public void setTransformVisible(boolean visible) {
        transformButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateTransformIcon(boolean isZoom) {
        transformButton.setImageDrawable(ContextCompat.getDrawable(lanmeroActivity,
                isZoom ? R.drawable.ic_action_transform_selected : R.drawable.ic_action_transform));
    }

    public void setSeekContainerVisible(boolean visible) {
        seekContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setGenericVisible(boolean visible) {
        if (visible) {
            genericButton.setVisibility(View.VISIBLE);
        } else {
            genericButton.setVisibility(View.GONE);
        }
    }

    /**
     * After the superclass refresh, both action bars re-check their plus buttons, the open tool is
     * told to finish and the home bar refreshes its premium button.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        onRefreshData();
        updatePremiumBanner();
        if (editToolbar != null) {
            editToolbar.updatePlusVisibility();
        }
        if (cutoutToolbar != null) {
            cutoutToolbar.updatePlusVisibility();
        }
        if (currentTool != null) {
            currentTool.onFinish();
        }
        if (defaultToolbar != null) {
            defaultToolbar.refreshPremiumButton();
        }
    }

    /**
     * Fills the categoryProductDetailsByIdUrl template with category 1 from start 0, and stores
     * the raw JSON in HomeSettings only when it parses to a Base whose status code is 2000; errors
     * are ignored, so the stored copy stays as it was.
     */
    private void fetchBackdrops() {
        String url = UrlConstants.categoryProductDetailsByIdUrl;
        String cateUrl = url.replace("<categoryId>", String.valueOf(1)).replace("<start>", String.valueOf(0));
        FeedConfig<String> catFeedConfig = new FeedConfig<String>(cateUrl,
                String.class,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Base base = gson.fromJson(response, Base.class);
                        if (base != null && base.getStatusCode() == 2000) {
                            HomeSettings.putString(lanmeroActivity,
                                    "PREFF_BACKDROPS", response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Turns off caching for this request so each fetch asks the server again.
        catFeedConfig.setShouldCache(false);
        FeedImageLoader.getInstance().enqueueRequest(catFeedConfig);

    }

    /**
     * Same as fetchBackdrops with category 103, stored under its own key.
     */
    private void fetchStickers() {
        String url = UrlConstants.categoryProductDetailsByIdUrl;
        String cateUrl = url.replace("<categoryId>", String.valueOf(103)).replace("<start>", String.valueOf(0));
        FeedConfig<String> catFeedConfig = new FeedConfig<String>(cateUrl,
                String.class,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Base base = gson.fromJson(response, Base.class);
                        if (base != null && base.getStatusCode() == 2000) {
                            HomeSettings.putString(lanmeroActivity,
                                    "PREFF_STICKERS", response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        catFeedConfig.setShouldCache(false);
        FeedImageLoader.getInstance().enqueueRequest(catFeedConfig);

    }

    /**
     * Three apply routes: transform combines bitmaps on a worker thread, a layer editor hides its
     * layer panel and renders on a worker thread, and any other tool is asked to complete with a
     * capture callback. With no tool open, the last route throws inside the try, so the catch
     * hides the progress and clears the flag.
     */
    public void applyCurrentTool() {
        if (isProcessing)
            return;

        try {
            if (currentTool instanceof TransformToolView) {
                isProcessing = true;
                lanmeroActivity.showProgressWithTitle(false, getString(R.string.string_processing));
                new Thread(new CombineBitmapTask(this)).start();
            } else if (currentTool instanceof LayerEditorView) {
                isProcessing = true;
                lanmeroActivity.showProgressWithTitle(false, getString(R.string.string_processing));
                animateLayerView(false, true);
                new Thread(new RenderBitmapTask(this)).start();
            } else {
                isProcessing = true;
                resetEditView();
                lanmeroActivity.showProgressWithTitle(false, getString(R.string.string_processing));
                currentTool.completeAction(true, new CaptureStartCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            lanmeroActivity.hideProgress();
            isProcessing = false;
        }
    }

    public void setCompareVisible(boolean visible) {
        if (visible) {
            compareButton.setVisibility(View.VISIBLE);
        } else {
            compareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Showing slides the layer panel in from its own width to 0, and hiding slides it out the same
     * distance, each over 300 ms; visibility is set right after the animation starts rather than
     * when it ends.
     */
    public void animateLayerView(boolean show, boolean animate) {
        if (layerView != null) {
            layerView.clearAnimation();

            if (show) {
                if (animate) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            layerView.getWidth(), 0, 0, 0);
                    translateAnimation.setDuration(300L);
                    translateAnimation.setFillAfter(true);

                    translateAnimation
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (layerView != null) {
                                        layerView.clearAnimation();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                    layerView.startAnimation(translateAnimation);
                }

                layerView.setVisibility(View.VISIBLE);
            } else {

                if (animate) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            0, layerView.getWidth(), 0, 0);
                    translateAnimation.setDuration(300L);
                    translateAnimation.setFillAfter(true);

                    translateAnimation
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (layerView != null) {
                                        layerView.clearAnimation();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                    layerView.startAnimation(translateAnimation);
                }
                layerView.setVisibility(View.GONE);
            }
        }
    }

    public void setEraseVisible(boolean visible) {
        eraseToggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The hint is the help text that setHelpText shows in the top toolbar.
     */
    public void setHintVisible(boolean visible) {
        getTopToolbar().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Settings is a button of the home bar only; while a tool's bar is in place there is none to
     * change.
     */
    public void setSettingsVisible(boolean visible) {
        if (defaultToolbar != null) {
            defaultToolbar.findViewById(R.id.btnSettings).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The editor has no lasso control of its own; the magic cutout view keeps the lasso state in
     * its touch mode.
     */
    public void setLassoEnabled(boolean enabled) {
    }

    /**
     * The editor's layout has no cutout options panel, so there is nothing to show or hide.
     */
    public void setCutoutOptionsVisible(boolean visible) {
    }

    public UiControlTools getUiControls() {
        return null;
    }

    public View getGenericButton() {
        return genericButton;
    }

    public View getCropSizeView() {
        return cropSizeText;
    }

    /**
     * The panel above the image that holds the open slider.
     */
    public LinearLayout getSizeView() {
        return topPanel;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public BaseToolView getEditorView() {
        return currentTool;
    }

    public int getCurrentToolId() {
        return currentToolId;
    }

    public void onRefreshData() {
        if (editToolbar != null)
            editToolbar.updateButtonVisibility();
    }

    /**
     * After 300 ms the pro page opens, but only when the application's debug flag is set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LanmeroApplication.debugEnabled) {
                    lanmeroActivity.openProPage();
                }

            }
        }, 300);
    }

    /**
     * With no tool open there is nothing to check, so applying is allowed.
     */
    public boolean canApplyCurrentTool() {
        if (currentTool != null) {
            return currentTool.canApply();
        }

        return true;
    }

    public void setCropEnabled(boolean cropEnabled) {

    }

    @Override
    public String getScreenName() {
        return analyticsScreenName;
    }

    public void setPanEnabled(boolean panEnabled) {

    }

    public void setInteractionEnabled(boolean screenInteractionDisabled) {
    }

    public void hideSeekPanel() {
        hideSeekbarPanel();
    }

    public void setFinalScreen(boolean finalScreen) {
        if (editToolbar != null) {
            editToolbar.setIsFinalScreen(finalScreen);
        }
    }

    public void updateCompareIcon() {
        if (compareButton != null) {
            compareButton.setImageDrawable(ContextCompat.getDrawable(lanmeroActivity, R.drawable.ic_cutout_compare));
        }
    }

    public void showPanelView(View panelView) {
        animateViewIn(panelView, null);
    }

    /**
     * Empties and hides the top toolbar, then shows compare and undo again.
     */
    public void clearContentLayoutAndHide() {
        getTopToolbar().removeAllViews();
        getTopToolbar().setVisibility(View.GONE);
        showCompareAndUndo();
    }

    @Override
    public void onFragmentReady() {

    }

    @Override
    public void onTextChanged(String textChanged) {

    }

    /**
     * The text is ignored; the URI is loaded as a new image.
     */
    @Override
    public void onUriSelected(Uri uri, String text) {
        setImageUri(uri);
    }

    /**
     * Carries a save request through the activity's permission request and comes back as the
     * payload of the FlaggedValue event: format, JPEG or PNG quality, the listener for progress,
     * and whether it is a share.
     */
    class StorageParam implements Serializable {
        private boolean png;
        private boolean share;
        private int quality;
        private GPUImageView.OnPictureSavedListener listener;

        public StorageParam(boolean png, int quality, GPUImageView.OnPictureSavedListener savedListener, boolean share) {
            this.png = png;
            this.quality = quality;
            this.listener = savedListener;
            this.share = share;
        }

        public boolean isPng() {
            return png;
        }

        public int getQuality() {
            return quality;
        }

        public GPUImageView.OnPictureSavedListener getListener() {
            return listener;
        }

        public boolean isShare() {
            return share;
        }
    }

    /**
     * The four cutout and eraser tools get an edit bar without the second listener; magic cutout
     * also shows its remaining count when purchases do not allow unlimited use.
     */
    @Override
    public void onRefreshState() {
        switch (currentToolId) {
            case R.id.drawer_creative_cutout:
            case R.id.drawer_creative_eraser:
            case R.id.drawer_creative_cutout_lasso:
            case R.id.drawer_creative_magic_cutout:
                editToolbar = new EditActionBar(lanmeroActivity, toolTitle, this, null);
                editToolbar.setTutorialsVisibility(getTutorialsVisibility());
                editToolbar.setFilterId(currentToolId);
                if (currentToolId == R.id.drawer_creative_magic_cutout) {
                    setCutoutProgress(TemplatizerHelper.remainingCutoutsBeforeUse());
                    editToolbar.setCutoutLeftMessageEnable(!PurchaseManager.getInstance().isAllowed());
                } else {
                    editToolbar.setCutoutLeftMessageEnable(false);
                }
                setToolbarLayout(editToolbar);
                break;
            default:
                // Other tool ids, apart from trending_tools_new, get an edit bar with cancel and
                // accept icons, and only object removal is marked as the final screen; -1 and
                // trending_tools_new get the home bar.
                if (currentToolId > 0 && R.id.trending_tools_new != currentToolId) {
                    editToolbar = new EditActionBar(lanmeroActivity, toolTitle, this, this);
                    editToolbar.setTutorialsVisibility(getTutorialsVisibility());
                    editToolbar.setButtonIcons(R.drawable.ic_action_cancel, R.drawable.ic_action_accept);
                    editToolbar.setIsFinalScreen(currentToolId == R.id.drawer_creative_remove_object);
                    setToolbarLayout(editToolbar);
                } else {
                    defaultToolbar = new HomeActionBar(lanmeroActivity, this);
                    setToolbarLayout(defaultToolbar);
                }
                break;
        }
    }

    /**
     * Hides the tutorials button for the tools listed; every other id shows it.
     */
    private int getTutorialsVisibility() {
        switch (currentToolId) {
            case R.id.drawer_instant_stickers:
            case R.id.drawer_tools_transform:
            case R.id.drawer_tools_adjustment:
            case R.id.drawer_creative_magic_cutout:
            case R.id.drawer_creative_remove_object:
                return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Forces the button visible whenever it sets the enabled state, so hiding has to come after
     * this call.
     */
    public void setCompareEnabled(boolean enabled) {
        if (compareButton != null) {
            compareButton.setVisibility(View.VISIBLE);
            compareButton.setEnabled(enabled);
        }
    }

    @Override
    public void onBitmapGenerated(Bitmap bitmap) {

    }

    public void setCutoutProgress(int progressCount) {
        if (editToolbar != null) {
            editToolbar.updateCutoutLeftQuota(progressCount);
        }
    }

    public void setCutoutMessageEnabled(boolean enabled) {
        if (editToolbar != null) {
            editToolbar.setCutoutLeftMessageEnable(enabled);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && LanmeroApplication.debugEnabled) {
            lanmeroActivity.openProPage();
        }
    }

    /**
     * Runs on the main thread after a screen-closed event, so the open tool and both bars reflect
     * a purchase that may have just happened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(ScreenClosedEvent object) {
        if (currentTool != null) {
            currentTool.onFinish();
        }

        if (editToolbar != null) {
            editToolbar.updateButtonVisibility();
        }
        if (defaultToolbar != null) {
            defaultToolbar.updatePremiumButton();
        }
    }

    /**
     * Runs the save that was waiting on storage permission; the request is carried in
     * StorageParam. Share requests go to a capture task on a worker thread. Plain saves write to
     * Pictures/Lanmero and clear the edit-status flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(FlaggedValue event) {
        // A disabled event, or one without a StorageParam payload, is ignored.
        if (event.getEnabled()) {
            StorageParam param = (StorageParam) event.getPayload();
            if (param != null) {
                if (param.isShare()) {
                    lanmeroActivity.showProgressWithTitle(false, lanmeroActivity.getResources().getString(R.string.string_sharing));
                    new Thread(new StorageCaptureTask(this, param)).start();
                } else {
                    HomeSettings.putBoolean(lanmeroActivity, "PREFF_EDIT_STATUS", false);
                    File requestOutput = createOutputFile(param.isPng());
                    gpuImageView.saveToPictures(requestOutput, appInstance.getExifInterface(), param.getListener(), param.isPng(), param.getQuality());
                }
            }
        }
    }

    /**
     * Events reach this fragment only while it is started; the matching unregister is in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * Refreshes premium-dependent state on each return to the screen, as purchaseFinished does.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentTool != null) {
            currentTool.onFinish();
        }
        if (defaultToolbar != null) {
            defaultToolbar.refreshPremiumButton();
        }
    }

    /**
     * Each helper writes only the keys it needs; onCreateView reads missing keys as -1, null or
     * false.
     */
    public static Bundle createFilterArgs(int filterId) {
        Bundle bundle = new Bundle();
        bundle.putInt("FILTER_ID", filterId);
        return bundle;
    }

    public static Bundle createImageArgs(Uri imgUri, int filterId) {
        Bundle bundle = new Bundle();
        if (imgUri != null)
            bundle.putParcelable("IMAGE_URI", imgUri);
        bundle.putInt("FILTER_ID", filterId);
        return bundle;
    }

    public static Bundle createEditedArgs(boolean edited) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IMAGE_EDITED", edited);
        return bundle;
    }

    /**
     * Puts the URI even when it is null, unlike createImageArgs.
     */
    public static Bundle createDeeplinkArgs(Uri imgUri, String deeplinkUrl, int filterId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("IMAGE_URI", imgUri);
        bundle.putString("DEEPLINK_URL", deeplinkUrl);
        bundle.putInt("FILTER_ID", filterId);
        return bundle;
    }

    @Override
    public void onPictureSaveStarted() {
        lanmeroActivity.showProgressWithTitle(true, lanmeroActivity.getString(R.string.string_saving));
    }

    /**
     * Posted to the main looper, so the UI work runs on the main thread whichever thread reports
     * the save. A null URI shows the storage-access message; the rate prompt is checked either
     * way.
     */
    @Override
    public void onPictureSaved(Uri uri) {

        new Handler(lanmeroActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lanmeroActivity.hideProgress();
                if (uri != null) {
                    lanmeroActivity.showToast(lanmeroActivity.getResources().getString(R.string.image_saved));
                } else {
                    lanmeroActivity.showToast(lanmeroActivity.getResources().getString(R.string.photo_editor_storage_access));
                }
                showRateDialogIfNeeded();
            }
        });
    }

    /**
     * The file name is the current time in ms plus .png or .jpg, so two saves in the same
     * millisecond would share a name. The Lanmero folder is created if it is missing.
     */
    private File createOutputFile(boolean png) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        File output = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        output = new File(output, "Lanmero/" + timestamp + (png ? ".png" : ".jpg"));
        output.getParentFile().mkdirs();
        return output;
    }

    /**
     * Stores the GPU view on the application before applying, as the Next button does.
     */
    public void applyAndNext() {
        LanmeroApplication.getInstance().setGpuImageView(getGpuImageView());
        applyCurrentTool();
    }

    /**
     * Applies the open tool when it can be applied and reports whether it went ahead.
     */
    public boolean proceedToNextStep() {
        if (!canApplyCurrentTool()) {
            return false;
        }
        // The lasso's first step only turns the drawn loop into the selection (canApply); the tool
        // stays open for its second step.
        if (currentToolId != R.id.drawer_creative_cutout_lasso) {
            applyAndNext();
        }
        return true;
    }

    // stores the bitmap as the next undo state and advances the undo index and count
    final void pushUndoState(Bitmap bitmap) {
        // Saves to the slot after the current index and moves both numbers only when the save
        // succeeds: index 2 becomes 3 and the count 4. Because the count follows the new index,
        // states past it are no longer reachable by redo; after undoing from 4 to 1, a push leaves
        // index 2 and count 3.
        int prevIndex = HomeSettings.getInt(lanmeroActivity,
                "bundle_current_index_for_undo_states", -1);
        final int newIndex = prevIndex + 1;
        boolean saved = ImageCache.saveBitmap(bitmap, newIndex);
        if (saved) {
            HomeSettings.putInt(LanmeroApplication
                    .getInstance(), "bundle_current_index_for_undo_states", newIndex);
            final int newCount = newIndex + 1;
            HomeSettings.putInt(LanmeroApplication
                    .getInstance(), "bundle_index_count_for_undo_states", newCount);
        }
    }

    /**
     * Shows the processing dialog and writes the bitmap on a new thread; the callback may be null,
     * as setBitmapToEditor passes.
     */
    private void saveBitmapInBackground(Bitmap bitmap, final ReadyCallback callback) {
        lanmeroActivity.showProcessingDialog(false);
        Thread t = new Thread(new BitmapSaveTask(this, bitmap, callback));
        t.start();
    }

    /**
     * Index -1 and count 0 make canUndo and canRedo both false, as on a fresh install.
     */
    final void clearUndoHistory() {
        HomeSettings.putInt(lanmeroActivity, "bundle_current_index_for_undo_states", -1);
        HomeSettings.putInt(lanmeroActivity, "bundle_index_count_for_undo_states", 0);
    }

    private void showCompareAndUndo() {
        setCompareVisible(true);
        setUndoVisible(true);
    }

    /**
     * A status of -1 shows the prompt at once and sets it to 0. A status above 1 shows it again
     * only when more than 15 whole days have passed since the last showing; 0 and 1 show nothing.
     */
    private void showRateDialogIfNeeded() {
        int rateStatus = HomeSettings.getInt(lanmeroActivity, "PREFF_RATE_STATUS_NEW", -1);
        if (rateStatus == -1) {
            RateAppDialog rateView = new RateAppDialog(lanmeroActivity, -1);
            rateView.show();
            HomeSettings.putLong(lanmeroActivity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
            HomeSettings.putInt(lanmeroActivity, "PREFF_RATE_STATUS_NEW", 0);
        } else if (rateStatus > 1) {
            long lastShownTime = HomeSettings.getLong(lanmeroActivity, "PREFF_RATE_LAST_SHOWN_NEW", 0);
            // Integer division by 86,400,000 ms per day drops the fraction: 16.9 days gives 16 and
            // shows the prompt, while 15.9 days gives 15 and does not.
            long differenceInDays = (System.currentTimeMillis() - lastShownTime) / (1000 * 60 * 60 * 24);
            if (differenceInDays > 15) {
                RateAppDialog rateView = new RateAppDialog(lanmeroActivity, -1);
                rateView.show();
                HomeSettings.putLong(lanmeroActivity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
                HomeSettings.putInt(lanmeroActivity, "PREFF_RATE_STATUS_NEW", 0);
            }
        }
    }

}
