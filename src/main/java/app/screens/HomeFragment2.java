/*
 * Runs the home screen: it swaps three child screens (an editor, a project list and a batch
 * editor) into one container when the bottom cards are clicked, and it shows a plus or referral
 * banner. onCreateView builds the view once and shows the editor. Each show method either creates
 * its child and installs it through showFragment or, if that child is already current, asks it to
 * reset. currentFragment is the shared state behind card highlighting, purchase forwarding and
 * banner visibility. Purchase changes and referral history callbacks both end in updateProBanner.
 */
package app.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.batch.BatchEditFragment;

import com.lanmero.R;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.managers.DeeplinkManager;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.template.observables.LightxObservableFloat;
import com.lanmero.payment.PurchaseManager;

import app.analytics.AnalyticsTracker;
import app.ads2.AdManager;
import app.callback.HistoryCallback;
import app.convert.ColorUtils;
import app.core.HomeSettings;
import app.core.ReferralManager;
import app.databinding.FragmentSplashHomeBinding;
import app.filter.ui.ProjectListFragment;
import app.tools.ActivityUtils;

import com.bumptech.glide.Glide;

public class HomeFragment2 extends BaseFragment implements View.OnClickListener, HistoryCallback {

    /**
     * Inflated once in onCreateView and set to null in onDestroy, so methods that touch it assume
     * the view exists.
     */
    private FragmentSplashHomeBinding binding;
    /**
     * Each child screen is created lazily on its first show and then kept, so returning to a card
     * reuses the same instance.
     */
    private HomeFragment editorFragment;
    private ProjectListFragment projectFragment;
    private BatchEditFragment batchFragment;
    /**
     * The child most recently passed to showFragment; null until the first show and again after
     * onDestroy.
     */
    private BaseFragment currentFragment;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; a second press
     * inside that window finishes the activity.
     */
    private boolean exitPending;

    /**
     * Both stay -1 unless the "param" and "param1" string arguments are both non-empty when
     * onCreateView first runs.
     */
    private int paramValue = -1;
    private int paramValue1 = -1;
    private Handler handler;
    private LightxObservableFloat proObservable;

    /**
     * Only toggles the container; any later updateProBanner call makes it visible again.
     */
    public void setProBannerVisible(boolean visible) {
        binding.proContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefreshState() {
    }

    @Override
    public void onFragmentReady() {
    }

    /**
     * Clicking the card of the screen already shown calls onEditorReset instead of installing it
     * again. On first creation the screen gets the drawer_template id under "param".
     */
    private void showProjectFragment() {
        if (!(currentFragment instanceof ProjectListFragment)) {
            if (projectFragment == null) {
                projectFragment = new ProjectListFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("param", R.id.drawer_template);
                projectFragment.setArguments(arguments);
            }
            showFragment(projectFragment, null, false);
        } else {
            // This branch runs only when currentFragment is a ProjectListFragment, which
            // instanceof never reports for null.
            if (currentFragment != null) {
                currentFragment.onEditorReset();
            }
        }
    }

    private void showEditorFragment() {
        if (!(currentFragment instanceof HomeFragment)) {
            if (editorFragment == null) {
                editorFragment = new HomeFragment();
            }
            showFragment(editorFragment, null, false);

        } else {
            if (currentFragment != null) {
                currentFragment.onEditorReset();
            }
        }
    }

    /**
     * Chooses the banner text by priority: premium first, then an active referral, otherwise the
     * "get plus" prompt. Only the non-premium cases make the banner clickable.
     */
    private void updateProBanner() {
        if (PurchaseManager.getInstance().isPremium()) {
            binding.imgProText.setText(lanmeroActivity.getResources().getString(R.string.string_plus));
            binding.proContainer.setOnClickListener(null);
        } else if (PurchaseManager.getInstance().isReferralActive()) {
            ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
            if (history != null && history.body != null && PurchaseManager.getInstance().isReferralActive()) {
                // Example: with 3 days left, 3 is both the plural quantity and the format
                // argument, so the plural form and the number agree.
                int daysLeft = PurchaseManager.getInstance().getReferralDaysLeft();
                binding.imgProText.setText(lanmeroActivity.getResources().getQuantityString(R.plurals.string_referral_expiring, daysLeft, daysLeft));
                // The listener is cleared and then set to this fragment, so the referral banner
                // ends up clickable.
                binding.proContainer.setOnClickListener(null);
                binding.proContainer.setVisibility(View.VISIBLE);
                binding.proContainer.setOnClickListener(this);
                // The early return skips the shared visibility and gradient steps below, so the
                // referral text keeps whatever shader its paint already holds.
                return;
            }
        } else {
            binding.imgProText.setText(lanmeroActivity.getResources().getString(R.string.string_get_plus));
            binding.proContainer.setOnClickListener(this);
        }
        binding.proContainer.setVisibility(View.VISIBLE);

        // At 90 degrees the sine is 1 and the cosine is about 6e-17. For a 40 px text size the
        // gradient therefore runs from (0,0) to about (40,0): a horizontal ramp one text-size
        // wide, and CLAMP holds the end color past 40 px.
        double gradientAngle = Math.toRadians(90);
        double gradientDiameter = binding.imgProText.getPaint().getTextSize();
        double gradientWidth = (gradientDiameter * Math.sin(gradientAngle));
        double gradientHeight = (gradientDiameter * Math.cos(gradientAngle));

        // Once a shader is set on the paint it replaces the color's RGB when text is drawn, so the
        // white mostly supplies opacity.
        binding.imgProText.setTextColor(lanmeroActivity.getResources().getColor(R.color.white));
        LinearGradient gradient = new LinearGradient(0, 0, (float) gradientWidth, (float) gradientHeight,
                ColorUtils.parseHexColor("#FFAC59"),
                ColorUtils.parseHexColor("#F58C24"), Shader.TileMode.CLAMP);
        binding.imgProText.getPaint().setShader(gradient);
    }

    private void showBatchFragment() {
        if (!(currentFragment instanceof BatchEditFragment)) {
            if (batchFragment == null) {
                batchFragment = new BatchEditFragment(lanmeroActivity);
                Bundle arguments = new Bundle();
                arguments.putInt("param", R.id.drawer_template);
                batchFragment.setArguments(arguments);
            }
            showFragment(batchFragment, null, false);
            // The listener is set again every time the batch screen is installed, and its body
            // does nothing.
            batchFragment.setClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            if (currentFragment != null) {
                currentFragment.onEditorReset();
            }
        }
    }

    /**
     * Every card's selected state and theme text color follow the type of currentFragment. The
     * batch label shows only on the batch screen and the banner only on the editor screen.
     */
    private void updateTabSelection() {
        binding.cardEdit.setSelected(currentFragment instanceof HomeFragment);
        binding.cardProject.setSelected(currentFragment instanceof ProjectListFragment);
        binding.cardBatch.setSelected(currentFragment instanceof BatchEditFragment);
        binding.cardBatch.setTextSelectedWithThemeColor(currentFragment instanceof BatchEditFragment);
        binding.cardEdit.setTextSelectedWithThemeColor(currentFragment instanceof HomeFragment);
        binding.cardProject.setTextSelectedWithThemeColor(currentFragment instanceof ProjectListFragment);
        binding.tvBatchEdit.setVisibility(currentFragment instanceof BatchEditFragment ? View.VISIBLE : View.GONE);
        binding.proContainer.setVisibility(currentFragment instanceof HomeFragment ? View.VISIBLE : View.GONE);
    }


    public void showFragment(final ActivityFragment fragment, String tag, boolean withBackStack) {
        try {
            // The class name is the default tag, so each child type uses a single tag and
            // back-stack entry name.
            if (TextUtils.isEmpty(tag)) {
                tag = fragment.getClass().getName();
            }
            // A null name with the INCLUSIVE flag pops the whole child back stack. This is skipped
            // once state is saved, because popping then throws IllegalStateException.
            if (withBackStack && !getChildFragmentManager().isStateSaved()) {
                // 1: pop inclusive
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction fragmentTransaction
                    = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, tag);
            // Every transaction is pushed under its tag, even when withBackStack is false.
            // Committing with allowed state loss lets it go through after state is saved.
            fragmentTransaction.addToBackStack(tag).commitAllowingStateLoss();
            // The commit runs asynchronously, but card styling depends only on the child's type,
            // so it can be updated at once.
            currentFragment = (BaseFragment) fragment;
            updateTabSelection();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes null instead of the saved state to the superclass.
        super.onCreateView(inflater, container, null);

        // The view is built only on the first call; later calls reuse the inherited rootView.
        if (rootView == null) {
            // Loads the stored session count into a shared static, with 0 when none has been
            // saved.
            BaseApplication.sessionValue = HomeSettings.getInt(lanmeroActivity, "PREEF_SESSION", 0);
            binding = FragmentSplashHomeBinding.inflate(inflater);
            rootView = binding.getRoot();

            binding.imgLeftMenu.setOnClickListener(this);
            binding.imgPro.setOnClickListener(this);
            binding.bottomLayout.setOnClickListener(this);
            binding.cardEdit.setOnClickListener(this);
            binding.cardProject.setOnClickListener(this);
            binding.cardBatch.setOnClickListener(this);

            handler = new Handler();
            proObservable = new LightxObservableFloat(handler);

            // currentFragment is still null here, so this only refreshes the banner.
            onPurchaseChanged();


            // Both strings must be non-empty before either is parsed with Integer.parseInt; for
            // example "5" becomes 5.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param")) && !TextUtils.isEmpty(getArguments().getString("param1"))) {
                paramValue = Integer.parseInt(getArguments().getString("param"));
                paramValue1 = Integer.parseInt(getArguments().getString("param1"));
            }

            // Deeplinks are handled before the editor is shown as the default child.
            DeeplinkManager.getInstance().processDeeplink(lanmeroActivity);
            showEditorFragment();

        } else {
            // A reused view must leave its old parent first, because a View can have only one
            // parent and the container adds it again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs on every onCreateView, reuse included. It comes after showEditorFragment, so it can
        // show the banner that updateTabSelection set.
        updateProBanner();
        // Registers for referral history updates; onDestroy removes the registration.
        ReferralManager.getInstance().setCallback(this);

        return rootView;
    }


    @Override
    public void goBack() {
        if (exitPending) {
            AdManager.getInstance().resetTimer();
            lanmeroActivity.finish();
        } else {
            lanmeroActivity.showSnackbar(lanmeroActivity.getResources().getString(R.string.press_again_to_exit));
            exitPending = true;
            // The runnable posts to the calling thread's looper and reopens the two-press window
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onPurchaseChanged() {
        super.onPurchaseChanged();
        // Skips work when the activity is no longer valid or this fragment is detached, then
        // forwards the change to the current child before redrawing the banner.
        if (ActivityUtils.isActivityValid(lanmeroActivity) && isAdded()) {
            if (currentFragment != null) {
                currentFragment.onPurchaseChanged();
            }
            updateProBanner();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears Glide's memory cache and drops child references before the destroy. The referral
        // callback is unregistered so this fragment no longer receives history updates.
        Glide.get(lanmeroActivity).clearMemory();
        currentFragment = null;
        editorFragment = null;
        ReferralManager.getInstance().setCallback(null);
        super.onDestroy();
        // The binding is released only after super.onDestroy has run.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The banner and the pro icon share one branch: log the click, then call
            // resetActivityState.
            case R.id.pro_container:
            case R.id.imgPro:
                AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), "Pro icon - Click");
                resetActivityState();
                break;

            case R.id.imgLeftMenu:
                AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), lanmeroActivity.getResources().getString(R.string.ga_left_menu));
                Intent settingsIntent = new Intent(lanmeroActivity, LanmeroFragmentActivity.class);

                // Opens the settings page through the deeplink extra, using request code 1255 for
                // the result.
                settingsIntent.putExtra("bundle_key_deeplink", R.id.SettingsPage);
                lanmeroActivity.launchActivityForResult(settingsIntent, 1255);
                break;

            case R.id.cardEdit:
                AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), lanmeroActivity.getResources().getString(R.string.ga_editor_home));
                showEditorFragment();
                break;

            case R.id.cardProject:
                AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), lanmeroActivity.getResources().getString(R.string.ga_project));
                showProjectFragment();
                break;
            // This is the last case, so leaving out break changes nothing.
            case R.id.cardBatch:
                AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), lanmeroActivity.getResources().getString(R.string.ga_batch));
                showBatchFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = lanmeroActivity.getWindow();
        // setStatusBarColor and setNavigationBarColor only take effect while the window draws the
        // system bar backgrounds and the translucent status flag is cleared. These settings are
        // applied again on each resume.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.app_background));
        window.setNavigationBarColor(getResources().getColor(R.color.trending_card));
    }

    @Override
    public void onHistoryUpdated(ReferralSubscriptionHistory history) {
        updateProBanner();
    }
}
