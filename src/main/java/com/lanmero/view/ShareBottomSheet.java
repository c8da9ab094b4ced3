/*
 * Shows a bottom sheet for choosing an export format and a resolution, then saving or sharing.
 * Both choices are persisted in HomeSettings as soon as they change and restored when the sheet
 * opens. A tap on save or share logs an analytics event and dismisses the sheet when allowed. It
 * then passes the format and fragment.getOpacityForMode's value for the resolution to a
 * ShareListener if one is set, or else to the fragment's save methods.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.util.FontUtils;

import app.analytics.AnalyticsTracker;
import app.core.HomeSettings;

public class ShareBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    private LanmeroBaseActivity activity;
    private ShareListener shareListener;
    /**
     * Stored resolution code: 0 high, 1 medium, 2 standard.
     */
    private int resolutionType;
    /**
     * Stored format code: 1 for JPG, 0 for PNG; defaults to 1.
     */
    private int saveQuality;
    private BaseFragment fragment;

    public interface ShareListener {
        void onExport(boolean jpg, boolean share, int quality);
    }

    /**
     * context must be a LanmeroBaseActivity; the cast fails otherwise.
     */
    public ShareBottomSheet(Context context, BaseFragment fragment) {
        super(context, R.style.BottomSheet);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_share_bottomsheet);
        activity = (LanmeroBaseActivity) context;
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        TextView shareView = (TextView) findViewById(R.id.action_share);
        TextView saveView = (TextView) findViewById(R.id.action_save);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupFormat);
        RadioGroup radioGroupResolution = (RadioGroup) findViewById(R.id.radioGroupQuality);
        saveQuality = HomeSettings.getInt(activity, "pref_key_save_quality", 1);
        // PNG is pre-selected when fragment.isFirstTab returns true for the stored code, and JPG
        // otherwise.
        radioGroup.check(fragment.isFirstTab(saveQuality) ? R.id.btnRadioPNG : R.id.btnRadioJPG);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btnRadioJPG:
                        saveQuality = 1;
                        break;
                    case R.id.btnRadioPNG:
                        saveQuality = 0;
                        break;
                }
                // Saved on every change, so the choice persists even if the sheet closes without
                // an export.
                HomeSettings.putInt(activity, "pref_key_save_quality", saveQuality);
            }
        });
        resolutionType = HomeSettings.getInt(activity, "pref_key_resolution_type", 1);
        // An unknown stored code falls back to the medium button, matching the default of 1.
        radioGroupResolution.check(radioIdForResolution(resolutionType));
        radioGroupResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonMedium:
                        resolutionType = 1;
                        break;
                    case R.id.radioButtonStandard:
                        resolutionType = 2;
                        break;
                    case R.id.radioButtonHigh:
                        resolutionType = 0;
                        break;
                }
                HomeSettings.putInt(activity, "pref_key_resolution_type", resolutionType);
            }
        });
        saveView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_save, 0, 0);
        shareView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_share, 0, 0);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, shareView, saveView);
        findViewById(R.id.action_save).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_save:
                AnalyticsTracker.getInstance().logShareEvent(activity.getResources().getString(R.string.ga_action_export_photo),
                        activity.getResources()
                        .getString(R.string.ga_editor_home),
                        activity.getResources()
                        .getString(R.string.ga_photo_editor), false, saveQuality == 0);
                // Dismisses only while the sheet is showing and the host activity reports itself
                // alive.
                if (isShowing() && activity.isActivityAlive()) {
                    dismiss();
                }
                if (shareListener != null) {
                    // The second argument, false, marks a save; share below passes true.
                    shareListener.onExport(fragment.isFirstTab(saveQuality), false, fragment.getOpacityForMode(resolutionType));
                } else {
                    fragment.requestSaveWithListener(fragment.isFirstTab(saveQuality), fragment.getOpacityForMode(resolutionType));
                }
                // Only a save clears the stored edit-status flag; sharing leaves it unchanged.
                HomeSettings.putBoolean(activity, "PREFF_EDIT_STATUS", false);
                return;
            case R.id.action_share:
                AnalyticsTracker.getInstance().logShareEvent(activity.getResources().getString(R.string.ga_action_export_photo),
                        activity.getResources()
                        .getString(R.string.ga_editor_home),
                        activity.getResources()
                        .getString(R.string.ga_photo_editor), true, saveQuality == 1);
                if (isShowing() && activity.isActivityAlive()) {
                    dismiss();
                }
                if (shareListener != null) {
                    shareListener.onExport(fragment.isFirstTab(saveQuality), true, fragment.getOpacityForMode(resolutionType));
                    return;
                } else {
                    // Without a listener, sharing goes through the fragment's silent save.
                    fragment.requestSilentSave(fragment.isFirstTab(saveQuality), fragment.getOpacityForMode(resolutionType));
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Maps a stored resolution code back to its radio button: 0 is high, 2 is standard, and any
     * other value is medium.
     */
    private int radioIdForResolution(int type) {
        switch (type) {
            case 0:
                return R.id.radioButtonHigh;
            case 2:
                return R.id.radioButtonStandard;
            default:
                return R.id.radioButtonMedium;
        }
    }
}
