/*
 * Builds the top bar of an editing screen from R.layout.actionbar_edit and sends taps on Back,
 * Next, Info and Edit either to a supplied listener or to its own onClick, while getPlus goes to
 * onClick in every case. In onClick, Next depends on the host. A CutoutActivity finishes with
 * RESULT_OK. For a fragment, the action is chosen by filterId and stepCount and mostly ends in a
 * CutoutActivity launch with request code 1004. The actionInProgress flag holds back the
 * tool-specific Next branches until an editor's ReadyCallback fires or a branch clears it.
 * updateButtonVisibility and updateCutoutLeftQuota recompute which of Next, btnNextPro, getPlus
 * and the quota label show, based on PurchaseManager and the editor's isSupported().
 */
package app.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.CutoutActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.constants.Constants;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.CutoutToolView;
import com.lanmero.view.CutoutToolView2;
import com.lanmero.view.CutoutToolView3;
import com.lanmero.view.EraserToolController;
import com.lanmero.view.ReferralBottomSheet;

import app.callback.ReadyCallback;
import app.callback.StartStopCallback;

public class EditActionBar extends LinearLayout implements View.OnClickListener {
    /**
     * Host activity, cast from the constructor's context in init, so a context of another type
     * throws ClassCastException there.
     */
    private LanmeroBaseActivity activity;
    private BaseFragment fragment;
    private View.OnClickListener clickListener;
    /**
     * Set by the first Next tap that enters the tool branches in onClick. While it stays true,
     * later Next taps skip those branches and go straight to the CutoutActivity launch at the end
     * of the btnNext case.
     */
    private boolean actionInProgress;
    /**
     * Created with the constructing thread's Looper, and used only to re-enable a tapped view 200
     * ms after onClick disables it.
     */
    private final Handler handler = new Handler();
    private String title;
    private LayoutInflater inflater;
    private boolean doubleTickEnabled;
    private StartStopCallback compareListener;
    /**
     * Stays -1 until setFilterId is called, so no drawer id matches and a fragment's Next falls
     * through to the direct CutoutActivity launch.
     */
    private int filterId = -1;
    /**
     * Only the lasso flow increments this, from 0 to 1, when proceedToNextStep reports completion.
     * resetStepCount sets it back to 0.
     */
    private int stepCount = 0;
    /**
     * Selects the accept icons instead of the arrow icons for Next, in init, setNextEnabled and
     * setIsFinalScreen.
     */
    private boolean isFinalScreen = false;
    private ImageView nextButton;
    /**
     * Needed, together with the user not having purchased, before tvCutoutLeft replaces the title.
     */
    private boolean cutoutLeftMessageEnabled;

    /**
     * activity is still set in init from the context, which must be a LanmeroBaseActivity.
     * setCutoutLeftMessageEnable runs before init inflates the layout. At that point btnNext
     * cannot be found, so the call only stores the flag.
     */
    public EditActionBar(Context context, String title, BaseFragment fragment, View.OnClickListener _listener) {
        super(context);
        this.fragment = fragment;
        this.title = title;
        setCutoutLeftMessageEnable(false);
        init(context, title, _listener);
    }

    /**
     * Leaves fragment null, so Next does nothing unless the host is a CutoutActivity, and
     * updateButtonVisibility always shows plain Next.
     */
    public EditActionBar(Context context, String title, View.OnClickListener _listener) {
        super(context);
        this.activity = (LanmeroBaseActivity) context;
        init(context, title, _listener);
    }

    /**
     * Inflating into this LinearLayout must come first, because every findViewById call in this
     * class searches the inflated children and would return null before it.
     */
    private void init(Context context, String title, View.OnClickListener _listener) {
        this.activity = (LanmeroBaseActivity) context;
        this.clickListener = _listener;
        this.title = title;
        this.inflater = LayoutInflater.from(context);

        // inflating the layout
        inflater.inflate(R.layout.actionbar_edit, this);
        TextView tvCurrentView = (TextView) findViewById(R.id.tvCurrentViewTag);
        tvCurrentView.setText(title);

        // With no listener supplied, the bar handles its own button clicks, so onClick below
        // becomes the dispatcher for Back, Next, Info and Edit.
        if (this.clickListener == null) {
            this.clickListener = this;
        }
        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        // Picks the icon from two flags. For example, isFinalScreen false with an enabled button
        // gives ic_arrow_next_black. During construction isFinalScreen is still false, so only an
        // arrow icon can be set here.
        if (nextButton != null)
            nextButton.setImageDrawable(ContextCompat.getDrawable(activity,
                    isFinalScreen ? (nextButton.isEnabled() ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_disabled) : (nextButton.isEnabled() ? R.drawable.ic_arrow_next_black : R.drawable.ic_arrow_next_black_disabled)));
        tvCurrentView = (TextView) findViewById(R.id.tvCurrentViewTag);
        // Wired to this bar rather than clickListener, so a supplied listener never receives
        // getPlus taps. setButtonListeners does not touch getPlus either.
        findViewById(R.id.getPlus).setOnClickListener(this);

        // assigning layout elements
        backButton.setOnClickListener(clickListener);
        setButtonListeners();
        FontUtils.applyFont(context, FontUtils.Fonts.LANMERO_FONT_REGULAR, tvCurrentView);
        // Called last, because it needs the inflated buttons and the fragment field that the first
        // constructor set before init.
        updateButtonVisibility();
    }

    /**
     * Points the four buttons at the current clickListener. setmOnClickListener calls this again
     * after swapping the listener, so a new listener takes effect without re-inflating.
     */
    private void setButtonListeners() {
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.btnInfo).setOnClickListener(clickListener);
        findViewById(R.id.btnEdit).setOnClickListener(clickListener);
    }

    /**
     * The title becomes INVISIBLE rather than GONE, so it keeps its space in the layout while the
     * quota label shows in its place.
     */
    private void setCutoutLeftVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.tvCutoutLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.tvCurrentViewTag).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.tvCutoutLeft).setVisibility(View.GONE);
            findViewById(R.id.tvCurrentViewTag).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon follows the new value b, not the button's current enabled state, so the icon and
     * setEnabled stay in step.
     */
    public void setNextEnabled(boolean b) {
        if (nextButton != null) {

            nextButton.setImageResource(isFinalScreen ? (b ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_disabled) : (b ? R.drawable.ic_arrow_next_black : R.drawable.ic_arrow_next_black_disabled));
            nextButton.setEnabled(b);
        }
    }

    @Override
    public void onClick(final View view) {

        int viewId = view.getId();
        // The tapped view is disabled before the switch, so the 200 ms re-enable is scheduled even
        // when a branch below returns early. This drops rapid repeat taps.
        view.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 200);
        switch (viewId) {

            // Opens the pro page when the host is an AppBaseActivity. Otherwise it falls back to
            // resetting the fragment's activity state.
            case R.id.getPlus:
                if (activity instanceof AppBaseActivity)
                    ((AppBaseActivity) activity).openProPage();
                else if (fragment != null) {
                    fragment.resetActivityState();
                }
                break;

            case R.id.btnNext:


                // Inside CutoutActivity, Next ends that screen with RESULT_OK, which the launching
                // screen receives for request code 1004.
                if (activity != null && activity instanceof CutoutActivity) {
                    ((CutoutActivity) activity).setResult(Activity.RESULT_OK);
                    ((CutoutActivity) activity).finish();
                } else if (fragment != null) {
                    boolean isLasso = filterId == R.id.drawer_creative_cutout_lasso;
                    // Remove-object and the first lasso step bypass actionInProgress. stepCount
                    // advances only when proceedToNextStep reports completion, so a first lasso
                    // step that does not complete can be retried. These casts require the fragment
                    // to be a LanmeroFragment.
                    if (filterId == R.id.drawer_creative_remove_object) {
                        ((LanmeroFragment) fragment).proceedToNextStep();
                        return;
                    } else if (isLasso && stepCount == 0) {
                        boolean firstStepCompleted = ((LanmeroFragment) fragment).proceedToNextStep();
                        if (firstStepCompleted)
                            ++stepCount;
                        return;
                    }
                    // Only a tap made while the flag is clear can enter the tool-specific
                    // branches. Each branch clears the flag at once or inside its ReadyCallback.
                    if (!this.actionInProgress) {
                        this.actionInProgress = true;
                        // This runs after the first lasso step succeeded. Next waits for
                        // CutoutToolView's ReadyCallback before launching. An unsupported view
                        // clears the flag and launches nothing.
                        if ((filterId == R.id.drawer_creative_cutout_lasso) && stepCount == 1) {
                            if (fragment instanceof LanmeroFragment && fragment.getEditorView() != null && fragment.getEditorView() instanceof CutoutToolView) {
                                if (fragment.getEditorView().isSupported())
                                    ((CutoutToolView) fragment.getEditorView()).setToolListener(new ReadyCallback() {

                                        @Override
                                        public void onReady() {
                                            actionInProgress = false;
                                            // Every launch in this method passes the title as
                                            // "title" and filterId as "param4", with request code
                                            // 1004.
                                            Intent intent = new Intent(activity, CutoutActivity.class);
                                            intent.putExtra("title", title);
                                            intent.putExtra("param4", filterId);
                                            activity.launchActivityForResult(intent, 1004);
                                        }
                                    });
                                else
                                    actionInProgress = false;
                            }
                            return;
                        } else if ((filterId == R.id.drawer_creative_magic_cutout)) {
                            if (fragment instanceof LanmeroFragment && fragment.getEditorView() != null && fragment.getEditorView() instanceof CutoutToolView2) {
                                if (!fragment.getEditorView().isSupported()) {
                                    actionInProgress = false;
                                    new ReferralBottomSheet(activity).showPurchaseSheet(Constants.PurchaseIntentType.MAGIC_CUTOUT, true);
                                } else if (((CutoutToolView2) fragment.getEditorView()).isPainted()) {
                                    ((CutoutToolView2) fragment.getEditorView()).applyCallback(new ReadyCallback() {
                                        @Override
                                        public void onReady() {
                                            actionInProgress = false;
                                            Intent intent = new Intent(activity, CutoutActivity.class);
                                            intent.putExtra("title", title);
                                            intent.putExtra("param1", true);
                                            intent.putExtra("param4", filterId);
                                            activity.launchActivityForResult(intent, 1004);
                                        }
                                    });
                                } else {
                                    actionInProgress = false;
                                    activity.showErrorDialog(activity.getString(R.string.please_select));
                                }

                            }
                            return;

                        } else if ((filterId == R.id.drawer_creative_eraser) && stepCount == 0) {
                            if (fragment instanceof LanmeroFragment && fragment.getEditorView() != null && fragment.getEditorView() instanceof EraserToolController) {
                                if (((EraserToolController) fragment.getEditorView()).getUndoCountAvailable() == 0) {
                                    ((LanmeroFragment) fragment).proceedToNextStep();
                                    stepCount = 0;
                                    actionInProgress = false;
                                } else {
                                    ((EraserToolController) fragment.getEditorView()).setOnApplyListener(new ReadyCallback() {
                                        @Override
                                        public void onReady() {
                                            actionInProgress = false;
                                            Intent intent = new Intent(activity, CutoutActivity.class);
                                            intent.putExtra("title", title);
                                            intent.putExtra("param4", filterId);
                                            activity.launchActivityForResult(intent, 1004);
                                        }
                                    });
                                }
                            }
                            return;

                        } else if ((filterId == R.id.drawer_creative_cutout) && stepCount == 0) {
                            if (fragment instanceof LanmeroFragment && fragment.getEditorView() != null && fragment.getEditorView() instanceof CutoutToolView3) {
                                if (fragment.getEditorView().isSupported()) {
                                    if (!((CutoutToolView3) fragment.getEditorView()).hasCutoutMask()) {
                                        ((LanmeroFragment) fragment).proceedToNextStep();
                                        stepCount = 0;
                                        actionInProgress = false;
                                    } else {
                                        ((CutoutToolView3) fragment.getEditorView()).setCutoutListener(new ReadyCallback() {
                                            @Override
                                            public void onReady() {
                                                actionInProgress = false;
                                                Intent intent = new Intent(activity, CutoutActivity.class);
                                                intent.putExtra("title", title);
                                                intent.putExtra("param4", filterId);
                                                activity.launchActivityForResult(intent, 1004);
                                            }
                                        });
                                    }
                                } else {
                                    actionInProgress = false;
                                }
                            }
                            return;

                        }
                    }

                    // Reached for any other filterId, or while actionInProgress is still true. It
                    // launches CutoutActivity at once with the same extras.
                    Intent intent = new Intent(activity, CutoutActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("param4", filterId);
                    activity.launchActivityForResult(intent, 1004);
                }
                break;

            // btnInfo calls onCancel on the editor view, but only for a LanmeroFragment that has
            // one.
            case R.id.btnInfo:
                if (fragment != null && fragment instanceof LanmeroFragment && fragment.getEditorView() != null) {
                    fragment.getEditorView().onCancel();
                }
                break;

            // Inside CutoutActivity, Back ends with RESULT_CANCELED. In a LanmeroFragment, a
            // CutoutToolView2 editor only dismisses its overlay, and any other editor state leads
            // to showUnsavedDialog.
            case R.id.btnBack:
                if (activity != null && activity instanceof CutoutActivity) {
                    ((CutoutActivity) activity).setResult(Activity.RESULT_CANCELED);
                    ((CutoutActivity) activity).finish();

                } else if (fragment != null && fragment instanceof LanmeroFragment) {
                    if (fragment.getEditorView() != null
                            && fragment.getEditorView() instanceof CutoutToolView2) {
                        ((CutoutToolView2) fragment.getEditorView()).dismissOverlay();
                    } else {
                        if (fragment instanceof LanmeroFragment) {
                            ((LanmeroFragment) fragment).showUnsavedDialog();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Sets the left icon on btnBack and the right icon on btnNext. A later setNextEnabled or
     * setIsFinalScreen call replaces the Next icon again.
     */
    public void setButtonIcons(int left, int right) {
        ((ImageView) findViewById(R.id.btnBack)).setImageResource(left);
        ((ImageView) findViewById(R.id.btnNext)).setImageResource(right);
    }

    /**
     * The stored flag is read by updateButtonVisibility and updateCutoutLeftQuota whenever either
     * runs later.
     */
    public void setCutoutLeftMessageEnable(boolean visible) {
        cutoutLeftMessageEnabled = visible;
        if (findViewById(R.id.btnNext) != null)
            updateButtonVisibility();
    }

    /**
     * Unlike setNextEnabled, this keeps the button's current enabled state and only switches
     * between the accept and arrow icon families.
     */
    public void setIsFinalScreen(boolean isFinalScreenFlag) {
        this.isFinalScreen = isFinalScreenFlag;
        if (nextButton != null)
            nextButton.setImageDrawable(ContextCompat.getDrawable(activity,
                    isFinalScreenFlag ? (nextButton.isEnabled() ? R.drawable.ic_action_accept : R.drawable.ic_action_accept_disabled) : (nextButton.isEnabled() ? R.drawable.ic_arrow_next_black : R.drawable.ic_arrow_next_black_disabled)));
    }

    /**
     * When Utils.isFeatureOn() is true, any non-VISIBLE value also re-anchors the title after
     * btnBack and drops its horizontal centering. The VISIBLE path leaves the title's layout rules
     * as they are.
     */
    public void setNextVisibility(int visibility) {
        if (Utils.isFeatureOn()){
            if (visibility == View.VISIBLE)
                findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
            else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.tvCurrentViewTag).getLayoutParams();
                params.addRule(RelativeLayout.END_OF, R.id.btnBack);
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                findViewById(R.id.tvCurrentViewTag).setLayoutParams(params);
                findViewById(R.id.btnNext).setVisibility(visibility);
            }
        } else {
            findViewById(R.id.btnNext).setVisibility(visibility);
        }
    }

    /**
     * The stored title is also the "title" extra sent with every later CutoutActivity launch.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(this.title);
    }

    /**
     * Null falls back to the bar itself, so onClick handles the buttons again.
     */
    public void setmOnClickListener(View.OnClickListener _listener) {
        if (_listener == null)
            this.clickListener = this;
        else
            this.clickListener = _listener;
        setButtonListeners();
    }

    /**
     * A negative count means the quota is used up. For example, left 3 shows the cutout_left
     * plural for 3 on a grey background, while left -1 shows string_cutout_quota_exhausted on
     * blue.
     */
    public void updateCutoutLeftQuota(int left) {
        setCutoutLeftVisible(cutoutLeftMessageEnabled && !PurchaseManager.getInstance().isAllowed());
        findViewById(R.id.tvCutoutLeft).setBackgroundResource(left >= 0 ? R.drawable.rounded_bg_grey_16dp : R.drawable.rounded_bg_blue_16dp);
        ((TextView) findViewById(R.id.tvCutoutLeft)).setText(left >= 0 ? getResources().getQuantityString(R.plurals.cutout_left, left, left) : getResources().getString(R.string.string_cutout_quota_exhausted));
    }

    /**
     * Next shows on its own when the user has purchased, there is no fragment or editor view, or
     * the editor is supported. Among unsupported editors, Magic cutout keeps Next and adds
     * btnNextPro. CutoutToolView3 keeps plain Next. Any other editor swaps Next for getPlus.
     */
    public void updateButtonVisibility() {
        if (PurchaseManager.getInstance().isAllowed() || fragment == null || fragment.getEditorView() == null || fragment.getEditorView()
                .isSupported()) {
            findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
            findViewById(R.id.getPlus).setVisibility(View.GONE);
            findViewById(R.id.btnNextPro).setVisibility(View.GONE);
        } else {
            
            // In this branch isAllowed is false and the editor exists and is unsupported.
            // CutoutToolView3 reaches the last else and keeps plain Next.
            if (!PurchaseManager.getInstance().isAllowed() && fragment != null && fragment.getEditorView() != null && !(fragment.getEditorView() instanceof CutoutToolView3)) {
                if (fragment != null && fragment.getEditorView() != null && (fragment.getEditorView() instanceof CutoutToolView2)) {
                    findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
                    findViewById(R.id.getPlus).setVisibility(View.GONE);
                    findViewById(R.id.btnNextPro).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btnNextPro).setVisibility(View.GONE);
                    findViewById(R.id.btnNext).setVisibility(View.GONE);
                    findViewById(R.id.getPlus).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
                findViewById(R.id.getPlus).setVisibility(View.GONE);
                findViewById(R.id.btnNextPro).setVisibility(View.GONE);
            }
        }
        // Runs after either branch, so the quota label follows the purchase state each time
        // visibility is recomputed.
        setCutoutLeftVisible(cutoutLeftMessageEnabled && !PurchaseManager.getInstance().isAllowed());
    }

    public Boolean getDoubleTickEnable() {
        return doubleTickEnabled;
    }

    /**
     * Only getPlus is updated here. Next and btnNextPro keep whatever updateButtonVisibility last
     * set.
     */
    public void updatePlusVisibility() {
    	findViewById(R.id.getPlus).setVisibility(PurchaseManager.getInstance().isAllowed() ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets the lasso flow start again from its first step, where Next calls proceedToNextStep
     * directly.
     */
    public void resetStepCount() {
    	stepCount = 0;
    }

    /**
     * Hiding uses INVISIBLE, so btnCancel keeps its space in the layout.
     */
    public void setCancelVisibility(boolean b) {
        findViewById(R.id.btnCancel).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCompareListener(StartStopCallback listener) {
    	this.compareListener = listener;
    }

    public void setDoubleTickEnable(Boolean doubleTickEnabled) {
    	this.doubleTickEnabled = doubleTickEnabled;
    }

    /**
     * Should be set before the user taps Next, because onClick reads it to choose the tool branch.
     */
    public void setFilterId(int _filterId) {
    	this.filterId = _filterId;
    }

    public void setTutorialsVisibility(int viewState) {
        findViewById(R.id.btnInfo).setVisibility(viewState);
    }

}
