/*
 * Shows the silhouette tool as an overlay list plus an intensity slider that drives the editor's
 * OPACITY option. createView reuses or inflates the binding and wires the slider so a drag begins,
 * updates and ends an option edit. It then calls onDestroy to copy the stored opacity onto the
 * slider and reapply the base overlay. onPause clears and hides the fragment's overlay layout, and
 * onDetach drops the activity, binding and cell references.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.SliderCallback;
import app.databinding.LayoutPortraitSilhouetteBinding;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.portrait.models.Silhoutte;
import com.lanmero.util.FilterCreater;
import editor.ImageEditor;

public class SilhouettePanel extends AdjustmentBasePanel {

    public SilhouettePanel() {
        // Casts the base to Silhoutte; a null base leaves imagePath unset.
        Overlay overlay = ((Silhoutte) ImageEditor.getInstance().getEditor().getBase());
        if (overlay != null) {
            if (overlay.isGallery()) {
                imagePath = overlay.getOverlayImageUri();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Skipped once onDetach has cleared the binding. Reads the opacity from the editor's
        // Silhoutte base, shows it on the slider and its label, then reapplies that base as the
        // overlay.
        if (viewBinding != null) {
            super.onDestroy();
            int intValue = ((Silhoutte) ImageEditor.getInstance().getBase()).getOpacity();
            viewBinding.intensityLayout.singleSlider.setProgress(intValue);
            viewBinding.intensityLayout.tvProgress.setText(String.valueOf(intValue));
            this.overlay = (Overlay) ImageEditor.getInstance().getBase();
            applyOverlay(overlay, true);
        }
    }

    private RecyclerView.ViewHolder cellHolder;

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        viewBinding = null;
        cellHolder = null;
    }

    private LayoutPortraitSilhouetteBinding viewBinding;

    @Override
    public View createView(LanmeroBaseActivity lanmeroBaseActivity, int i) {
        this.activity = lanmeroBaseActivity;
        if (viewBinding == null) {
            viewBinding = LayoutPortraitSilhouetteBinding.inflate(LayoutInflater.from(activity));
        }
        this.overlay = (Overlay) ImageEditor.getInstance().getBase();
        showLoading(false);
        if (viewBinding.getRoot().getParent() != null)
            ((ViewGroup) viewBinding.getRoot().getParent()).removeView(viewBinding.getRoot());
        viewBinding.intensityLayout.tvTitle.setText(getAppContext().getResources().getString(R.string.string_exposure));
        viewBinding.intensityLayout.singleSlider.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderRange(Enums.SliderType sliderType, int id, int seekprogress) {
                // Sends (100 - p) * -1, which is never positive: 70 → -30, 100 → 0, 0 → -100.
                ImageEditor.getInstance().setOptionValue(FilterCreater.OptionType.OPACITY, (100 - seekprogress) * -1);
                TextView tvseek = viewBinding.intensityLayout.tvProgress;
                tvseek.setText(String.valueOf(seekprogress));
            }

            @Override
            public void onSliderChanged(Enums.SliderType sliderType, int progress) {
                // onSliderChanged opens the OPACITY edit and onSliderStop closes it, around the
                // values sent by onSliderRange.
                ImageEditor.getInstance().beginOptionEdit(FilterCreater.OptionType.OPACITY);
            }

            @Override
            public void onSliderStop(Enums.SliderType sliderType, int progress) {
                ImageEditor.getInstance().endOptionEdit(FilterCreater.OptionType.OPACITY);
            }
        });

        // Runs the refresh on every creation. setProgress there only moves the thumb; the listener
        // is not told.
        onDestroy();
        return viewBinding.getRoot();
    }

    /**
     * Removes every child of the fragment's overlay layout and hides it; activity must still be
     * set, so this has to run before onDetach.
     */
    @Override
    public void onPause() {
        ((BaseFragment) activity.getFragment()).getOverlayLayout().removeAllViews();
        ((BaseFragment) activity.getFragment()).getOverlayLayout().setVisibility(View.GONE);
    }

    @Override
    protected int getContainerId() {
        return 26;
    }

    @Override
    protected Bitmap getCurrentBitmap() {
        // Supplies the application-wide current bitmap held by LanmeroApplication.
        return LanmeroApplication.getInstance().getCurrentBitmap();
    }

    @Override
    protected RecyclerView getOverlayList() {
        return viewBinding.backgroundItems;
    }

    @Override
    protected RecyclerView getTitleList() {
        return viewBinding.backgroundTitles;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return viewBinding.progressBar;
    }

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
    }
}
