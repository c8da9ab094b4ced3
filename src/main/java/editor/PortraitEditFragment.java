/*
 * Runs one portrait editing screen on top of the ImageEditor singleton. onCreateView builds the
 * view once: it wires the listeners and loads the foreground image, running background removal
 * when no foreground file exists yet, and it shows the tool panel. The editor then reports
 * progress through observable flags and counters, and the fragment answers by re-rendering the GPU
 * preview, hiding progress, refreshing the toolbar or leaving the screen. Every toolbar tap goes
 * through onClick, which moves between the tool, adjustment and refine panels and eraser mode.
 * Saving goes through a resolution sheet that ends in saveImage or shareImage.
 */
package editor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Observable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talrefen.onnx.BackgroundImageProcessor;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.portrait.models.Blend;
import com.lanmero.protools.view.LockedSeekBarPro;
import com.lanmero.template.view.ResolutionShareSheet;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.view.BaseToolView;
import com.lanmero.view.ReferralBottomSheet;
import com.lanmero.view.ToastHelper;

import app.analytics.AnalyticsTracker;
import app.ads2.AdManager;
import app.batch2.BlendOverlayFragment;
import app.batch2.CutoutView;
import app.batch2.ToolPanelController;
import app.batch2.VideoBackgroundView;
import app.callback.ActionCallback2;
import app.core.HomeSettings;
import app.databinding.BlendEraserOptionBinding;
import app.databinding.EditPortraitBinding;
import app.history.TemplatizerHelper;
import app.media.PictureSaveListener;
import app.project.EditSession;
import app.screens.BaseScreenFragment;
import app.tools.ThumbnailKey;
import listeners.RemovalCallback;
import app.listener.DoneCallback;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Hosts the portrait tools (blur, background change, double exposure, silhouette, blend, video
 * background) over the shared ImageEditor instance. The view is built once and reused while
 * rootView survives. Each callback added to an ImageEditor observable is removed from it again
 * in onDestroyView.
 */
public class PortraitEditFragment extends BaseScreenFragment implements View.OnClickListener
{
    /**
     * Set from ImageEditor.getInstance() in onCreateView and null before that, which is why the
     * background-removal callback checks it.
     */
    private ImageEditor editor;
    /**
     * Overlay drawn over the GPU preview: a VideoBackgroundView for the video-background tool and
     * a CutoutView for every other tool. It is null until attachToolView runs and again after
     * onDestroyView, so most handlers check it first.
     */
    private CutoutView toolView;
    /**
     * True while the adjustment panel replaces the tool panel. btnHomeAdjust toggles it, tickDone
     * clears it, and while it is true updateToolbarState keeps the tick button visible.
     */
    private boolean adjustmentMode;
    /**
     * Created lazily by the first showToolPanel call, then released and set to null in
     * onDestroyView.
     */
    private ToolPanelController panelManager;
    private EditPortraitBinding binding;
    /**
     * Main-looper handler, also used by ExportCallback to post share results. onCreateView sets it
     * and onDestroy sets it to null, so callbacks that post through it check for null and skip a
     * closed screen.
     */
    Handler mainHandler;
    /**
     * The six callbacks below are built once by createListeners. loadImage, attachToolView and
     * saveAndExit add them to editor observables, and onDestroyView removes them. Because each one
     * is kept in a field, the same instance can later be removed.
     */
    private Observable.OnPropertyChangedCallback editStateListener;
    private Observable.OnPropertyChangedCallback filterRefreshListener;
    private Observable.OnPropertyChangedCallback renderListener;
    private Observable.OnPropertyChangedCallback updateListener;
    private Observable.OnPropertyChangedCallback videoPlayListener;
    private Observable.OnPropertyChangedCallback saveCompleteListener;
    /**
     * Replaced by the FILTER_ID argument when the view is first built, so the P_BLUR default only
     * applies before that.
     */
    private FilterCreater.TOOLS tool = FilterCreater.TOOLS.P_BLUR;
    private boolean portraitCutoutUsed;
    /**
     * Size of the preview image, captured when save is tapped and passed to the resolution sheet
     * as its starting size. Both stay 0 until then.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Maps a tool to its analytics label, and any tool not listed keeps ga_portrait. It is
     * resolved through the application's resources, so it needs no attached fragment and can be
     * static.
     */
    public static String getToolAnalyticsName(FilterCreater.TOOLS tool)
    {
        int resId = R.string.ga_portrait;
        switch (tool) {
            case P_REMOVE_BG:
                resId = R.string.ga_change_background;
                break;
            case P_BLUR:
                resId = R.string.ga_background_blur;
                break;
            case P_DOUBLE_EXP:
                resId = R.string.ga_double_exposure;
                break;
            case P_SILLHOUETTE:
                resId = R.string.ga_silhouette;
                break;
            case P_BLEND:
                resId = R.string.ga_blend;
                break;
            case P_VIDEO_BG:
                resId = R.string.ga_video_background;
                break;
        }
        return BaseApplication.getBaseApplication().getResources().getString(resId);
    }

    /**
     * Title shown above the bottom panel for the current tool, with string_blurr for any tool not
     * listed. It reads the fragment's resources, so the fragment must be attached.
     */
    private String getToolTitle() {
        int resId = R.string.string_blurr;
        switch (tool) {
            case P_REMOVE_BG:
                resId = R.string.background_change;
                break;
            case P_BLUR:
                resId = R.string.background_blur;
                break;
            case P_DOUBLE_EXP:
                resId = R.string.double_exposure;
                break;
            case P_SILLHOUETTE:
                resId = R.string.silhouette;
                break;
            case P_BLEND:
                resId = R.string.string_creative_blend;
                break;
            case P_VIDEO_BG:
                resId = R.string.string_cutout_bg;
                break;
        }
        return getResources().getString(resId);
    }

    /**
     * Sets up the GPU preview and the back, save and pro buttons right away. Sizing and image
     * loading wait for a post on rootView so that fitImageToView sees real, laid-out dimensions.
     */
    private void setupImageView() {
        this.binding.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        this.binding.gpuImage.enableZoom(false);
        this.binding.gpuImage.enableCompleteView(false);
        this.binding.btnBack.setOnClickListener(this);
        this.binding.imgSave.setOnClickListener(this);
        this.binding.proFeature.setOnClickListener(this);
        this.rootView.post(new Runnable() {
            @Override
            public void run() {
                PortraitEditFragment.this.fitImageToView();
                ViewGroup.LayoutParams p = PortraitEditFragment.this.binding.gpuImage.getLayoutParams();
                p.height = PortraitEditFragment.this.editor.getSession().getViewHeight();
                p.width = PortraitEditFragment.this.editor.getSession().getViewWidth();
                PortraitEditFragment.this.binding.gpuImage.setLayoutParams(p);
                // The preview stays transparent until an image has been set, in both branches
                // below.
                PortraitEditFragment.this.binding.gpuImage.setAlpha(0.0f);
                // A bitmap already held by the application is used at once. Otherwise the
                // session's source URI is loaded asynchronously, with a loading progress shown
                // meanwhile.
                Bitmap bitmap = PortraitEditFragment.this.appInstance.getCurrentBitmap();
                if (bitmap != null) {
                    // Ratio is width over height: a 1080x1920 bitmap gives 0.5625.
                    PortraitEditFragment.this.binding.gpuImage.setRatio(((float) bitmap.getWidth()) / ((float) bitmap.getHeight()));
                    PortraitEditFragment.this.binding.gpuImage.setImage(bitmap);
                    // This is a pass-through filter. filterRefreshListener later swaps in the
                    // editor's renderer once the dirty flag is raised.
                    PortraitEditFragment.this.binding.gpuImage.setFilter(new GPUImageFilter());
                    PortraitEditFragment.this.binding.gpuImage.setAlpha(1.0f);
                    // The tool overlay is only attached once the preview holds an image.
                    PortraitEditFragment.this.attachToolView();
                    return;
                }
                PortraitEditFragment.this.lanmeroActivity.showProgressWithTitle(Boolean.FALSE, PortraitEditFragment.this.lanmeroActivity.getString(R.string.string_loading));
                PortraitEditFragment.this.binding.gpuImage.setImage(PortraitEditFragment.this.editor.getSessionSourceUri(), new GPUImage.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        PortraitEditFragment.this.lanmeroActivity.hideProgress();
                        if (bitmap != null) {
                            // Stores the decoded bitmap in the application, because attachToolView
                            // reads its bitmap from getCurrentBitmap.
                            PortraitEditFragment.this.appInstance.setCurrentBitmap(bitmap);
                            PortraitEditFragment.this.binding.gpuImage.setFilter(new GPUImageFilter());
                            PortraitEditFragment.this.binding.gpuImage.setRatio(((float) bitmap.getWidth()) / ((float) bitmap.getHeight()));
                            PortraitEditFragment.this.binding.gpuImage.setAlpha(1.0f);
                            PortraitEditFragment.this.attachToolView();
                            return;
                        }
                        // A null bitmap from the URI load ends in the load-error dialog, and no
                        // overlay is attached.
                        PortraitEditFragment.this.showLoadError();
                    }
                });
            }
        });
    }

    /**
     * Only builds the callbacks; nothing is attached here. Each callback first checks
     * isFragmentActive, so a notice that arrives while the fragment is not active has no effect.
     */
    private void createListeners() {
        this.editStateListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Hides progress only when the refresh flag has become true; a change to false is
                // ignored.
                if (PortraitEditFragment.this.isFragmentActive() && ImageEditor.getInstance().getRefreshFlag().getValue()) {
                    PortraitEditFragment.this.lanmeroActivity.hideProgress();
                }
            }
        };
        this.filterRefreshListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // When the editor reports dirty output, the preview takes the editor's renderer as
                // its filter and resetPreview is called. The quota check comes last, so the
                // purchase sheet opens after the new filter has been applied.
                if (PortraitEditFragment.this.isFragmentActive() && ImageEditor.getInstance().getDirtyFlag().getValue()) {
                    PortraitEditFragment.this.lanmeroActivity.hideProgress();
                    PortraitEditFragment.this.binding.gpuImage.setFilter(PortraitEditFragment.this.editor.getRenderer());
                    ImageEditor.getInstance().resetPreview();
                    if (PortraitEditFragment.this.isFragmentActive() && PortraitEditFragment.this.isQuotaExhausted()) {
                        PortraitEditFragment.this.showQuotaExhaustedDialog();
                    }
                }
            }
        };
        // Each change-counter notice asks the GPU view to draw again with its current filter.
        this.renderListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (PortraitEditFragment.this.isFragmentActive()) {
                    PortraitEditFragment.this.binding.gpuImage.requestRender();
                }
            }
        };
        this.updateListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (PortraitEditFragment.this.isFragmentActive()) {
                    PortraitEditFragment.this.updateToolbarState();
                }
            }
        };
        // Shows the pause icon while the editor's panel is visible and the play icon otherwise.
        this.videoPlayListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (PortraitEditFragment.this.isFragmentActive()) {
                    PortraitEditFragment.this.binding.btnHomePlay.setImageResource(PortraitEditFragment.this.editor.isPanelVisible() ? R.drawable.ic_drarkroom_pause_video : R.drawable.ic_drarkroom_play_video);
                }
            }
        };
        // Added only by saveAndExit when the saved flag was still false, so its first change
        // closes the screen.
        this.saveCompleteListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (PortraitEditFragment.this.isFragmentActive()) {
                    PortraitEditFragment.this.finishEditing();
                }
            }
        };
    }

    /**
     * Request code 1030 is the one onActivityResultReceived matches.
     */
    private void openPortraitCutout() {
        launchForResult(new Intent(this.lanmeroActivity, PortraitCutoutActivity.class), 1030);
    }

    /**
     * A result for 1030 makes the editor apply its original on the next main-loop turn, whatever
     * resultCode is. Any other request code goes to the base class.
     */
    @Override
    public void onActivityResultReceived(int reqCode, int resultCode, Intent result) {
        if (reqCode != 1030) {
            super.onActivityResultReceived(reqCode, resultCode, result);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageEditor.getInstance().applyOriginal();
                }
            });
        }
    }

    /**
     * Always exports first. A project that is already saved leaves through saveAndExit without
     * asking. Otherwise a dialog asks: the positive button clears the editor cache and then
     * leaves, while the negative button and dismissing do nothing, so the user stays on the
     * screen.
     */
    private void showExitDialog() {
        ImageEditor.getInstance().exportBitmap();
        if (ImageEditor.getInstance().getSession().isProjectSaved()) {
            saveAndExit();
            return;
        }
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this.lanmeroActivity, R.style.CustomDialogTheme);
        alertbuilder.setMessage(getString(R.string.project_exit_warning));
        String cont = getString(R.string.got_it);
        this.lanmeroActivity.getString(R.string.save_draft);
        String discard = this.lanmeroActivity.getString(R.string.cancel);
        alertbuilder.setPositiveButton(cont, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PortraitEditFragment.this.isFragmentActive()) {
                    PortraitEditFragment.this.lanmeroActivity.showProgressWithTitle(Boolean.TRUE, PortraitEditFragment.this.lanmeroActivity.getResources().getString(R.string.string_processing));
                }
                // onDone is not assumed to run on the main thread. Finishing is posted there, and
                // nothing is posted if onDestroy has already cleared mainHandler.
                ImageEditor.getInstance().deleteCache(new DoneCallback() {
                    @Override
                    public void onDone() {
                        if (PortraitEditFragment.this.mainHandler != null) {
                            PortraitEditFragment.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PortraitEditFragment.this.finishEditing();
                                }
                            });
                        }
                    }
                });
            }
        });
        alertbuilder.setNegativeButton(discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertbuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        alertbuilder.create().show();
    }

    /**
     * Calls the base class's onBackPressed, not this class's override, because the override would
     * run showExitDialog again. The check for an active fragment makes late calls harmless.
     */
    private void finishEditing() {
        if (isFragmentActive()) {
            this.lanmeroActivity.hideProgress();
            AdManager.getInstance().onActivityResumed(this.lanmeroActivity);
            super.onBackPressed();
        }
    }

    /**
     * The editor is asked to reset and finish, and once that is done the saved flag decides what
     * happens. If the flag is already true the screen closes now. Otherwise saveCompleteListener
     * waits on the flag and closes the screen when it next changes.
     */
    private void saveAndExit() {
        this.lanmeroActivity.showProgressWithTitle(Boolean.TRUE, this.lanmeroActivity.getResources().getString(R.string.string_saving));
        ImageEditor.getInstance().resetAndFinish(new DoneCallback() {
            @Override
            public void onDone() {
                // Uses a new main-looper handler rather than mainHandler, so this post happens
                // even after onDestroy. finishEditing's active check then keeps it from acting.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageEditor.getInstance().getSavedFlag().getValue()) {
                            PortraitEditFragment.this.finishEditing();
                        } else {
                            ImageEditor.getInstance().getSavedFlag().addOnPropertyChangedCallback(PortraitEditFragment.this.saveCompleteListener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Recomputes the preview's top margin once the base class reports the fragment ready, and
     * onResume does the same.
     */
    @Override
    public void onFragmentReady() {
        super.onFragmentReady();
        updateAdMargin();
    }

    /**
     * With no ad layout, or with features not blocked, the top margin is the bottom-navigation
     * shadow height. When an ad layout exists and features are blocked, it is 40dp.
     */
    private void updateAdMargin() {
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) this.binding.gpuImage.getLayoutParams();
        if (getAdLayout() == null || !PurchaseManager.getInstance().isFeatureBlocked()) {
            p.topMargin = this.lanmeroActivity.getResources().getDimensionPixelSize(R.dimen.design_bottom_navigation_shadow_height);
        } else {
            p.topMargin = this.lanmeroActivity.getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        }
    }

    /**
     * Runs after the preview holds an image. It subscribes to the change and queue counters,
     * builds the overlay for the tool, sizes it to the session's view size and adds it to
     * overlapFrame. Each call adds one more overlay view.
     */
    private void attachToolView() {
        clearState();
        this.editor.getChangeCounter().addOnPropertyChangedCallback(this.renderListener);
        this.editor.getQueueCounter().addOnPropertyChangedCallback(this.updateListener);
        // Only the video-background tool gets a VideoBackgroundView. Every other tool, blend
        // included, gets a plain CutoutView.
        this.toolView = !isVideoBackgroundTool() ? new CutoutView(this.lanmeroActivity, this) : new VideoBackgroundView(this.lanmeroActivity, this);
        this.toolView.setGpuImageView(this.binding.gpuImage);
        this.toolView.setBitmap(this.appInstance.getCurrentBitmap());
        this.toolView.setActive(this.editor.getEditor().isActive());
        // The overlay starts movable for background change, double exposure and video background,
        // and locked for the other tools.
        this.toolView.setEditable(this.tool == FilterCreater.TOOLS.P_REMOVE_BG || this.tool == FilterCreater.TOOLS.P_DOUBLE_EXP || isVideoBackgroundTool());
        View fullView = this.toolView.getPopulatedView();
        // A fully transparent background, so the GPU preview underneath stays visible.
        fullView.setBackgroundColor(Color.parseColor("#00000000"));
        fullView.setAlpha(1.0f);
        this.binding.overlapFrame.addView(fullView);
        ViewGroup.LayoutParams p = fullView.getLayoutParams();
        // Uses the same session view size that setupImageView gave the GPU view, so the overlay
        // and the preview line up.
        p.height = this.editor.getSession().getViewHeight();
        p.width = this.editor.getSession().getViewWidth();
        fullView.setLayoutParams(p);
        ImageEditor.getInstance().getPanelVisible().addOnPropertyChangedCallback(this.videoPlayListener);
        AdManager.getInstance().onActivityResumed(this.lanmeroActivity);
    }

    /**
     * Shows and wires the extra toolbar buttons for each tool. Tools not listed here, such as
     * blur, keep the layout's default visibility.
     */
    private void setupToolButtons() {
        switch (this.tool) {
            case P_REMOVE_BG:
                this.binding.btnHomeAdjust.setVisibility(View.VISIBLE);
                this.binding.btnHomeMove.setVisibility(View.VISIBLE);
                this.binding.btnHomeAdjust.setOnClickListener(this);
                this.binding.btnHomeMove.setOnClickListener(this);
                return;
            case P_BLEND:
                this.binding.btnHomeBackground.setVisibility(View.VISIBLE);
                this.binding.btnHomeClip.setVisibility(View.VISIBLE);
                this.binding.btnHomeBackground.setOnClickListener(this);
                this.binding.btnHomeClip.setOnClickListener(this);
                // Casts the editor's base to Blend. Clip mode 1 starts the clip button as
                // selected.
                Blend base = (Blend) ImageEditor.getInstance().getBase();
                boolean clipped = base.getClipMode() == 1;
                this.binding.btnHomeClip.setSelected(clipped);
                return;
            case P_DOUBLE_EXP:
                this.binding.btnHomeMove.setVisibility(View.VISIBLE);
                this.binding.btnHomeMove.setOnClickListener(this);
                return;
            case P_SILLHOUETTE:
                // Silhouette hides every editing button. updateToolbarState hides compare, undo
                // and redo again each time it runs.
                this.binding.btnHomeAdjust.setVisibility(View.GONE);
                this.binding.btnHomeMove.setVisibility(View.GONE);
                this.binding.btnHomeCompare.setVisibility(View.GONE);
                this.binding.btnHomeUndo.setVisibility(View.GONE);
                this.binding.btnHomeRedo.setVisibility(View.GONE);
                return;
            case P_VIDEO_BG:
                this.binding.btnHomeAdjust.setVisibility(View.VISIBLE);
                this.binding.btnHomeMove.setVisibility(View.VISIBLE);
                this.binding.btnHomePlay.setVisibility(View.VISIBLE);
                this.binding.btnHomeUndo.setVisibility(View.GONE);
                this.binding.btnHomeRedo.setVisibility(View.GONE);
                this.binding.btnHomeCompare.setVisibility(View.GONE);
                this.binding.btnHomeAdjust.setOnClickListener(this);
                this.binding.btnHomeMove.setOnClickListener(this);
                this.binding.btnHomePlay.setOnClickListener(this);
                return;
            default:
                return;
        }
    }

    /**
     * Shows a custom toast at the top centre with a grey background for taps and a blue one
     * otherwise. The timer cancels the toast 3000 ms after it starts, and its 50 ms ticks do
     * nothing.
     */
    private void showToolToast(String message, boolean isTap) {
        ToastHelper.createToastView(message, R.layout.toast_layout_tools_open, isTap ? R.drawable.rounded_bg_grey_13dp : R.drawable.rounded_bg_blue_13dp);
        LanmeroApplication lanmeroApplication = LanmeroApplication.getInstance();
        Toast toast = new Toast(lanmeroApplication);
        View v = LayoutInflater.from(lanmeroApplication).inflate(R.layout.toast_layout_portrait, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_message);
        tv.setBackgroundResource(isTap ? R.drawable.rounded_bg_grey_13dp : R.drawable.rounded_bg_blue_13dp);
        tv.setText(message);
        // Full screen width, MATCH_PARENT height.
        v.setLayoutParams(new LinearLayout.LayoutParams(Utils.getScreenWidth(lanmeroApplication), ViewGroup.LayoutParams.MATCH_PARENT));
        // The offset is the action bar's y minus 8dp.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ((int) this.binding.actionbar.getY()) - Utils.dpToPxValue(8));
        toast.setView(v);
        CountDownTimer timer = new CountDownTimer(3000, 50) {
            @Override
            public void onFinish() {
                toast.cancel();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        toast.show();
        timer.start();
    }


    /**
     * Works out the toolbar again from the current tool and modes. Silhouette hides compare, undo
     * and redo and forces the overlay to be editable. Other tools except video background show
     * those buttons, and video background keeps what setupToolButtons set.
     */
    private void updateToolbarState() {
        if (this.tool == FilterCreater.TOOLS.P_SILLHOUETTE) {
            this.binding.btnHomeCompare.setVisibility(View.GONE);
            this.binding.btnHomeUndo.setVisibility(View.GONE);
            this.binding.btnHomeRedo.setVisibility(View.GONE);
            if (!(this.toolView == null || this.toolView.isEditable())) {
                this.toolView.toggleEditable();
            }
        } else if (!isVideoBackgroundTool()) {
            this.binding.btnHomeCompare.setVisibility(View.VISIBLE);
            this.binding.btnHomeUndo.setVisibility(View.VISIBLE);
            this.binding.btnHomeRedo.setVisibility(View.VISIBLE);
        }
        this.binding.imgSave.setVisibility(View.VISIBLE);
        // The tick button shows while any sub-mode is open: adjustment, overlay eraser, or
        // background selection for blend.
        boolean showTick = adjustmentMode || (this.toolView != null && this.toolView.isEraserMode()) || this.binding.btnHomeBackground.isSelected();
        this.binding.tickDone.setVisibility(showTick ? View.VISIBLE : View.GONE);
        // Silhouette has no undo, redo, adjust or erase icons to refresh.
        if (this.tool != FilterCreater.TOOLS.P_SILLHOUETTE) {
            updateUndoRedoIcons();
            updateAdjustIcon();
            updateEraseIcon();
        }
        // Called on every toolbar refresh. clearCallbacks runs before a new refreshImage callback
        // is added.
        this.editor.getEditCount().clearCallbacks();
        // This callback does not check isFragmentActive. Instead, refreshImage returns early once
        // binding is null.
        this.editor.getEditCount().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                PortraitEditFragment.this.refreshImage();
            }
        });
    }

    private boolean isQuotaExhausted() {
        return TemplatizerHelper.isCutoutPaywalled();
    }

    private boolean isVideoBackgroundTool() {
        return this.tool == FilterCreater.TOOLS.P_VIDEO_BG;
    }

    private void initPurchaseFlags() {
        if (isQuotaExhausted()) {
            boolean debug = Constants.isDebugMode;
        }
    }

    private void updateAdjustIcon() {
        this.binding.btnHomeAdjust.setImageResource(this.adjustmentMode ? R.drawable.ic_adjustment_portrait : R.drawable.ic_portrait_adjust);
    }

    /**
     * Shows the selected eraser icon only while the overlay is in eraser mode.
     */
    private void updateEraseIcon() {
        this.binding.btnHomeErase.setImageResource((this.toolView == null || !this.toolView.isEraserMode()) ? R.drawable.ic_portrait_erase : R.drawable.ic_portrait_erase_selected);
    }

    private void onSaveComplete() {
    }

    /**
     * The icon comes from updateUndoRedoIcons, which reads editor or overlay state, not the
     * enabled argument.
     */
    public void setUndoEnabled(boolean enabled) {
        this.binding.btnHomeUndo.setEnabled(enabled);
        updateUndoRedoIcons();
    }

    public void setRedoEnabled(boolean enabled) {
        this.binding.btnHomeRedo.setEnabled(enabled);
        updateUndoRedoIcons();
    }

    /**
     * Outside eraser mode the icons follow editor.canUndo and canRedo. In eraser mode they follow
     * the overlay's own history, with the undo icon reading canRedo and the redo icon reading
     * canUndo.
     */
    private void updateUndoRedoIcons() {
        boolean enabled;
        int iconRes;
        ImageView imageView = this.binding.btnHomeUndo;
        if (this.toolView == null || !this.toolView.isEraserMode()) {
            enabled = this.editor.canUndo();
        } else {
            enabled = this.toolView.canRedo();
        }
        if (enabled) {
            iconRes = R.drawable.ic_undo_pro;
        } else {
            iconRes = R.drawable.ic_undo_disabled_pro;
        }
        imageView.setImageResource(iconRes);
        imageView = this.binding.btnHomeRedo;
        if (this.toolView == null || !this.toolView.isEraserMode()) {
            enabled = this.editor.canRedo();
        } else {
            enabled = this.toolView.canUndo();
        }
        if (enabled) {
            iconRes = R.drawable.ic_redo_pro;
        } else {
            iconRes = R.drawable.ic_redo_disabled_pro;
        }
        imageView.setImageResource(iconRes);
    }

    @Override
    public String getScreenName() {
        return "PortraitEditScreen";
    }

    /**
     * True only when an overlay exists and currently accepts move and pinch edits.
     */
    public boolean isEditing() {
        return this.toolView != null && this.toolView.isEditable();
    }

    public void setPortraitCutoutUsed(boolean used) {
        this.portraitCutoutUsed = used;
    }

    /**
     * Posted to run after layout. It re-fits the view size and shows the session's preview bitmap.
     * A null preview leaves the current image in place, and so does a view destroyed before the
     * post runs.
     */
    public void refreshImage() {
        this.rootView.post(new Runnable() {
            @Override
            public void run() {
                if (PortraitEditFragment.this.binding == null) {
                    return;
                }
                // Fits the view again because the preview bitmap may have a new size or aspect
                // ratio.
                PortraitEditFragment.this.fitImageToView();
                ViewGroup.LayoutParams p = PortraitEditFragment.this.binding.gpuImage.getLayoutParams();
                p.height = PortraitEditFragment.this.editor.getSession().getViewHeight();
                p.width = PortraitEditFragment.this.editor.getSession().getViewWidth();
                PortraitEditFragment.this.binding.gpuImage.setLayoutParams(p);
                Bitmap bitmap = PortraitEditFragment.this.editor.getSession().getPreviewBitmap();
                if (bitmap != null) {
                    PortraitEditFragment.this.binding.gpuImage.setRatio(((float) bitmap.getWidth()) / ((float) bitmap.getHeight()));
                    PortraitEditFragment.this.binding.gpuImage.setImage(bitmap);
                    // Lets the overlay follow the aspect ratio of the new bitmap.
                    PortraitEditFragment.this.toolView.updateAspectRatio();
                }
            }
        });
    }

    /**
     * btnHomeAdjust has already turned adjustmentMode on. If the controller has no panel view, the
     * old bottom panel stays, but the mode is still on.
     */
    private void showAdjustmentPanel() {
        View panelView = this.panelManager.getPanelView();
        if (panelView != null) {
            this.binding.bottomLayout.removeAllViews();
            this.binding.bottomLayout.addView(panelView);
            this.binding.tvBottomTitle.setText(getString(R.string.string_adjustment));
        }
    }

    /**
     * Swaps the bottom panel for the blend eraser options. The seek bar starts at the overlay's
     * current position with a maximum of 100. Background, clip and save are hidden, and
     * showToolPanel brings them back through updateToolbarState and setupToolButtons. Nothing
     * happens when there is no option binding or the view is gone.
     */
    private void showRefinePanel() {
        BlendEraserOptionBinding blendEraserOptionBinding = this.panelManager.getBlendItem(this.toolView);
        if (!(blendEraserOptionBinding == null || this.binding == null)) {
            this.binding.bottomLayout.removeAllViews();
            blendEraserOptionBinding.uiControlTools.changeModule("portraitmagiccutout");
            ((TextView) blendEraserOptionBinding.llSeekBar.findViewById(R.id.tvProgress)).setText(String.valueOf(this.toolView.getSeekBarPosition()));
            ((LockedSeekBarPro) blendEraserOptionBinding.llSeekBar.findViewById(R.id.seekBar)).setMinStartValue(this.toolView.getSeekBarPosition()).setMaxValue(100.0f).recalculate();
            ((LockedSeekBarPro) blendEraserOptionBinding.llSeekBar.findViewById(R.id.seekBar)).setChangeListener(new LockedSeekBarPro.ValueChangeListener() {
                @Override
                public void onValuesChanged(LockedSeekBarPro seekBar, Number value, boolean isLeft) {
                    ((TextView) blendEraserOptionBinding.llSeekBar.findViewById(R.id.tvProgress)).setText(String.valueOf(value.intValue()));
                }

                @Override
                public void onStartTracking(LockedSeekBarPro seekBar) {
                }

                @Override
                public void onStopTracking(LockedSeekBarPro seekBar) {
                    PortraitEditFragment.this.toolView.setProgress(seekBar.getSelectedMinValue().intValue());
                }
            });
            blendEraserOptionBinding.uiControlTools.selectModeQuietly(this.toolView.getTouchMode());
            blendEraserOptionBinding.uiControlTools.setBgColor(this.lanmeroActivity.getResources().getColor(R.color.grey_5));
            blendEraserOptionBinding.uiControlTools.rebuild();
            this.binding.bottomLayout.addView(blendEraserOptionBinding.getRoot());
            this.binding.tvBottomTitle.setText(getString(R.string.refine_overlay));
            // The refine panel gets a fixed height of 212dp.
            this.binding.bottomLayout.getLayoutParams().height = this.lanmeroActivity.getResources().getDimensionPixelSize(R.dimen.dimen_212dp);
            this.binding.btnHomeBackground.setVisibility(View.GONE);
            this.binding.btnHomeClip.setVisibility(View.GONE);
            this.binding.imgSave.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseToolView getEditorView() {
        return this.toolView;
    }

    /**
     * Does nothing until showToolPanel has created the controller.
     */
    public void setPanelEnabled(boolean enabled) {
        if (this.panelManager != null) {
            this.panelManager.setBlendOption(enabled);
        }
    }

    /**
     * The controller and its button listeners are created once. Wiring them waits for a post so
     * that bottomLayout has a measured height for setPanelIndex. Each call then rebuilds the
     * panel: it clears the bottom layout, refreshes the toolbar and tool buttons, resets the
     * title, and adds a new panel view for the current tool.
     */
    private void showToolPanel() {
        if (this.panelManager == null) {
            this.panelManager = new ToolPanelController(this.lanmeroActivity);
            this.binding.bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    PortraitEditFragment.this.panelManager.setPanelIndex(PortraitEditFragment.this.binding.bottomLayout.getHeight());
                    PortraitEditFragment.this.binding.tickDone.setOnClickListener(PortraitEditFragment.this);
                    PortraitEditFragment.this.binding.btnHomeRedo.setOnClickListener(PortraitEditFragment.this);
                    PortraitEditFragment.this.binding.btnHomeUndo.setOnClickListener(PortraitEditFragment.this);
                    PortraitEditFragment.this.binding.btnHomeMove.setOnClickListener(PortraitEditFragment.this);
                    PortraitEditFragment.this.binding.btnHomeAdjust.setOnClickListener(PortraitEditFragment.this);
                    PortraitEditFragment.this.binding.btnHomeErase.setOnClickListener(PortraitEditFragment.this);
                    PortraitEditFragment.this.binding.btnHomeCompare.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // DOWN shows the unfiltered image while held. UP and CANCEL put the
                            // filter back, so a cancelled gesture does not leave the original
                            // showing.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    PortraitEditFragment.this.editor.resetView(PortraitEditFragment.this.binding.gpuImage);
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    PortraitEditFragment.this.editor.attachFilter(PortraitEditFragment.this.binding.gpuImage);
                                    break;
                            }
                            // Returning true on ACTION_DOWN keeps the rest of the gesture coming
                            // to this listener, which the UP and CANCEL branches depend on.
                            return true;
                        }
                    });
                }
            });
        }
        this.binding.bottomLayout.removeAllViews();
        updateToolbarState();
        setupToolButtons();
        this.binding.tvBottomTitle.setText(getToolTitle());
        this.binding.bottomLayout.addView(this.panelManager.createPanelView(this.tool));
    }

    // Scales the project's view size so the image fits the space left by the bottom panel and the ad view.
    private void fitImageToView() {
        int width = this.rootView.getWidth();
        int height = this.rootView.getHeight() - this.binding.bottomLayout.getHeight();
        int adViewHeight = this.binding.llAdView.getHeight();

        EditSession session = this.editor.getSession();
        int projectWidth = session.getProjectWidth();
        int projectHeight = session.getProjectHeight();
        // The ad view's height is taken off the space below the toolbar area as well.
        int adjustedHeight = height - adViewHeight;

        float scaleFactor = 1.0f;
        // Before layout, a zero width or height keeps the scale at 1, so the view size equals the
        // project size.
        if (width > 0 && adjustedHeight > 0) {
            float heightScale = ((float) projectHeight) / ((float) adjustedHeight);
            float widthScale = ((float) projectWidth) / ((float) width);
            // The larger ratio wins, so both sides fit; a project smaller than the space gets a
            // scale below 1 and is enlarged. Example: a 1080x1920 root with a 600 px panel and a
            // 150 px ad leaves 1080x1170. A 3000x4000 project gives ratios of about 3.42 and 2.78,
            // so the view becomes about 877x1170.
            scaleFactor = Math.max(heightScale, widthScale);
        }

        session.setViewHeight((int) (((float) projectHeight) / scaleFactor));
        session.setViewWidth((int) (((float) projectWidth) / scaleFactor));
    }

    /**
     * Starts the processing dialog and attaches the refresh and dirty listeners before any work
     * starts, so changes raised by the load reach them.
     */
    private void loadImage() {
        this.lanmeroActivity.showProcessingDialog(false);
        ImageEditor.getInstance().getRefreshFlag().addOnPropertyChangedCallback(this.editStateListener);
        ImageEditor.getInstance().getDirtyFlag().addOnPropertyChangedCallback(this.filterRefreshListener);
        final String path = ImageEditor.getInstance().getSession().getForegroundPath();
        // When the foreground path is empty or its file is missing, background removal runs on the
        // current bitmap and the editor gets the result with true. An existing file is decoded on
        // the executor and passed with false.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            BackgroundImageProcessor.getInstance().startDefault(this.lanmeroActivity, this.appInstance.getCurrentBitmap(), new RemovalCallback() {
                @Override
                public void onResult(Bitmap overGroundImage) {
                    // The editor may be missing when removal finishes, and in that case the result
                    // is dropped.
                    if (PortraitEditFragment.this.editor != null) {
                        PortraitEditFragment.this.editor.setSourceBitmap(overGroundImage, true);
                    }
                }

                // A failed removal ends like a failed image load: the processing dialog is hidden
                // and the load error shown.
                @Override
                public void onError(String message) {
                    PortraitEditFragment.this.lanmeroActivity.hideProgress();
                    PortraitEditFragment.this.showLoadError();
                }

                @Override
                public void onStart(Bitmap origBitmap) {
                }
            });
            return;
        }
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                final Uri uri = Uri.fromFile(new File(path));
                if (uri != null) {
                    // The signature is the current time, so each call gets a new cache key and the
                    // file is decoded again, not served from an earlier Glide load.
                    Future<Bitmap> bitmapFuture = Glide.with(BaseApplication.getBaseApplication()).asBitmap().signature(new ThumbnailKey(System.currentTimeMillis())).load(uri).apply(new RequestOptions()).submit();
                    try {
                        // Waits for the decode on the executor thread, not on the UI thread.
                        final Bitmap bitmap = bitmapFuture.get();
                        // The decoded bitmap is handed to the editor on the UI thread. If the
                        // decode fails, the processing dialog is hidden and the load error shown,
                        // also on the UI thread.
                        PortraitEditFragment.this.lanmeroActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PortraitEditFragment.this.editor.setSourceBitmap(bitmap, false);
                            }
                        });
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        PortraitEditFragment.this.lanmeroActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PortraitEditFragment.this.lanmeroActivity.hideProgress();
                                PortraitEditFragment.this.showLoadError();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only the got_it button closes it. It is built on every
     * call but shown only while the fragment is active.
     */
    public void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.lanmeroActivity, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(this.lanmeroActivity.getString(R.string.error_load_image));
        builder.setNegativeButton(this.lanmeroActivity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        if (isFragmentActive()) {
            dialog.show();
        }
    }

    /**
     * Clears the PREFF_EDIT_STATUS preference before saving. On a null URI, or when the save
     * finishes after onDestroy, the progress is hidden and nothing else happens.
     */
    public void saveImage(boolean isPng, int width, int height) {
        HomeSettings.putBoolean(this.lanmeroActivity, "PREFF_EDIT_STATUS", false);
        ImageEditor.getInstance().saveImage(isPng, width, height, new PictureSaveListener() {
            @Override
            public void onPictureSaved(final Uri savedUri) {
                // Progress is hidden on every save result, including a null URI.
                PortraitEditFragment.this.lanmeroActivity.hideProgress();
                // mainHandler is null after onDestroy, so a save that finishes later does not
                // touch the closed screen.
                if (savedUri != null && PortraitEditFragment.this.mainHandler != null) {
                    PortraitEditFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The gallery is told about the saved file's path before the
                            // confirmation snackbar appears.
                            Utils.notifyGallery(PortraitEditFragment.this.lanmeroActivity, savedUri.getPath());
                            if (PortraitEditFragment.this.lanmeroActivity instanceof AppBaseActivity) {
                                PortraitEditFragment.this.lanmeroActivity.showSnackbar(PortraitEditFragment.this.lanmeroActivity.getResources().getString(R.string.image_saved));
                            }
                            PortraitEditFragment.this.onSaveComplete();
                        }
                    });
                }
            }

            @Override
            public Bitmap onPictureSaveStarted() {
                // Shows saving progress when the save starts. onBitmapGenerated and onPictureSaved
                // both hide it.
                PortraitEditFragment.this.lanmeroActivity.showProgressWithTitle(Boolean.TRUE, PortraitEditFragment.this.lanmeroActivity.getString(R.string.string_saving));
                return null;
            }

            @Override
            public void onBitmapGenerated(Bitmap bitmap) {
                PortraitEditFragment.this.lanmeroActivity.hideProgress();
            }
        });
    }

    /**
     * ExportCallback carries the chosen PNG flag and size to the share step.
     */
    public void shareImage(boolean isPng, int width, int height) {
        AppBaseActivity appBaseActivity = this.lanmeroActivity;
        // This sharing progress shows first. ExportCallback shows saving progress when the save
        // starts, and ExportResultRunnable hides it before the share sheet opens.
        appBaseActivity.showProgressWithTitle(Boolean.FALSE, appBaseActivity.getResources().getString(R.string.string_sharing));
        ImageEditor.getInstance().saveImageDefault(isPng, width, height, new ExportCallback(this, isPng, width, height));
    }

    /**
     * showExitDialog returns as soon as its dialog is shown, so the processed bitmap is cleared
     * even while the user is still choosing.
     */
    @Override
    public void onBackPressed() {
        if (this.panelManager != null) {
            this.panelManager.hidePanel();
        }
        showExitDialog();
        LanmeroApplication.getInstance().setProcessedBitmap2(null);
    }

    public void setToolActive(boolean active) {
        if (this.toolView != null) {
            this.toolView.setActive(active);
        }
    }

    private void clearState() {
    }

    /**
     * The pinch hint only appears when the overlay has just been locked, and never for silhouette.
     */
    public void showPinchHint(boolean editable) {
        if (this.tool != FilterCreater.TOOLS.P_SILLHOUETTE && !editable) {
            showToolToast(getResources().getString(R.string.pinch_to_adjust), false);
        }
    }

    /**
     * The value is inverted: the move button shows as selected while the overlay is not editable.
     */
    public void setMoveSelected(boolean selected) {
        this.binding.btnHomeMove.setSelected(!selected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is built only once. Later calls return the kept rootView as it is. Order matters
     * here: the listeners exist before setupImageView and loadImage attach them, showToolPanel
     * creates panelManager, and the quota and margin steps need binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        if (this.rootView == null) {
            // Both arguments must be present. A missing PORTRAIT_CUTOUT_USED fails when the
            // Boolean is unboxed.
            this.tool = (FilterCreater.TOOLS) getArguments().getSerializable("FILTER_ID");
            this.portraitCutoutUsed = ((Boolean) getArguments().getSerializable("PORTRAIT_CUTOUT_USED")).booleanValue();
            this.binding = EditPortraitBinding.inflate(LayoutInflater.from(this.lanmeroActivity));
            this.binding.tvBottomTitle.setText(getToolTitle());
            this.rootView = this.binding.getRoot();
            this.editor = ImageEditor.getInstance();
            // The cutoutCounted flag is reset on each new view build.
            TemplatizerHelper.cutoutCounted = false;
            createListeners();
            showAdBanner(Constants.PurchaseIntentType.PORTRAIT_PROMOTION_BANNER, getAdLayout());
            AdManager.getInstance().loadBannerById(this.lanmeroActivity, getAdLayout(), getClass().getName(), "edit");
            setupImageView();
            showToolPanel();
            loadImage();
            refreshQuotaBanner();
            initPurchaseFlags();
            updateAdMargin();
        }
        return this.rootView;
    }

    @Override
    public FrameLayout getOverlayLayout() {
        return this.binding.colorPickerContainer;
    }

    /**
     * mainHandler is cleared first, so callbacks that post through it stop. While the editor is
     * still saving, cutout usage is counted now and the session's listener is detached.
     */
    @Override
    public void onDestroy() {
        this.mainHandler = null;
        if (this.editor != null && this.editor.isSaving()) {
            TemplatizerHelper.countCutoutUsage();
            this.editor.getSession().setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Removes every callback added to an ImageEditor observable from it, then drops the views.
     * binding is null after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageEditor.getInstance().getRefreshFlag().removeOnPropertyChangedCallback(this.editStateListener);
        ImageEditor.getInstance().getChangeCounter().removeOnPropertyChangedCallback(this.renderListener);
        ImageEditor.getInstance().getDirtyFlag().removeOnPropertyChangedCallback(this.filterRefreshListener);
        ImageEditor.getInstance().getQueueCounter().removeOnPropertyChangedCallback(this.updateListener);
        ImageEditor.getInstance().getPanelVisible().removeOnPropertyChangedCallback(this.videoPlayListener);
        ImageEditor.getInstance().getSavedFlag().removeOnPropertyChangedCallback(this.saveCompleteListener);
        // The refreshImage callback updateToolbarState added to this editor's edit count.
        this.editor.getEditCount().clearCallbacks();
        // panelManager and toolView release their views before the fields are set to null.
        this.panelManager.release();
        if (this.toolView != null) {
            this.toolView.releaseViews();
        }
        removeAdView(getAdLayout());
        this.toolView = null;
        this.panelManager = null;
        this.binding = null;
    }

    /**
     * An IllegalStateException from pausePlayback is swallowed, so onPause always completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (this.toolView != null) {
                this.toolView.pausePlayback();
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onRefreshState() {
        super.onRefreshState();
        showPromotionBanner(Constants.PurchaseIntentType.HOME_PROMOTION_BANNER);
        refreshQuotaBanner();
        PurchaseManager.getInstance().isAllowed();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshQuotaBanner();
        updateAdMargin();
    }

    /**
     * Users that PurchaseManager allows see no quota text and no pro badge. Other users see the
     * remaining cutouts in grey; for example, 2 selects the plural form of cutout_left for 2. When
     * the quota is exhausted they see a blue message and the pro feature button instead.
     */
    private void refreshQuotaBanner() {
        if (!PurchaseManager.getInstance().isAllowed()) {
            if (!isQuotaExhausted()) {
                int remaining = TemplatizerHelper.remainingCutoutsBeforeUse();
                showQuotaMessage(true, getResources().getQuantityString(R.plurals.cutout_left, remaining, Integer.valueOf(remaining)));
            } else {
                showQuotaExhaustedMessage(true, getResources().getString(R.string.string_cutout_quota_exhausted));
                this.binding.proFeature.setVisibility(View.VISIBLE);
                this.binding.proFeature.setOnClickListener(this);
            }
        } else {
            this.binding.tvPinchToAdjust.setVisibility(View.GONE);
            this.binding.proFeature.setVisibility(View.GONE);
        }
    }

    public void watchAdForQuota() {
    }

    public void showQuotaExhaustedDialog() {
        new ReferralBottomSheet(this.lanmeroActivity).showPurchaseSheet(Constants.PurchaseIntentType.PORTRAIT_QUOTA_EXHAUSTED, true);
    }

    /**
     * A null text keeps whatever text the view already had and only changes its visibility and
     * grey background.
     */
    public void showQuotaMessage(boolean show, String text) {
        this.binding.tvPinchToAdjust.setVisibility(show ? View.VISIBLE : View.GONE);
        this.binding.tvPinchToAdjust.setBackgroundResource(R.drawable.rounded_bg_grey_16dp);
        if (show && text != null) {
            this.binding.tvPinchToAdjust.setText(text);
        }
    }

    /**
     * The same view as showQuotaMessage with a blue background; the last call decides how it
     * looks.
     */
    public void showQuotaExhaustedMessage(boolean show, String text) {
        this.binding.tvPinchToAdjust.setVisibility(show ? View.VISIBLE : View.GONE);
        this.binding.tvPinchToAdjust.setBackgroundResource(R.drawable.rounded_bg_blue_16dp);
        if (show && text != null) {
            this.binding.tvPinchToAdjust.setText(text);
        }
    }

    public void showAdBanner(Constants.PurchaseIntentType intentType, LinearLayout adLayout) {
        getLanmeroActivity().showPurchaseLayout(intentType, adLayout);
    }

    /**
     * Passes a null layout, which leaves the choice of where the banner goes to the activity.
     */
    public void showPromotionBanner(Constants.PurchaseIntentType intentType) {
        showAdBanner(intentType, null);
    }

    /**
     * Null before the first view is built.
     */
    public LinearLayout getAdLayout() {
        return rootView == null ? null : (LinearLayout) rootView.findViewById(R.id.llAdView);
    }

    /**
     * Handles every toolbar and panel click, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_save:
                // The quota is checked first, so an exhausted quota blocks every export path,
                // video included.
                if (isQuotaExhausted()) {
                    new ReferralBottomSheet(this.lanmeroActivity).showPurchaseSheet(Constants.PurchaseIntentType.PORTRAIT_QUOTA_EXHAUSTED, true);
                    return;
                } else if (isVideoBackgroundTool()) {
                    // Video background is exported in another activity, opened through the
                    // ExportVideoPortrait deep link.
                    Intent intent = new Intent(this.lanmeroActivity, LanmeroFragmentActivity.class);
                    intent.putExtra("bundle_key_deeplink", R.id.ExportVideoPortrait);
                    this.lanmeroActivity.startActivity(intent);
                    return;
                } else {
                    GPUImageView previewImageView = this.binding.gpuImage;
                    if (previewImageView != null) {
                        // The preview's image size becomes the resolution sheet's starting size.
                        this.imageWidth = previewImageView.getImageWidth();
                        this.imageHeight = previewImageView.getImageHeight();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new ResolutionShareSheet(PortraitEditFragment.this.lanmeroActivity, new ResolutionShareSheet.ShareCallback() {
                                    @Override
                                    public void onExport(boolean isPng, boolean shareToSocial, int shareWidth, int shareHeight) {
                                        // The sheet's social choice goes to sharing; otherwise the
                                        // image is saved to the gallery. Either way the export
                                        // event is logged afterwards.
                                        if (shareToSocial) {
                                            PortraitEditFragment.this.shareImage(isPng, shareWidth, shareHeight);
                                        } else {
                                            PortraitEditFragment.this.saveImage(isPng, shareWidth, shareHeight);
                                        }
                                        AnalyticsTracker.getInstance().logShareEvent(PortraitEditFragment.this.lanmeroActivity.getResources().getString(R.string.ga_action_export_portrait), PortraitEditFragment.getToolAnalyticsName(PortraitEditFragment.this.tool), PortraitEditFragment.this.lanmeroActivity.getResources().getString(R.string.ga_portrait), shareToSocial, isPng);
                                    }
                                }, PortraitEditFragment.this.imageWidth, PortraitEditFragment.this.imageHeight).show();
                            }
                        });
                        return;
                    }
                    return;
                }
            case R.id.pro_feature:
                new ReferralBottomSheet(this.lanmeroActivity).showPurchaseSheet(Constants.PurchaseIntentType.PORTRAIT_QUOTA_EXHAUSTED, true);
                return;
            case R.id.tickDone:
                // When several sub-modes are open, tickDone closes one in this order: eraser, then
                // background selection, then adjustment.
                if (this.toolView != null && this.toolView.isEraserMode()) {
                    this.toolView.setEraserMode(false);
                    showToolPanel();
                    return;
                } else if (this.binding.btnHomeBackground.isSelected()) {
                    // Clicking btnHomeBG again runs its handler, which deselects it and restores
                    // the title and panel state.
                    this.binding.btnHomeBackground.performClick();
                    return;
                } else if (this.adjustmentMode) {
                    this.adjustmentMode = false;
                    showToolPanel();
                    return;
                } else {
                    return;
                }
            case R.id.tv_cutout_eraser:
                openPortraitCutout();
                return;
            case R.id.tv_overlay_eraser:
                // Toggles first and then reads the new state: entering eraser mode opens the
                // refine panel, and leaving it restores the tool panel.
                if (this.toolView != null) {
                    this.toolView.toggleEraserMode();
                }
                if (this.toolView != null && this.toolView.isEraserMode()) {
                    updateToolbarState();
                    showRefinePanel();
                    return;
                }
                showToolPanel();
                updateToolbarState();
                return;
            case R.id.tv_watch_ad:
                watchAdForQuota();
                return;
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnHomeAdjust:
                // Turning the mode off goes back to the tool panel, where updateToolbarState hides
                // the tick again.
                this.adjustmentMode = !this.adjustmentMode;
                if (this.adjustmentMode) {
                    showAdjustmentPanel();
                    updateToolbarState();
                    return;
                }
                showToolPanel();
                return;
            case R.id.btnHomeBG:
                // Leaves the overlay eraser first, so background selection never runs together
                // with it. The tick shows only when the button ends up selected and the current
                // panel is a BlendOverlayFragment.
                if (this.toolView != null && this.toolView.isEraserMode()) {
                    this.toolView.toggleEraserMode();
                    showToolPanel();
                    updateToolbarState();
                }
                v.setSelected(!v.isSelected());
                this.binding.tvBottomTitle.setText(v.isSelected() ? getString(R.string.string_background) : getToolTitle());
                this.binding.tickDone.setVisibility((!v.isSelected() || !(this.panelManager.getPanel() instanceof BlendOverlayFragment)) ? View.GONE : View.VISIBLE);
                this.panelManager.setBlendEnabled(v.isSelected());
                return;
            case R.id.btnHomeClip:
                // The toast names the state after the toggle: a clip button that is selected now
                // shows overlay_unclipped.
                showToolToast(getString(v.isSelected() ? R.string.overlay_unclipped : R.string.overlay_clipped), false);
                v.setSelected(!v.isSelected());
                ImageEditor.getInstance().toggleBlend();
                return;
            case R.id.btnHomeErase:
                // Tools other than blend use the separate cutout screen for erasing, so the button
                // never stays selected.
                if (this.tool != FilterCreater.TOOLS.P_BLEND) {
                    v.setSelected(false);
                    openPortraitCutout();
                    return;
                } else if (this.toolView == null || !this.toolView.isEraserMode()) {
                    v.setSelected(!v.isSelected());
                    new EraserOptionsPopup().show(v, this);
                    return;
                } else {
                    this.toolView.setEraserMode(false);
                    showToolPanel();
                    return;
                }
            case R.id.btnHomeMove:
                if (this.toolView == null) {
                    return;
                }
                // Toggles movability, with the inverted move button and the pinch hint following
                // the new state.
                this.toolView.toggleEditable();
                setMoveSelected(this.toolView.isEditable());
                showPinchHint(this.toolView.isEditable());
                return;
            case R.id.btnHomePlay:
                // videoPlayListener updates the play or pause icon when the panel visibility
                // changes.
                this.editor.togglePanel();
                return;
            case R.id.btnHomeRedo:
                // In eraser mode redo calls the overlay's refreshFragment and undo calls onDone.
                // Otherwise the editor's history is used, and the panel is refreshed once the step
                // completes, if it still exists.
                if (this.toolView != null && this.toolView.isEraserMode()) {
                    this.toolView.refreshFragment();
                    return;
                }
                ImageEditor.getInstance().redo(new ActionCallback2() {
                    @Override
                    public void onComplete() {
                        if (PortraitEditFragment.this.panelManager != null) {
                            PortraitEditFragment.this.panelManager.refreshPanel();
                        }
                    }
                });
                return;
            case R.id.btnHomeUndo:
                if (this.toolView != null && this.toolView.isEraserMode()) {
                    this.toolView.onDone();
                    return;
                }
                ImageEditor.getInstance().undo(new ActionCallback2() {
                    @Override
                    public void onComplete() {
                        if (PortraitEditFragment.this.panelManager != null) {
                            PortraitEditFragment.this.panelManager.refreshPanel();
                        }
                    }
                });
                return;
            default:
                return;
        }
    }
}
