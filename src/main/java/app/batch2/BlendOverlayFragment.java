/*
 * Builds the blend-overlay editing panel on top of OverlayPickerBase. The base class fills the
 * overlay list, title list and progress bar returned by the getters. This class adds an opacity
 * slider, a blend-mode label that opens a ToolPopup, and an optional TemplateColorPanel. The view
 * binding is inflated only on the first createView call and kept until onDetach, which also
 * releases the color panel and the eraser slider binding. All edits go to the ImageEditor
 * singleton: slider start, move and stop map to beginOptionEdit, setOptionValue and endOptionEdit
 * for OPACITY, and blend-mode picks map to setBlendMode.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.portrait.models.Blend;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.TemplateColorPanel;
import com.lanmero.view.customviews.UiControlTools;

import app.convert.ColorUtils;
import app.callback.SliderCallback;
import app.databinding.BlendBinding;
import app.databinding.BlendEraserOptionBinding;
import editor.ImageEditor;
import editor.ToolPopup;

public class BlendOverlayFragment extends OverlayPickerBase implements View.OnClickListener {

    private BlendBinding binding;
    private TemplateColorPanel blendControl;
    private BlendEraserOptionBinding sliderBinding;


    /**
     * Runs at construction, before any view exists. The cast assumes the editor's current base is
     * an Overlay. For a gallery overlay, its image URI is kept in the inherited imagePath.
     */
    public BlendOverlayFragment() {

        Overlay value = (Overlay) ImageEditor.getInstance().getEditor().getBase();
        if (value != null && value.isGallery()) {
            imagePath = value.getOverlayImageUri();
        }
    }

    @Override
    protected int getContainerId() {
        return 22;
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected RecyclerView getOverlayList() {
        return binding.overlayList;
    }

    @Override
    protected RecyclerView getTitleList() {
        return binding.titleList;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return binding.progressBar;
    }

    /**
     * Works only while the view exists. It re-reads the editor's overlay, syncs the slider and
     * blend name, and re-applies the overlay. setProgress only moves the thumb; the opacity
     * listener is not told.
     */
    @Override
    public void onDestroy() {
        if (binding != null) {
            overlay = (Overlay) ImageEditor.getInstance().getBase();
            binding.layoutSlider.normalSlider.setProgress(overlay.getOpacity());
            binding.blendName.setText(overlay.getBlendModeType().getName());
            applyOverlay(overlay, true);
        }
    }

    /**
     * Reveals the blend header and name once the base class has finished loading. binding must
     * already be set by createView.
     */
    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
        binding.blendHeader.setVisibility(View.VISIBLE);
        binding.blendName.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the eraser-option slider only once and returns the same binding afterwards. On
     * reuse, the root is first removed from its old parent so the caller can add it elsewhere, and
     * the new listener is installed. If the binding exists but has no parent, the listener it
     * already has is kept.
     */
    public BlendEraserOptionBinding inflateSlider(final UiControlTools.TouchModeListener listener) {
        if (sliderBinding == null) {
            sliderBinding = BlendEraserOptionBinding.inflate(LayoutInflater.from(activity), null, false);
            sliderBinding.uiControlTools.setTouchModeListener(listener);
        } else if (sliderBinding.getRoot().getParent() != null) {
            ((ViewGroup) sliderBinding.getRoot().getParent()).removeView(sliderBinding.getRoot());
            sliderBinding.uiControlTools.setTouchModeListener(listener);
        }

        return sliderBinding;
    }

    /**
     * On the first show, builds the color panel: tool P_BLEND, white start color, the activity
     * fragment's overlay layout as container, and its view added to blendPanel. Later shows
     * re-read the Blend base's background color and apply it. Hiding only sets GONE; the panel
     * object lives until onDetach.
     */
    public void setBlendPanelVisible(boolean visible) {
        if (visible) {
            if (blendControl == null) {
                blendControl = new TemplateColorPanel(activity);
                blendControl.setTool(FilterCreater.TOOLS.P_BLEND);
                blendControl.setShowOriginal(false);
                blendControl.applyColor(activity.getResources().getColor(R.color.white));
                // The cast assumes the hosting activity is an AppBaseActivity.
                blendControl.setContainer(((AppBaseActivity) activity).getFragment().getOverlayLayout());
                final View panelView = blendControl.showAt(new TemplateColorPanel.ColorPanelListener() {
                    @Override
                    public void onSelected(TemplateKey key) {
                        // Selecting a key sends its label to setColorValue, while deselecting
                        // sends it to setColorOption.
                        ImageEditor.getInstance().setColorValue(key.label);
                    }

                    @Override
                    public void onDeselected(TemplateKey key) {
                        ImageEditor.getInstance().setColorOption(key.label);
                    }
                }, activity.getResources().getColor(R.color.white));
                binding.blendPanel.addView(panelView);
            } else {
                // Here the editor's base is cast to Blend, not Overlay. The stored color string is
                // parsed as hex.
                String colorValue = ((Blend) ImageEditor.getInstance().getBase()).getBackgroundColor();
                int color = ColorUtils.parseHexColor(colorValue);
                blendControl.applyColor(color);
                // A background value of "photo", in any case, skips refresh, but the adapter is
                // still notified below.
                if (!"photo".equalsIgnoreCase(colorValue)) {
                    blendControl.refresh();
                }
                blendControl.getAdapter().notifyDataSetChanged();
            }

            binding.blendPanel.setVisibility(View.VISIBLE);
        } else {
            binding.blendPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Has effect only after inflateSlider has created the slider binding. In that case the seek
     * bar row is set VISIBLE.
     */
    public void setSliderVisible(boolean visible) {
        if (sliderBinding != null) {
            sliderBinding.llSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives picks from the ToolPopup opened in createView. Only views whose tag is a BlendModes
     * and whose id is not colorLayout change the shown name and the editor's mode. Other clicks,
     * such as on blendPanel, fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.colorLayout && v.getTag() instanceof FilterCreater.BlendModes) {
            FilterCreater.BlendModes modes = (FilterCreater.BlendModes) v.getTag();
            binding.blendName.setText(modes.getName());
            ImageEditor.getInstance().setBlendMode(modes);
        }
    }

    @Override
    public void onDetach() {
        // Releasing the panel and dropping both bindings makes the next createView and
        // inflateSlider build fresh views.
        super.onDetach();
        if (blendControl != null) {
            blendControl.release();
            blendControl = null;
        }
        binding = null;
        sliderBinding = null;
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int designIndex) {
        this.activity = activity;
        // The binding is reused across calls, so the layout is inflated only once. The values and
        // listeners below are set again on every call.
        if (binding == null) {
            binding = BlendBinding.inflate(LayoutInflater.from(activity));
            binding.blendPanel.setOnClickListener(this);
        }

        overlay = (Overlay) ImageEditor.getInstance().getBase();
        // setProgress runs before the listener below is attached, so filling in the stored opacity
        // sends nothing back to the editor.
        binding.layoutSlider.normalSlider.setProgress(overlay.getOpacity());
        binding.blendName.setText(overlay.getBlendModeType().getName());
        showLoading(false);
        binding.blendName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets this fragment as its click listener, so a chosen mode arrives in
                // onClick.
                v.setSelected(true);
                ToolPopup popup = new ToolPopup();
                popup.show(v, FilterCreater.TOOLS.P_BLEND, BlendOverlayFragment.this);
            }
        });
        // A drag brackets its value changes: onSliderChanged begins an OPACITY edit, each move
        // sets the value, and stop ends the edit.
        binding.layoutSlider.normalSlider.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderRange(Enums.SliderType sliderType, int id, int progress) {
                ImageEditor.getInstance().setOptionValue(FilterCreater.OptionType.OPACITY, progress);
            }

            @Override
            public void onSliderChanged(Enums.SliderType sliderType, int progress) {
                ImageEditor.getInstance().beginOptionEdit(FilterCreater.OptionType.OPACITY);

            }

            @Override
            public void onSliderStop(Enums.SliderType sliderType, int progress) {
                ImageEditor.getInstance().endOptionEdit(FilterCreater.OptionType.OPACITY);
            }
        });
        // A reused binding can still be attached to an earlier container. Android throws if a view
        // that already has a parent is added again, so it is detached first.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
        }
        return binding.getRoot();
    }

    /**
     * Empties and hides the overlay layout of the activity's fragment, which is the container
     * handed to the color panel.
     */
    @Override
    public void onPause() {
        ((BaseFragment) activity.getFragment()).getOverlayLayout().removeAllViews();
        ((BaseFragment) activity.getFragment()).getOverlayLayout().setVisibility(View.GONE);
    }
}
