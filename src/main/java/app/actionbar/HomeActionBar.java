/*
 * Builds the home screen's action bar with open, crop, save, settings, back and go-premium
 * buttons. All of them are routed to this bar's onClick, which starts the matching action on the
 * owning activity or fragment. Opening home with unsaved edits first shows a dialog. From there
 * the user either saves through the fragment and then opens the gallery, or opens it straight
 * away. The back and settings buttons swap visibility depending on whether a fragment is present.
 * The premium button hides once PurchaseManager allows it.
 */
package app.actionbar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;
import com.lanmero.view.ShareBottomSheet;

import app.analytics.AnalyticsTracker;
import app.core.HomeSettings;
import app.tools.ToolRegistry;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * @desc The home view action bar class
 */
public class HomeActionBar extends LinearLayout implements View.OnClickListener {

  /**
   * Cast from the constructor's context, so a context that is not an AppBaseActivity throws
   * ClassCastException in init.
   */
  private AppBaseActivity activity;
  /**
   * May be null: without it, crop and the unsaved-changes check are skipped, and setNavigationMode
   * shows settings instead of back.
   */
  private LanmeroFragment fragment;

  public HomeActionBar(Context context, LanmeroFragment fragment) {
    super(context);
    // Passes no heading and false for the go-premium variant, so the plain actionbar_home layout
    // is inflated.
    init(context, null, fragment, false);
  }

  private void init(Context context, String headingText, LanmeroFragment fragment, boolean showGoPremiumButton) {
    this.fragment = fragment;
    this.activity = (AppBaseActivity) context;

    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(params);

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(showGoPremiumButton ? R.layout.actionbar_home_new : R.layout.actionbar_home, this);

    TextView btnOpen = findViewById(R.id.btnOpen);
    TextView btnSave = findViewById(R.id.btnSave);
    // Must run after inflate, since it looks up btnGoPremium among the inflated views.
    updatePremiumButton();
    FontUtils.applyFont(activity, FontUtils.Fonts.LANMERO_FONT_REGULAR, btnOpen, btnSave);
    findViewById(R.id.btnOpen).setOnClickListener(this);
    findViewById(R.id.btnCrop).setOnClickListener(this);
    findViewById(R.id.btnSave).setOnClickListener(this);
    findViewById(R.id.btnSettings).setOnClickListener(this);
    findViewById(R.id.btnBack).setOnClickListener(this);

    // instanceof is false for null, so this is true exactly when a fragment was given. In that
    // case back is shown and settings is hidden.
    setNavigationMode(fragment instanceof LanmeroFragment);
  }

  public void showUnsavedChangesDialog() {
    // Save stores the picture and then opens home. Continue opens home without saving. Cancelling
    // the dialog leaves the editor as it is.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
        .setCancelable(true)
        .setMessage(R.string.unsaved_changes_home_warning)
        .setPositiveButton(R.string.save, (dialogInterface, i) -> saveThenGoHome())
        .setNegativeButton(R.string.string_continue, (dialogInterface, i) -> openHome());

    Dialog dialog = builder.create();
    // The dialog was just created, so this shows it only while the activity is alive.
    if (!dialog.isShowing() && activity.isActivityAlive()) {
      dialog.show();
    }
  }

  /**
   * Same as updatePremiumButton, but it skips layouts that have no btnGoPremium view.
   */
  public void refreshPremiumButton() {
    if (findViewById(R.id.btnGoPremium) != null) {
      if (PurchaseManager.getInstance().isAllowed()) {
        findViewById(R.id.btnGoPremium).setVisibility(GONE);
      } else {
        findViewById(R.id.btnGoPremium).setVisibility(VISIBLE);
        findViewById(R.id.btnGoPremium).setOnClickListener(this);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnOpen:
        // The prompt needs both the stored edit-status preference and a fragment that can undo; if
        // either is missing, home opens at once.
        if (HomeSettings.getBoolean(activity, "PREFF_EDIT_STATUS", false) && hasUnsavedEdits()) {
          showUnsavedChangesDialog();
        } else {
          openHome();
        }
        break;
      case R.id.btnCrop: {
        if (fragment != null) {
          // Crop opens the transform tool by handing this tool item to the activity.
          ToolRegistry.ToolItem tool =
                  new ToolRegistry.ToolItem(R.id.drawer_tools_transform, R.string.string_tools_transform, R.drawable.transform_hometool);
          activity.applyFragmentFilter(tool);
        }
        break;
      }
      case R.id.btnSave: {
        // The export event is logged before the share sheet opens.
        AnalyticsTracker.getInstance().logShareEvent(activity.getResources().getString(R.string.ga_action_export_photo), 
        activity.getResources().getString(R.string.ga_editor_home),
        activity.getResources().getString(R.string.ga_photo_editor), false, false);
        ShareBottomSheet bottomSheet = new ShareBottomSheet(activity, fragment);
        bottomSheet.show();
        break;
      }
      case R.id.btnSettings: {
        Intent i = new Intent(activity, LanmeroFragmentActivity.class);
        // Tells the fragment activity to open on the settings page.
        i.putExtra("bundle_key_deeplink", R.id.SettingsPage);
        activity.startActivity(i);
        break;
      }
      case R.id.btnBack:
        activity.onBackPressed();
        break;
      case R.id.btnGoPremium:
        activity.openProPage();
        break;
    }
  }

  public void setNavigationMode(boolean isBackNavigation) {
    if (isBackNavigation) {
      findViewById(R.id.btnBack).setVisibility(VISIBLE);
      findViewById(R.id.btnSettings).setVisibility(INVISIBLE);
    } else {
      findViewById(R.id.btnBack).setVisibility(INVISIBLE);
      findViewById(R.id.btnSettings).setVisibility(VISIBLE);
    }
  }

  public void updatePremiumButton() {
    // Looks up btnGoPremium without a null check, so the inflated layout must contain it. The
    // click listener is attached only while the button is shown.
    if (PurchaseManager.getInstance().isAllowed()) {
      findViewById(R.id.btnGoPremium).setVisibility(GONE);
    } else {
      findViewById(R.id.btnGoPremium).setVisibility(VISIBLE);
      findViewById(R.id.btnGoPremium).setOnClickListener(this);
    }
  }

  private boolean hasUnsavedEdits() {
    // Without a fragment there is nothing to save, so home opens without a prompt.
    return fragment != null && fragment.canUndo();
  }

  private void openHome() {
    activity.openGalleryDefault(fragment);
  }

  private void saveThenGoHome() {
    // The listener is set before requestSaveWithListener so that the save's callbacks reach it.
    fragment.setPictureSavedListener(new GPUImageView.OnPictureSavedListener() {
      @Override
      public void onPictureSaved(Uri uri) {
        // Posted to the main looper so the progress, toast and navigation calls run on the UI
        // thread, whichever thread reports the save.
        new Handler(activity.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            activity.hideProgress();
            // A null uri means no saved picture, so the storage-access message is shown; home
            // opens either way.
            if (uri != null) {
              activity.showToast(activity.getResources().getString(R.string.image_saved));
            } else {
              activity.showToast(activity.getResources().getString(R.string.photo_editor_storage_access));
            }
            openHome();
          }
        });
      }

      @Override
      public void onPictureSaveStarted() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            activity.showProgressWithTitle(Boolean.TRUE, activity.getString(R.string.string_saving));
          }
        });
      }

      @Override
      public void onBitmapGenerated(Bitmap bitmap) {

      }
    });
    fragment.requestSaveWithListener(true, 100);
  }
}
