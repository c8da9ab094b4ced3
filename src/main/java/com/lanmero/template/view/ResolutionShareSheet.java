/*
 * Bottom-sheet dialog for choosing the export size, image format and quality before an image is
 * saved or shared. setupSeekBars works out a minimum, a free limit and a full size along the
 * longer image side, and updateResolutionText turns the slider value into the output width and
 * height. Save and Share only record which button was pressed and ask the activity for storage
 * permission. The answer comes back as a FlaggedValue event, so the sheet must be on the event bus
 * when it is posted; show and onAttachedToWindow register it. On a granted permission the sheet
 * closes and passes format, share flag and output size to ShareCallback.
 */
package com.lanmero.template.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.HomeSettings;
import app.tools.EventBusHelper;
import app.tools.FlaggedValue;
import app.tools.ScreenClosedEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.Utils;
import com.lanmero.view.customviews.LockedSeekBar;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResolutionShareSheet extends BottomSheetDialog implements View.OnClickListener {

    private LanmeroBaseActivity activity;
    private ShareCallback callback;
    private int saveFormat;

    private LinearLayout optionsLayout;
    private LockedSeekBar customResolutionSeekBar;
    private LockedSeekBar resolutionSeekBar;

    /**
     * Longest-side value a user without a purchase may export; onValueSet clamps the slider to it.
     */
    private int freeResolutionLimit;
    /**
     * Slider bounds along the longer side of the image (width when landscape, height otherwise),
     * set once in setupSeekBars.
     */
    private int minResolution;
    private int maxResolution;
    /**
     * Current slider value on the longer side; it starts at freeResolutionLimit.
     */
    private int targetResolution;
    /**
     * Export size kept in step with the slider by updateResolutionText and handed to
     * ShareCallback.onExport.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Source image size from the constructor; show does not display the sheet when either one is
     * 0.
     */
    private float imageWidth;
    private float imageHeight;

    private TextView resolutionLabel;

    /**
     * 0 is high, 1 medium and 2 standard, as written by the quality radio group and stored under
     * "pref_key_resolution_type".
     */
    private int resolutionType;
    /**
     * Id of the Save or Share button waiting for the storage-permission result; while it is -1 a
     * permission event exports nothing.
     */
    private int pendingActionId = -1;

    public ResolutionShareSheet(LanmeroBaseActivity activity, ShareCallback callback, int width, int height) {
        super(activity, R.style.BottomSheet);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_share_bottom_sheet_template);

        // These are assigned before setupViews, which reads preferences through activity and sizes
        // the slider from the image dimensions.
        this.activity = activity;
        this.callback = callback;
        this.imageWidth = width;
        this.imageHeight = height;

        setupViews();
    }

    private void setupViews() {
        TextView shareButton = findViewById(R.id.action_share);
        TextView saveButton = findViewById(R.id.action_save);

        customResolutionSeekBar = findViewById(R.id.customResolutionSeekBar);
        resolutionSeekBar = findViewById(R.id.resolutionSeekBar);
        resolutionLabel = findViewById(R.id.tvResolution);
        optionsLayout = findViewById(R.id.llLayout);

        RadioGroup formatGroup = findViewById(R.id.radioGroupFormat);
        RadioGroup qualityGroup = findViewById(R.id.radioGroupQuality);

        // saveFormat uses 1 for JPG and 0 for PNG; with no stored preference the default 1 selects
        // JPG.
        saveFormat = HomeSettings.getInt(activity, "pref_key_save_quality", 1);
        formatGroup.check(isPngFormat(saveFormat) ? R.id.btnRadioPNG : R.id.btnRadioJPG);

        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btnRadioJPG:
                        saveFormat = 1;
                        break;
                    case R.id.btnRadioPNG:
                        saveFormat = 0;
                        break;
                }
                // Stored on every change, so the next sheet opens with the same format.
                HomeSettings.putInt(activity, "pref_key_save_quality", saveFormat);
            }
        });

        // The default 1 checks Medium; an unknown stored value also maps to Medium through
        // resolutionIdForType, while the field keeps the raw number.
        resolutionType = HomeSettings.getInt(activity, "pref_key_resolution_type", 1);
        qualityGroup.check(resolutionIdForType(resolutionType));

        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonHigh:
                        resolutionType = 0;
                        break;
                    case R.id.radioButtonMedium:
                        resolutionType = 1;
                        break;
                    case R.id.radioButtonStandard:
                        resolutionType = 2;
                        break;
                }
                HomeSettings.putInt(activity, "pref_key_resolution_type", resolutionType);
            }
        });

        findViewById(R.id.action_save).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.closeImg).setOnClickListener(this);

        setupSeekBars();
        updateProVisibility();
    }

    private void setupSeekBars() {
        resolutionSeekBar.setIsProUser(PurchaseManager.getInstance().isAllowed());
        resolutionSeekBar.setBarHeight(getContext().getResources().getDimension(R.dimen.divider_height_1dp));

        int maxAllowed = LanmeroApplication.getInstance().getMaxResolution();
        float imageSize = imageWidth * imageHeight;

        // Divisor that shrinks the image to about 691200 pixels at the same aspect ratio; it is
        // clamped to 1 so smaller images are never enlarged. Example: 4000 x 3000 has area
        // 12,000,000, scale about 4.167, so minWidth 960 and minHeight 720.
        float scale = (float) Math.sqrt(imageSize / 691200);
        if (!(scale > 1.0F)) scale = 1.0F;
        int minWidth = (int) (imageWidth / scale);
        int minHeight = (int) (imageHeight / scale);

        // the result is not used
        Math.sqrt(imageSize / maxAllowed);

        float freeScale = 1.0F;
        // Same scheme for the free limit with 1,228,800 pixels: 4000 x 3000 gives scale 3.125, so
        // freeWidth 1280 and freeHeight 960.
        scale = (float) Math.sqrt(imageSize / 1.2288E06F);
        if (scale > 1.0F) freeScale = scale;
        int freeWidth = (int) (imageWidth / freeScale);
        int freeHeight = (int) (imageHeight / freeScale);

        // full size, reduced to the largest supported pixel count keeping the aspect ratio
        int fullHeight = (int) imageHeight;
        int fullWidth = (int) imageWidth;
        int maxPixels = IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT * IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH;
        if (fullHeight * fullWidth > maxPixels) {
            // Width is solved from width * (width * aspect) = maxPixels, then the height follows
            // from the aspect ratio.
            float aspect = imageHeight / imageWidth;
            fullWidth = (int) Math.sqrt(maxPixels / aspect);
            fullHeight = (int) (fullWidth * aspect);
        }

        // Values are taken along the longer side, and a square image uses the height branch. For
        // 4000 x 3000 this gives minResolution 960 and freeResolutionLimit 1280.
        if (imageWidth > imageHeight) {
            minResolution = minWidth;
            maxResolution = fullWidth;
            freeResolutionLimit = freeWidth;
        } else {
            minResolution = minHeight;
            maxResolution = fullHeight;
            freeResolutionLimit = freeHeight;
        }

        targetResolution = freeResolutionLimit;
        updateResolutionText(targetResolution);

        // Position of the free limit between min and max as a fraction from 0 to 1. It is 0 when
        // the range is empty, as for an 800 x 600 image, where the min, free and full sizes are
        // all 800.
        final float percent = maxResolution - minResolution > 0.0F
                ? (float) (freeResolutionLimit - minResolution) / (maxResolution - minResolution) : 0.0F;

        resolutionSeekBar // initialize the LockedSeekBar
                .setMinValue(minResolution)
                .setMaxValue(maxResolution)
                .setValue(targetResolution)
                .setLockedFraction(percent)
                .setOnSeekListener(new LockedSeekBar.SeekListener() {
                    @Override
                    public void onProgressChanged(LockedSeekBar seekBar, Number value) {
                        targetResolution = value.intValue();
                        updateResolutionText(targetResolution);
                    }

                    @Override
                    public void onStartTracking(LockedSeekBar seekBar) {
                        // Save and Share are disabled while the thumb is dragged, so an export
                        // cannot start from a value still in motion.
                        setButtonsEnabled(false);

                    }

                    @Override
                    public void onStopTracking(LockedSeekBar seekBar) {
                        setButtonsEnabled(true);
                    }
                })
                .setOnValueSetListener(new LockedSeekBar.ValueChangeListener() {
                    @Override
                    public void onValueSet(LockedSeekBar seekBar, Number value) {
                        targetResolution = value.intValue();
                        // Users without a purchase are held at freeResolutionLimit and shown the
                        // upgrade dialog. The corrected value is written back to the slider so the
                        // thumb and the label agree.
                        if (!PurchaseManager.getInstance().isAllowed() && targetResolution > freeResolutionLimit) {
                            targetResolution = freeResolutionLimit;
                            showPremiumDialog();
                        }

                        resolutionSeekBar.setValue(targetResolution).apply();
                        updateResolutionText(targetResolution);
                    }
                }).apply();
    }

    /**
     * Maps the slider value linearly onto output width and height. p is the value's fraction of
     * the min..max range, and the bounds of the other side come from the width/height ratio.
     * Example: for 4000 x 3000 with the full width staying 4000, value 1280 gives p about 0.105,
     * so width 960 + 3040 * 0.105 = 1280 and height 720 + 2280 * 0.105 = 960.
     */
    private void updateResolutionText(float resolution) {
        int max = maxResolution;
        int min = minResolution;

        // The divisor falls back to 1 when min equals max, so p becomes 0 instead of dividing by
        // zero.
        float p = (resolution - min) / (max - min > 0.0F ? max - min : 1.0F);

        float ratio = imageWidth / imageHeight;
        int sMin;
        int sMax;

        // In landscape, min and max are widths and sMin and sMax become heights. In portrait, min
        // and max are heights; they are moved to sMin and sMax and replaced by widths. Either way,
        // min and max hold widths afterwards.
        if (imageWidth > imageHeight) {
            sMin = (int) (min / ratio);
            sMax = (int) (max / ratio);
        } else {
            sMax = max;
            max = (int) (max * ratio);
            sMin = min;
            min = (int) (min * ratio);
        }

        outputWidth = (int) (min + (max - min) * p);
        outputHeight = (int) (sMin + p * (sMax - sMin));
        if (resolutionLabel != null) {
            resolutionLabel.setText("(" + outputWidth + " x " + outputHeight + ")");
        }
    }

    /**
     * Upgrade prompt. The positive button opens the purchase screen through whichever of the two
     * activity types hosts the sheet, and does nothing for any other host.
     */
    private void showPremiumDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity, R.style.CustomDialogTheme);
        builder.setTitle(this.activity.getString(R.string.want_better_resolution));
        builder.setMessage(activity.getString(R.string.go_premium_increase_resolution));
        builder.setPositiveButton(this.activity.getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity instanceof AppBaseActivity) {
                    ((AppBaseActivity) activity).openProPage();
                } else if (activity instanceof TemplateActivity) {
                    ((TemplateActivity) activity).openPurchaseByType(Constants.PurchaseIntentType.PAGE);
                }
            }
        });
        // Empty listener; the dialog closes itself when the button is pressed.
        builder.setNegativeButton(this.activity.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Only the main slider and its label are shown; the options layout and the second seek bar
     * stay hidden. The pro icon appears only for users without a purchase and leads to openProPage
     * through onClick.
     */
    private void updateProVisibility() {
        optionsLayout.setVisibility(View.GONE);
        customResolutionSeekBar.setVisibility(View.GONE);

        resolutionSeekBar.setVisibility(View.VISIBLE);
        resolutionLabel.setVisibility(View.VISIBLE);

        findViewById(R.id.proIcon).setVisibility(PurchaseManager.getInstance().isAllowed() ? View.GONE : View.VISIBLE);
        findViewById(R.id.proIcon).setOnClickListener(this);
    }

    private void setButtonsEnabled(boolean enabled) {
        TextView shareButton = findViewById(R.id.action_share);
        TextView saveButton = findViewById(R.id.action_save);
        shareButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Starts the purchase flow tagged HIGH_RES, then opens the pro page in LanmeroFragmentActivity
     * through a deeplink extra. When offline, only the network error is shown.
     */
    public void openProPage() {
        if (Utils.isNetworkConnected()) {
            PurchaseManager.getInstance().startPurchase(Constants.PurchaseIntentType.HIGH_RES.name());
            Intent intent = new Intent(this.activity, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            this.activity.startActivity(intent);
        } else {
            this.activity.showNetworkError();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering after closing means permission events posted later reach no sheet.
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens here and in show, so the sheet is subscribed whichever of the two
        // runs first.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_save:
            case R.id.action_share:
                // The id is remembered because the permission answer arrives later and separately,
                // in storagePermissionChanged.
                pendingActionId = v.getId();
                activity.requestStoragePermission();
                break;
            case R.id.closeImg: // handle close image click
                // The tap is ignored when the sheet is not shown or the activity is no longer
                // alive.
                if (!isShowing() || !activity.isActivityAlive()) {
                    return;
                }
                dismiss();
                break;
            case R.id.proIcon:
                openProPage();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public void show() {
        // The sheet is only displayed for a non-zero image size, but it is registered on the bus
        // either way.
        if (this.imageHeight != 0 && this.imageWidth != 0) {
            super.show();
        }
        EventBusHelper.getInstance().registerSafely(this);
    }

    private int resolutionIdForType(int type) {
        switch (type) {
            case 0:
                return R.id.radioButtonHigh;
            case 1:
                return R.id.radioButtonMedium;
            case 2:
                return R.id.radioButtonStandard;
            default:
                return R.id.radioButtonMedium;
        }
    }

    public boolean isPngFormat(int format) {
        return format == 0;
    }

    /**
     * Receives FlaggedValue events on the main thread and treats a true value as permission
     * granted. It closes the sheet if it can, but it exports whether or not the sheet was showing.
     * Saving also stores false under "PREFF_EDIT_STATUS", while sharing does not. On denial the
     * activity shows a settings dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(FlaggedValue flaggedValue) {
        if (flaggedValue.getEnabled()) {
            switch (pendingActionId) {
                case R.id.action_save:
                    if (isShowing() && activity.isActivityAlive()) {
                        dismiss();
                    }
                    callback.onExport(isPngFormat(saveFormat), false, outputWidth, outputHeight);
                    HomeSettings.putBoolean(activity, "PREFF_EDIT_STATUS", false);
                    break;
                case R.id.action_share:
                    if (isShowing() && activity.isActivityAlive()) {
                        dismiss();
                    }
                    callback.onExport(isPngFormat(saveFormat), true, outputWidth, outputHeight);
                    break;
            }

        } else {
            activity.showSettingsDialog(activity.getResources().getString(R.string.photo_editor_storage_access));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseChange(ScreenClosedEvent event) {
        updateProVisibility();
    }

    /**
     * Receives the chosen export: isPng from the format group, shouldShare true for Share and
     * false for Save, and width and height from updateResolutionText.
     */
    public interface ShareCallback {
        void onExport(boolean isPng, boolean shouldShare, int width, int height);
    }
}
