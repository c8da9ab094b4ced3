/*
 * Inflates a bottom sheet of tool buttons and handles their clicks itself, with each tool's icon
 * and label sharing one case. A tool click passes the activity and a shared TemplateActions object
 * to TemplateLauncher, logs an analytics event, then resets the activity's tool state and requests
 * back. The drawer button only goes back. The context passed in must be a TemplateActivity,
 * because the constructor casts it.
 */
package app.template.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanmero.R;
import com.lanmero.template.view.TemplateActivity;

import app.analytics.AnalyticsTracker;
import app.databinding.HomeBottomSheetBinding;
import app.template.TemplateActions;
import editor.options.TemplateLauncher;

public class TemplateToolbar implements View.OnClickListener {

    /**
     * Action state passed to each launcher call; bindListeners replaces it with a new instance
     * each time it runs.
     */
    private TemplateActions toolState;
    private Context context;
    private HomeBottomSheetBinding binding;
    private TemplateActivity activity;

    public TemplateToolbar(final Context context, View.OnClickListener onClickListener) {
        binding = HomeBottomSheetBinding.inflate(LayoutInflater.from(context), null, false);
        this.context = context;
        // Throws ClassCastException if context is not a TemplateActivity.
        this.activity = (TemplateActivity) context;
        bindListeners();
    }

    /**
     * Registers this object as the listener for every button and creates a fresh TemplateActions.
     */
    private void bindListeners() {
        binding.singleDrawer.setOnClickListener(this);
        binding.imgText.setOnClickListener(this);
        binding.txtText.setOnClickListener(this);
        binding.imgImage.setOnClickListener(this);
        binding.txtImage.setOnClickListener(this);
        binding.imgIllustrations.setOnClickListener(this);
        binding.txtIllustration.setOnClickListener(this);
        binding.imgShape.setOnClickListener(this);
        binding.txtShape.setOnClickListener(this);
        binding.imgSticker.setOnClickListener(this);
        binding.txtSticker.setOnClickListener(this);
        binding.singleDrawer.setOnClickListener(this);
        toolState = new TemplateActions();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.single_drawer:
                activity.onBackPressed();
                break;

            case R.id.txtImage:
            case R.id.imgImage:
                TemplateLauncher.openTemplate(activity, toolState, false, true);
                // Rebinding replaces toolState with a new instance for the next tool; the
                // illustrations case skips this and keeps reusing the same object.
                bindListeners();
                // All events share the category "ActionTemplateEdit" and name the tool that was
                // added.
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "AddImage");
                // Every tool case in this switch resets the activity's tool state and then
                // requests back after launching.
                activity.resetToolState();
                activity.onBackRequested();
                break;

            case R.id.txtIllustration:
            case R.id.imgIllustrations:
                TemplateLauncher.openIllustrations(activity, toolState);
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "AddIllustration");
                activity.resetToolState();
                activity.onBackRequested();
                break;

            case R.id.txtText:
            case R.id.imgText:
                TemplateLauncher.openText(activity, toolState);
                bindListeners();
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "AddText");
                activity.resetToolState();
                activity.onBackRequested();
                break;

            case R.id.imgShape:
            case R.id.txtShape:
                TemplateLauncher.openShapes(activity, toolState);
                bindListeners();
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "AddShape");
                activity.resetToolState();
                activity.onBackRequested();
                break;

            case R.id.imgSticker:
            case R.id.txtSticker:
                TemplateLauncher.openStickers(activity, toolState);
                bindListeners();
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "AddSticker");
                activity.resetToolState();
                activity.onBackRequested();
                break;
        }
    }

    /**
     * The root is inflated with no parent, so the caller must attach it to a view hierarchy.
     */
    public View getView() {
        return binding.getRoot();
    }
}
