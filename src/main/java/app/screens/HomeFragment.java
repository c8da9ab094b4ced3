/*
 * Builds the home screen. On first view creation it reads a stored session counter and saves it
 * plus one, shows or hides the ad and premium strips by purchase state, and subscribes to the tool
 * repository's item count. It lists the repository's items in a vertical RecyclerView whose
 * adapter calls back here for view types, holders and binding. The root view and binding survive
 * view recreation and are torn down only in onDestroy. A float observable, stepped by a 20 ms
 * handler loop while resumed, feeds section-header holders. Referral or subscription observables
 * can raise a promo dialog, and back needs a second press within two seconds to finish the
 * activity.
 */
package app.screens;

import ui.pager.AnimatedAdapter;

import app.ads2.AdManager;

import app.analytics.AnalyticsTracker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.AdapterCallback;

import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.managers.DeeplinkManager;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.observables.LightxObservableFloat;
import com.lanmero.util.Utils;

import app.core.HomeSettings;
import app.core.ReferralManager;

import app.databinding.FragmentSplashEditBinding;
import app.databinding.PremiumHomeBinding;

import app.batch.NameInputDialog;
import app.batch.PromoDialog;

import app.home.sections.EditingToolsHolder;
import app.home.sections.ReferralHolder;
import app.home.sections.SectionHeaderHolder;
import app.home.sections.SectionHolder;
import app.home.sections.StoreSectionHolder;
import app.home.sections.TemplateSectionHolder;

import app.tools.HomeToolRepository;
import app.tools.ToolRegistry;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * True between onResume and onPause; startScrollLoop keeps rescheduling itself only while this
     * holds.
     */
    private boolean resumed;
    /**
     * Created once by setupHomeList; later count changes only pass the new count to refreshCount.
     */
    private AnimatedAdapter homeAdapter;
    private FragmentSplashEditBinding binding;
    /**
     * Main-thread handler created in onCreateView and shared by the scroll loop, the deferred
     * promo dialogs and the delayed template deep link; onDestroy sets it to null.
     */
    private Handler handler;
    private HomeToolRepository homeRepository;
    /**
     * Tick value shared with section-header holders: -1 is written on resume, -2 when the loop
     * stops and -3 on destroy, and otherwise it grows by 1 on each 20 ms tick.
     */
    private LightxObservableFloat scrollOffset;
    /**
     * Kept so the count listener can be removed before re-subscribing and again in onDestroy.
     */
    private Observable.OnPropertyChangedCallback itemListener;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set
     * finishes the activity.
     */
    private boolean exitPending;
    /**
     * Set by a pull-to-refresh; the next count change stops the refresh spinner and clears it.
     */
    private boolean refreshPending;
    private Observable.OnPropertyChangedCallback userListener;
    private Observable.OnPropertyChangedCallback proListener;

    /**
     * Shows the promo dialog with pro set to true at once if the referral-earned flag is already
     * true. Otherwise it registers userListener, which shows the dialog later, when the flag turns
     * true, through a handler post rather than inside the callback itself.
     */
    private void checkSessionPrompt() {
        if (ReferralManager.getInstance().getReferralEarnedObservable().getValue()) {
            showPromoDialog(true);
        } else {
            userListener = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // Skips the dialog unless isActivityReady() holds.
                    if (isActivityReady()) {
                        Boolean val = ReferralManager.getInstance().getReferralEarnedObservable().getValue();
                        if (val) {
                            // onDestroy may have set the handler to null, so a fresh one is
                            // created for this post.
                            if (handler == null) {
                                handler = new Handler();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showPromoDialog(true);
                                }
                            });
                        }
                    }
                }
            };
            ReferralManager.getInstance().getReferralEarnedObservable().addOnPropertyChangedCallback(userListener);

        }
    }

    /**
     * Same pattern as checkSessionPrompt, but keyed on the subscription observable and showing the
     * dialog with pro set to false.
     */
    private void checkProPrompt() {
        if (ReferralManager.getInstance().getSubscriptionObservable().getValue()) {
            showPromoDialog(false);
        } else {
            proListener = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    Boolean val = ReferralManager.getInstance().getSubscriptionObservable().getValue();
                    if (val) {
                        if (handler == null) {
                            handler = new Handler();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showPromoDialog(false);
                            }
                        });
                    }
                }
            };
            ReferralManager.getInstance().getSubscriptionObservable().addOnPropertyChangedCallback(proListener);

        }
    }

    /**
     * Rebuilds both strips from purchase state. The premium strip is emptied and hidden for pro
     * users or when refreshPurchases() returns true. Otherwise a fresh premium card is inflated,
     * its tap targets are routed to this fragment's onClick, and its text depends on whether a
     * promotion is available. The ad strip is decided separately: it loads a banner whenever
     * refreshPurchases() returns false, and otherwise it is cleared and pending ads are dropped.
     */
    private void refreshPurchaseBanner() {
        if (PurchaseManager.getInstance().isProUser() || PurchaseManager.getInstance().refreshPurchases()) {
            binding.llPremium.removeAllViews();
            binding.llPremium.setVisibility(View.GONE);
        } else {
            // Inflated with attachToRoot false and then added by hand, so premiumBinding gives
            // direct access to the card's title, subtitle and click targets.
            PremiumHomeBinding premiumBinding = PremiumHomeBinding.inflate(LayoutInflater.from(lanmeroActivity), binding.llPremium, false);
            premiumBinding.crossImage.setOnClickListener(this);
            binding.llPremium.addView(premiumBinding.getRoot());
            premiumBinding.contentLayout.setOnClickListener(this);
            binding.llPremium.setVisibility(View.VISIBLE);

            if (PurchaseManager.getInstance().isPromotionAvailable()) {
                HomeSettings.getString(getActivity(), "PREF_PURCHASE_FREE_TRIAL_DAYS");
                premiumBinding.title.setText(lanmeroActivity.getResources().getString(R.string.string_continue_with));
                premiumBinding.subtitle.setText(R.string.join_lanmero_plus);
            } else {
                premiumBinding.title.setText(R.string.get_lanmero_plus);
                premiumBinding.subtitle.setText(R.string.unlimited_access);
            }
        }

        if (!PurchaseManager.getInstance().refreshPurchases()) {
            binding.llAdView.setVisibility(View.VISIBLE);
            AdManager.getInstance().loadBannerById(lanmeroActivity, binding.llAdView, HomeFragment.this.getClass().getName(), "home");

        } else {
            binding.llAdView.setVisibility(View.GONE);
            binding.llAdView.removeAllViews();
            AdManager.getInstance().clearPendingAds();
        }
    }


    /**
     * Routes a pending deep link by the drawer id DeeplinkManager returns; for -1 nothing opens.
     * Batch and portrait open galleries at once, the portrait one with the tool matching the link
     * payload. Templates open after 250 ms. Any other id opens the gallery with a generic edit
     * tool item.
     */
    private void handleDeeplink() {
        int openPage = DeeplinkManager.getInstance().getEditId(lanmeroActivity);
        if (openPage != -1) {
            if (openPage == R.id.drawer_batch) {
                getLanmeroActivity().openBatchGallery();
            } else if (openPage == R.id.drawer_portrait) {
                getLanmeroActivity().openPortraitGallery(HomeToolRepository.getInstance().findTool(DeeplinkManager.getInstance().getPayload()));
            } else if (openPage == R.id.drawer_template) {
                // Needs handler to exist; onCreateView creates it before calling handleDeeplink.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLanmeroActivity().openTemplatesPage();
                    }
                }, 250);
            } else {
                ToolRegistry.ToolItem item = new ToolRegistry.ToolItem(R.id.trending_tools_new, R.string.string_edit, R.drawable.ic_add_plus_hometool, R.string.ga_string_edit);
                getLanmeroActivity().openGalleryForItem(item);
            }
        }
    }

    /**
     * Subscribes to the repository's item count, first removing any previous listener so that a
     * repeated call does not leave two callbacks registered. It then applies the current count at
     * once: a count of 1 or more hides the progress bar and builds or refreshes the list, while 0
     * leaves the spinner visible.
     */
    private void observeToolItems() {
        homeRepository = HomeToolRepository.getInstance();
        if (itemListener != null) {
            homeRepository.getCountObservable().removeOnPropertyChangedCallback(itemListener);
        }

        itemListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (isActivityReady()) {
                    // Any count change ends a pull-to-refresh in progress, even when the new count
                    // is 0.
                    if (refreshPending) {
                        binding.recyclerView.stopRefreshing();
                        refreshPending = false;
                    }

                    int count = homeRepository.getCountObservable().getValue();
                    if (count >= 1) {
                        binding.progressBar.setVisibility(View.GONE);
                        setupHomeList();
                    }
                }
            }
        };

        homeRepository.getCountObservable().addOnPropertyChangedCallback(itemListener);

        if (homeRepository.getCountObservable().getValue() >= 1) {
            binding.progressBar.setVisibility(View.GONE);
            setupHomeList();
        } else {
            binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pro is true when called from the referral path and false from the subscription path; the
     * confirm listener is empty.
     */
    private void showPromoDialog(boolean pro) {
        PromoDialog promoDialog = new PromoDialog(lanmeroActivity);
        promoDialog.setPro(pro);
        promoDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int action) {

            }
        });
        promoDialog.show(getChildFragmentManager(), NameInputDialog.class.getName());
    }

    /**
     * Self-rescheduling tick. While the handler exists and the fragment is resumed, every 20 ms it
     * adds 1 to scrollOffset and calls itself again; starting from the -1 set in onResume, 50
     * ticks (about one second) bring it to 49. Once resumed is false it stops and writes -2,
     * unless the value is -3, which is left as is.
     */
    private void startScrollLoop() {
        if (isActivityReady()) {
            if (handler != null && resumed) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityReady()) {
                            scrollOffset.setValue(scrollOffset.getValue() + 1);
                            startScrollLoop();
                        }
                    }
                }, 20);
            } else {
                if (scrollOffset.getValue() != -3) {
                    scrollOffset.setValue(-2);
                }
            }
        }
    }

    /**
     * The first call builds the vertical list and an adapter sized by the repository count, adds
     * 178 dp of bottom padding, turns clipToPadding off so rows can scroll into that padding, and
     * hooks up pull-to-refresh. Later calls only refresh the adapter's count.
     */
    private void setupHomeList() {
        if (homeAdapter == null) {
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(lanmeroActivity, RecyclerView.VERTICAL, false));
            homeAdapter = new AnimatedAdapter();
            homeAdapter.setData(getToolCount(), this);
            binding.recyclerView.setAdapter(homeAdapter);

            int pad = Utils.dpToPxValue(180 - 2);
            binding.recyclerView.getRecyclerView().setPadding(0, 0, 0, pad);
            binding.recyclerView.getRecyclerView().setClipToPadding(false);
            binding.recyclerView.setOnRefreshListener(this);
            binding.progressBar.setVisibility(View.GONE);
        } else {
            homeAdapter.refreshCount(getToolCount());
        }
    }

    /**
     * Written by getItemViewType with the position it is given, not with a view type.
     */
    int lastViewType = -1;

    /**
     * Maps repository view types to holders: 1 is editing tools, 2 a section header, 9 a store
     * section, 11 to 14 and 19 template sections, and 20 referral. Any other type gets an empty
     * View wrapped in a HomeViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup container, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(lanmeroActivity);
        if (viewType == 1) {
            return EditingToolsHolder.create(inflater);
        } else if (viewType == 2) {
            SectionHeaderHolder headerHolder = SectionHeaderHolder.create(inflater, this);
            // This subscription is how the tick loop reaches each header; onDestroy drops these
            // subscriptions through clearCallbacks.
            scrollOffset.addOnPropertyChangedCallback(headerHolder.getScrollCallback());
            return headerHolder;
        } else if (viewType == 9) {
            return StoreSectionHolder.create(inflater);
        } else if (viewType == 19 || viewType == 11 || viewType == 12 || viewType == 13 || viewType == 14) {
            return TemplateSectionHolder.create(inflater);
        } else if (viewType == 20) {
            return ReferralHolder.create(inflater);
        } else {
            View view = new View(lanmeroActivity);
            return new HomeViewHolder(view);
        }
    }

    /**
     * The first press shows a snackbar and sets exitPending for 2000 ms. A second press inside
     * that window resets the ad timer and finishes the activity. The reset uses its own new
     * Handler, not the fragment's field.
     */
    @Override
    public void goBack() {
        if (exitPending) {
            AdManager.getInstance().resetTimer();
            lanmeroActivity.finish();
        } else {
            lanmeroActivity.showSnackbar(lanmeroActivity.getResources().getString(R.string.press_again_to_exit));
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Updates the UI for the new purchase state first, then passes the result of
     * refreshPurchases() to the repository.
     */
    public void onPurchaseStatusUpdated() {
        onPurchaseChanged();
        HomeToolRepository.getInstance().updatePurchaseState(PurchaseManager.getInstance().refreshPurchases());
    }

    /**
     * Takes the view type from the repository item at this position; observeToolItems sets
     * homeRepository before any adapter exists.
     */
    @Override
    public int getItemViewType(int position) {
        lastViewType = position;
        return homeRepository.getItem(position).getViewType();
    }

    /**
     * Runs only while the activity is valid and the fragment is added. It rebinds all rows, then
     * either reloads tools and clears the premium and ad strips for allowed users, or loads a
     * banner for others. refreshPurchaseBanner runs last and may show or hide both strips again by
     * its own checks.
     */
    @Override
    public void onPurchaseChanged() {
        if (Utils.isActivityValid(lanmeroActivity) && isAdded()) {
            super.onPurchaseChanged();
            if (homeAdapter != null) {
                homeAdapter.notifyDataSetChanged();
            }

            if (PurchaseManager.getInstance().isAllowed()) {
                reloadTools();
                if (binding != null) {
                    binding.llPremium.removeAllViews();

                    //Changes performed to hide the global ad banner
                    binding.llAdView.setVisibility(View.GONE);
                    binding.llAdView.removeAllViews();
                    AdManager.getInstance().clearPendingAds();
                }
            } else {
                if (binding != null) {
                    binding.llAdView.setVisibility(View.VISIBLE);
                    AdManager.getInstance().loadBannerById(lanmeroActivity, binding.llAdView, HomeFragment.this.getClass().getName(), "home");
                }

            }

            refreshPurchaseBanner();
        }
    }

    @Override
    public void onClick(View view) {
        // The banner id logs an event and opens the pro page, the cross id empties the premium
        // strip and sets the application's note flag, and enableLibAccess requests storage
        // permission; other ids are ignored.
        switch (view.getId()) {
            case R.id.llLayout:
                AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), "Pro Banner - Click");
                lanmeroActivity.openProPage();

                break;
            case R.id.imgCross:
                AnalyticsTracker.getInstance().logSimpleEvent("ActionHomeMenu", "Close Premium -Click");
                binding.llPremium.removeAllViews();
                LanmeroApplication.getInstance().setNoteFlag(true);

                break;
            case R.id.enableLibAccess:
                lanmeroActivity.requestStoragePermission();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, null);
        if (rootView == null) {
            BaseApplication.sessionValue = HomeSettings.getInt(lanmeroActivity, "PREEF_SESSION", 0);

            binding = FragmentSplashEditBinding.inflate(inflater);
            rootView = binding.getRoot();

            if (PurchaseManager.getInstance().isAllowed()) {
                binding.llAdView.removeAllViews();
                binding.llAdView.setVisibility(View.GONE);
                binding.llPremium.removeAllViews();
                binding.llPremium.setVisibility(View.GONE);
            } else {
                binding.llAdView.setVisibility(View.VISIBLE);
                binding.llPremium.setVisibility(View.VISIBLE);
            }

            HomeSettings.putInt(lanmeroActivity, "PREEF_SESSION", BaseApplication.sessionValue + 1);
            // The handler must exist before scrollOffset, which is built on it, and before
            // handleDeeplink, whose template branch posts to it.
            handler = new Handler();
            scrollOffset = new LightxObservableFloat(handler);
            observeToolItems();
            refreshPurchaseBanner();
            handleDeeplink();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs on every view creation: a session value of 0 arms the referral prompt, and any
        // other value arms the subscription prompt.
        if(BaseApplication.sessionValue == 0) {
            checkSessionPrompt();
        } else {
            checkProPrompt();
        }
        return rootView;
    }

    /**
     * Removes the count listener, drops scrollOffset's subscribers and marks it -3, releases the
     * list and ad view, and sets the held references to null, so a later onCreateView rebuilds
     * everything from scratch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemListener != null) {
            homeRepository.getCountObservable().removeOnPropertyChangedCallback(itemListener);
        }

        itemListener = null;
        if (scrollOffset != null) {
            scrollOffset.clearCallbacks();
            scrollOffset.setValue(-3);
        }

        // Must run before binding is set to null, because getAdContainer reads binding.
        removeAdView(getAdContainer());
        binding.recyclerView.release();

        scrollOffset = null;
        binding = null;
        homeRepository = null;
        appInstance = null;
        layoutInflater = null;
        handler = null;

        homeAdapter = null;
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the referral-earned listener that checkSessionPrompt may have added.
        if (userListener != null) {
            ReferralManager.getInstance().getReferralEarnedObservable().removeOnPropertyChangedCallback(userListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the next scroll tick stop instead of rescheduling.
        resumed = false;
    }

    @Override
    public void onResume() {
        // Hides the toolbar and the activity's shared ad container. If the view exists, it then
        // resets scrollOffset to -1 and starts the tick loop 200 ms later.
        super.onResume();
        if (getContainerToolbar() != null) {
            getContainerToolbar().setVisibility(View.GONE);
        }

        if (((LanmeroActivity) lanmeroActivity).getAdContainer() != null) {
            ((LanmeroActivity) lanmeroActivity).getAdContainer().removeAllViews();
            ((LanmeroActivity) lanmeroActivity).getAdContainer().setVisibility(View.GONE);
        }
        if (binding != null) {
            scrollOffset.setValue(-1);
            resumed = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScrollLoop();
                }
            }, 200);
        }
    }

    @Override
    public void onEditorReset() {
        super.onEditorReset();
        if (!isDetached() && binding != null) {
            binding.recyclerView.hideLoader();
        }
    }

    @Override
    public String getScreenName() {
        return "HomeEditScreen";
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).bind(homeRepository.getItem(position));
        }
    }

    @Override
    protected boolean shouldTrackPurchase() {
        return false;
    }

    /**
     * Reads binding, so this works only while the view exists.
     */
    public LinearLayout getAdContainer() {
        return binding.llAdView;
    }

    @Override
    public void onRefreshState() {
    }

    /**
     * With a network, it marks the refresh as pending and reloads, and the next count change stops
     * the spinner. Without a network, it stops the spinner at once and shows a network error.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            refreshPending = true;
            reloadTools();
        } else {
            binding.recyclerView.stopRefreshing();
            lanmeroActivity.showNetworkError();
        }
    }

    @Override
    public void onFragmentReady() {
    }

    /**
     * Fallback holder. For the plain View that createViewHolder passes in, both lookups return
     * null because that View has no matching id.
     */
    public static class HomeViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView blurImageView;

        public HomeViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imgView);
            blurImageView = v.findViewById(R.id.imageViewBlur);
        }
    }

    private int getToolCount() {
        return homeRepository.getCount();
    }

    private void reloadTools() {
        homeRepository.refresh();
    }
}
