/*
 * Bottom bar of the template editor. It inflates four buttons and routes their taps through one
 * click handler to the activity's add menu, to the editor singleton's background and resize
 * actions, or to a cross-promotion screen. An analytics event is logged for three of those taps.
 * The view must be created with a TemplateActivity as its context.
 */
package editor.options;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.analytics.AnalyticsTracker;
import app.databinding.MainBottomBarBinding;
import app.math.TemplateEditor;
import app.template.TemplateActions;
import app.template.ui.TemplateToolbar;
import com.lanmero.R;
import com.lanmero.activities.CrossPromotionActivity;
import com.lanmero.template.view.TemplateActivity;

public class TemplateOptionsView extends FrameLayout implements View.OnClickListener {

    private MainBottomBarBinding binding;
    private TemplateActivity activity;
    private TemplateToolbar optionsMenu;
    private TemplateActions options;

    public TemplateOptionsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        optionsMenu = new TemplateToolbar(getContext(), this);
        // Inflates the bar and attaches it directly as a child of this FrameLayout.
        binding = MainBottomBarBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // The context is cast to TemplateActivity, so any other context throws ClassCastException
        // during construction.
        activity = (TemplateActivity) getContext();

        binding.addView.setOnClickListener(this);
        binding.backgroundView.setOnClickListener(this);
        binding.resizeView.setOnClickListener(this);
        binding.editVideoView.setOnClickListener(this);

        setPadding(0, 0, 0, 0);
        options = new TemplateActions();
    }

    /**
     * Restores the add icon and label and makes three buttons clickable; the add button's
     * clickability is not touched here.
     */
    public void showControls() {
        binding.addIcon.setVisibility(VISIBLE);
        binding.addText.setVisibility(VISIBLE);
        binding.backgroundView.setClickable(true);
        binding.resizeView.setClickable(true);
        binding.editVideoView.setClickable(true);
    }

    public void openCrossPromotion() {
        Intent intent = new Intent(activity, CrossPromotionActivity.class);
        // The extra holds the int id of a raw resource.
        intent.putExtra("video_url_key", R.raw.vmx_cross);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addView:
                // Hands the toolbar's view to the activity to show as the add menu; no analytics
                // event is logged for this button.
                activity.showAddOptions(optionsMenu.getView());
                break;

            case R.id.backgroundView:
                TemplateEditor.getInstance().selectNextPending();
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "BackgroundView");
                break;

            // The resize button only calls startResizeMode here.
            case R.id.resizeView:
                TemplateEditor.getInstance().startResizeMode();
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "Resize");
                break;

            case R.id.editVideoView:
                openCrossPromotion();
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "EditVideo");
                break;
        }
    }
}
