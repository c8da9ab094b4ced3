/*
 * Hosts one of the store screens for a content type read from arguments (sticker, backdrop or
 * collection). It builds a matching tab row and shows one child fragment in fragmentLayout. Tab
 * clicks, bottom-navigation items and toolbar buttons all go through selectTab, which chooses the
 * child fragment, opens the gallery or finishes. The tab listener calls layoutTabs, which restyles
 * every tab and calls selectTab again, so styling and content stay in step. A picked gallery image
 * or bitmap is returned to the calling activity as IMAGE_URI with a parent Stickers object, and
 * the activity finishes.
 */
package com.lanmero.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import app.actionbar.GenericActionBar;
import app.callback.UriTextCallback;
import app.core.BitmapHelper;

import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.constants.Constants;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.ReferralBottomSheet;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmero.view.stickers.Stickers;

import app.request.StickerLoader;

/**
 * Store fragment supports three categories -stickers, backdrops and
 * collections
 * -sticker store supports 3 tabs- one for store, one for collections and one
 * for user
 * -backdrop store has two tabs - store and user
 * -user collections has no tab
 */
public class StoreFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, UriTextCallback {

    private View rootView5;
    private TabLayout tabLayout;
    /**
     * The child fragment last passed to showFragment. It receives activity results and visibility
     * changes, and the delete button acts on it.
     */
    private ActivityFragment activeFragment;
    private BottomNavigationView bottomNavigation;
    /**
     * Starts as sticker but is replaced in onCreateView by the "type" argument, so tab views
     * created after that follow the real type.
     */
    private UrlTypes.TYPE type = UrlTypes.TYPE.sticker;
    private int filterId = R.id.drawer_social_stickers;
    /**
     * Null until onCreateView creates it; onDataReady checks for null before refreshing its album
     * icon.
     */
    private GenericActionBar toolbarView = null;

    /**
     * Needs the tabs from populateTabs to exist already, since it reads tabLayout.getTabAt(0). It calls
     * selectTab(0), and layoutTabs ends with another selectTab call.
     */
    private void setupTabs() {
        createSelectedTabView(0);
        selectTab(0);
        layoutTabs(tabLayout.getTabAt(0));
    }

    /**
     * Shows the delete bar while the child collection fragment is in delete mode. The delete
     * button looks selected only when at least one item is selected.
     */
    private void updateDeleteButton(final boolean bInDeleteMode, final int selectionCount) {
        rootView5.findViewById(R.id.deleteContainer).setVisibility(bInDeleteMode ? View.VISIBLE : View.GONE);
        final View btnDelete = rootView5.findViewById(R.id.btnDelete);
        btnDelete.setSelected(selectionCount > 0);
    }

    private void updateDeleteStatus(final boolean bInDeleteMode, final int selectionCount) {
        rootView5.findViewById(R.id.deleteContainer).setVisibility(bInDeleteMode ? View.VISIBLE : View.GONE);
        final View btnDelete = rootView5.findViewById(R.id.btnDelete);
        btnDelete.setSelected(selectionCount > 0);
    }

    private void populateTabs() {
        // Tab count depends on type: sticker gets three tabs (store, collection, mine), backdrop
        // two (store, mine) and collection one.
        if (tabLayout != null) {

            TabLayout.Tab tabStore = tabLayout.newTab();
            TabLayout.Tab tabCollection = tabLayout.newTab();
            TabLayout.Tab tabUser = tabLayout.newTab();

            tabLayout.addTab(tabStore.setCustomView(createUnselectedTabView(0)));
            if (type != UrlTypes.TYPE.collection) {
                tabLayout.addTab(tabCollection.setCustomView(createUnselectedTabView(1)));
            }
            if (type == UrlTypes.TYPE.sticker) {
                tabLayout.addTab(tabUser.setCustomView(createUnselectedTabView(2)));
            }
        }
    }

    /**
     * activeFragment is assigned before the transaction, so it names the new fragment even when
     * the commit throws and the exception is ignored.
     */
    public void showFragment(ActivityFragment fragment) {
        activeFragment = fragment;

        final String tag = fragment.getClass().getName();
        try {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentLayout, fragment, tag);
            // Each swap is added to the back stack under the fragment's class name.
            // commitAllowingStateLoss lets it run after state has been saved.
            transaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Position 1 means collection for sticker but mine for backdrop, and position 0 reads
     * collection when the type is collection. The selected style uses white text, the selected
     * icons and the semibold font.
     */
    public View createSelectedTabView(int i) {
        View view = LayoutInflater.from(lanmeroActivity).inflate(R.layout.layout_tab_item, null);
        TextView tv = view.findViewById(R.id.tabText);
        ImageView tvIcon = view.findViewById(R.id.tabImage);
        if (i == 0) {
            if (type == UrlTypes.TYPE.collection) {
                tv.setText(getText(R.string.string_collection));
                tvIcon.setImageResource(R.drawable.ic_collections_selected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
            } else {
                tv.setText(getText(R.string.store));
                tvIcon.setImageResource(R.drawable.ic_action_store);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
            }
        } else if (i == 1) {
            if (type == UrlTypes.TYPE.sticker) {
                tv.setText(getText(R.string.string_collection));
                tvIcon.setImageResource(R.drawable.ic_collections_selected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
            } else {
                tv.setText(getText(R.string.string_mine));
                tvIcon.setImageResource(R.drawable.ic_action_mine_selected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
            }

        } else if (i == 2) {
            tv.setText(getText(R.string.string_mine));
            tvIcon.setImageResource(R.drawable.ic_action_mine_selected);
            tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
        }
        // The tag stores the position, so a click on the custom view selects that tab. That fires
        // the tab listener and layoutTabs.
        view.setTag(i);
        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedTab = (int) v.getTag();
                tabLayout.getTabAt(selectedTab).select();
            }
        });
        return view;
    }

    /**
     * Same mapping as createSelectedTabView, with grey text, unselected icons and the regular
     * font.
     */
    public View createUnselectedTabView(int i) {
        View view = LayoutInflater.from(lanmeroActivity).inflate(R.layout.layout_tab_item, null);
        TextView tv = view.findViewById(R.id.tabText);
        ImageView tvIcon = view.findViewById(R.id.tabImage);

        if (i == 0) {
            if (type == UrlTypes.TYPE.collection) {
                tv.setText(getText(R.string.string_collection));
                tvIcon.setImageResource(R.drawable.ic_collections_unselected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
            } else {
                tv.setText(getText(R.string.store));
                tvIcon.setImageResource(R.drawable.ic_action_store_unselected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
            }
        } else if (i == 1) {
            if (type == UrlTypes.TYPE.sticker) {
                tv.setText(getText(R.string.string_collection));
                tvIcon.setImageResource(R.drawable.ic_collections_unselected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
            } else {
                tv.setText(getText(R.string.string_mine));
                tvIcon.setImageResource(R.drawable.ic_action_mine_unselected);
                tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
            }
        } else if (i == 2) {
            tv.setText(getText(R.string.string_mine));
            tvIcon.setImageResource(R.drawable.ic_action_mine_unselected);
            tv.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
        }
        view.setTag(i);
        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedTab = (int) v.getTag();
                tabLayout.getTabAt(selectedTab).select();
            }
        });
        return view;
    }

    /**
     * Handles tab positions as well as bottom navigation item and button ids.
     */
    public void selectTab(final int resId) {
        // Tab positions and view/menu ids share this switch. Position 0 and R.id.action_store run
        // the same branch, and likewise position 1 and R.id.action_collection.
        switch (resId) {
            case R.id.action_store:
            case 0: {
                // Only the collection type shows content for position 0. For sticker or backdrop
                // the store position changes nothing here.
                if (type == UrlTypes.TYPE.collection) {
                    rootView5.findViewById(R.id.toolbar).setVisibility(View.GONE);
                    if (!(activeFragment instanceof TemplateStoreCollectionFragment)) {
                        TemplateStoreCollectionFragment fragment = new TemplateStoreCollectionFragment();
                        fragment.setSelectionListener(this::updateDeleteButton);
                        final Bundle args = TemplateStoreCollectionFragment.createArguments(type);
                        fragment.setArguments(args);
                        showFragment(fragment);
                        createSelectedTabView(1);
                        bottomNavigation.setSelectedItemId(R.id.action_collection);
                        bottomNavigation.getMenu().getItem(1).setChecked(true);
                    }
                }
                break;
            }
            case R.id.action_collection:
            case 1: {
                // Tab position 1 opens collections only for stickers, because for backdrop that
                // tab is mine. The bottom-navigation id skips this check.
                if (resId == 1 && type != UrlTypes.TYPE.sticker)
                    break;

                rootView5.findViewById(R.id.toolbar).setVisibility(View.GONE);
                // When a collection fragment is already showing, it is kept instead of replaced,
                // so repeated selections do not stack copies on the back stack.
                if (!(activeFragment instanceof TemplateStoreCollectionFragment)) {
                    TemplateStoreCollectionFragment fragment = new TemplateStoreCollectionFragment();
                    fragment.setSelectionListener(this::updateDeleteStatus);
                    final Bundle args = TemplateStoreCollectionFragment.createArguments(type);
                    fragment.setArguments(args);
                    showFragment(fragment);
                    createSelectedTabView(1);
                    bottomNavigation.setSelectedItemId(R.id.action_collection);
                    bottomNavigation.getMenu().getItem(1).setChecked(true);
                }
                break;
            }

            case R.id.btnAlbum: {
                // The album button opens the gallery only when PurchaseManager allows it.
                // Otherwise the backdrop-album purchase sheet is shown.
                if (PurchaseManager.getInstance().isAllowed())
                    openGallery();
                else
                    new ReferralBottomSheet(lanmeroActivity).showDefaultPurchaseSheet(Constants.PurchaseIntentType.BACKDROP_ALBUM);
                break;
            }

            case R.id.btnBack: {
                lanmeroActivity.finish();
                break;
            }
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        if (toolbarView != null) {
            toolbarView.updateAlbumIcon();
        }
    }

    /**
     * Resets every tab to its unselected view and sets the side margins. It then swaps in the
     * selected view for tab and runs selectTab with selectedTab.getPosition(), which is used as a tab
     * position in both places.
     */
    public void layoutTabs(TabLayout.Tab tab) {
        // Every tab first gets a fresh unselected view, so only the tab passed in ends up styled
        // as selected.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab mostTab = tabLayout.getTabAt(i);
            mostTab.setCustomView(null);
            mostTab.setCustomView(createUnselectedTabView(i));

            // The first child of the TabLayout is taken as the strip that holds one view per tab,
            // in tab order.
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = tabStrip.getChildAt(i);
            ViewGroup.MarginLayoutParams tabViewlayoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            // Side margin for the outer tabs. If the screen is 1080 px wide, 28 dp is 84 px and 40
            // dp is 120 px, then (540 - 84) / 2 - 120 = 108 px.
            int i_margin = ((Utils.getScreenWidth(getActivity()) / 2 - Utils.dpToPxFor(lanmeroActivity, 28)) / 2)
                    - Utils.dpToPxFor(lanmeroActivity, 40);
            if (i == 0)
                tabViewlayoutParams.setMargins(i_margin, 0, 0, 0);
            if (i == 1)
                tabViewlayoutParams.setMargins(0, 0, (type == UrlTypes.TYPE.sticker) ? 0 : i_margin, 0);
            if (i == 2)
                tabViewlayoutParams.setMargins(0, 0, i_margin, 0);
            tabLayout.requestLayout();
        }

        TabLayout.Tab selectedTab = tab;
        selectedTab.setCustomView(null);
        selectedTab.setCustomView(createSelectedTabView(selectedTab.getPosition()));
        ViewGroup.MarginLayoutParams selectedLayoutParams = (ViewGroup.MarginLayoutParams) selectedTab.view
                .getLayoutParams();
        tabLayout.requestLayout();
        // Selecting also loads the matching content, so a tab click both restyles the row and
        // swaps the child fragment.
        selectTab(selectedTab.getPosition());
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        super.onActivityResultReceived(requestCode, resultCode, data);
        // Results reach the fragment that started the request only when that fragment is active.
        if (activeFragment != null) {
            activeFragment.onActivityResultReceived(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUriSelected(final Uri imageUri, final String url) {
        lanmeroActivity.showProgressWithTitle(true, lanmeroActivity.getString(R.string.string_loading));
        // The result intent is built off the main thread while the loading dialog is shown.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Intent intent = new Intent();
                // Gallery picks get an album parent sticker. Its primary category is the type's
                // ordinal, so the caller can tell which store the image came from.
                Stickers stickers = new Stickers(-1, lanmeroActivity.getString(R.string.album), -1);
                stickers.setPrimaryCategoryId(type.ordinal());
                intent.putExtra("SELECTED_PARENT_STICKER", (Parcelable) stickers);
                intent.putExtra("IMAGE_URI", imageUri);
                lanmeroActivity.setResult(Activity.RESULT_OK, intent);
                lanmeroActivity.finish();
                lanmeroActivity.hideProgress();
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        selectTab(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is kept across view recreations, so arguments, toolbar, navigation and tabs are
        // set up only once.
        if (rootView5 == null) {
            rootView5 = inflater.inflate(R.layout.fragment_product_home, container, false);
            final Bundle arguments = getArguments();
            // Needs non-null arguments holding a serializable "type" and an int "FILTER_ID".
            type = (UrlTypes.TYPE) arguments.getSerializable("type");
            filterId = arguments.getInt("FILTER_ID");
            toolbarView = new GenericActionBar(lanmeroActivity, StickerLoader.getTitle(lanmeroActivity, type), this);
            // The album button is shown only for backdrops, matching the btnAlbum branch in
            // selectTab.
            toolbarView.setAlbumButtonVisible(type == UrlTypes.TYPE.backdrop);
            final Toolbar toolbar = rootView5.findViewById(R.id.toolbar);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.addView(toolbarView);

            bottomNavigation = rootView5.findViewById(R.id.bottom_navigation);
            bottomNavigation.setOnNavigationItemSelectedListener(this);
            // The second bottom-navigation item starts checked; selectTab checks the same item
            // when it shows collections.
            bottomNavigation.getMenu().getItem(1).setChecked(true);
            bottomNavigation.setLabelVisibilityMode(3);

            tabLayout = rootView5.findViewById(R.id.sliding_tabs);
            // Order matters: tabs must exist before the listener is attached and before setupTabs
            // reads tab 0.
            populateTabs();
            setupTabListener();
            setupTabs();

            selectTab(0);
            // The collection type has a single tab, so the tab row is hidden.
            tabLayout.setVisibility(type == UrlTypes.TYPE.collection ? View.GONE : View.VISIBLE);
            final View btnDelete = rootView5.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Delete acts only when a collection fragment is active; other child fragments
                    // ignore the button.
                    if (activeFragment != null && activeFragment instanceof TemplateStoreCollectionFragment) {
                        TemplateStoreCollectionFragment fragment = (TemplateStoreCollectionFragment) activeFragment;
                        fragment.onDeleteSelected();
                    }
                }
            });
        } else {
            if (rootView5.getParent() != null) {
                ((ViewGroup) rootView5.getParent()).removeView(rootView5);
            }
        }

        return rootView5;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the album icon each time the fragment starts, then tells the child it is
        // visible again.
        onDataReady();
        if (activeFragment != null)
            activeFragment.onVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the active child it is no longer visible.
        if (activeFragment != null)
            activeFragment.onVisibilityChanged(false);
    }

    @Override
    public void onBitmapSelected(final Bitmap bitmap) {
        // A null bitmap is ignored and the activity stays open. Otherwise the bitmap is saved as
        // the working image and its URI is returned with the type's parent sticker.
        if (bitmap != null) {
            final Uri imageUri = BitmapHelper.saveWorkingImage(bitmap);
            final Intent intent = new Intent();
            intent.putExtra("IMAGE_URI", imageUri);
            intent.putExtra("SELECTED_PARENT_STICKER", (Parcelable) StickerLoader.getParentSticker(type));
            lanmeroActivity.setResult(Activity.RESULT_OK, intent);
            lanmeroActivity.finish();
            lanmeroActivity.hideProgress();
        }
    }

    /**
     * Selection re-lays out the tabs, unselection restores the unselected look, and reselection is
     * ignored.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabEvent(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
                // A fresh unselected view replaces the old one, so a deselected tab loses its
                // white, semibold look.
                tab.setCustomView(createUnselectedTabView(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void handleTabEvent(TabLayout.Tab selectedTab) {
        layoutTabs(selectedTab);
    }

    private void openGallery() {
        lanmeroActivity.openGalleryForResult(this, GalleryActivity.PAGE.GALLERY);
    }

    @Override
    public void onTextChanged(String text) {
    }

    public void selectCollectionTab() {
        // Needs a tab at position 1, which exists only for sticker and backdrop types.
        layoutTabs(tabLayout.getTabAt(1));
    }

    @Override
    public String getScreenName() {
        // The screen name is built from the type name, for example "Store" + "Stickers" + "Screen"
        // if getTypeName returns "Stickers".
        return "Store" + StickerLoader.getTypeName(lanmeroActivity, type) + "Screen";
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectTab(item.getItemId());
        // Every item id goes to selectTab. Returning false tells BottomNavigationView not to mark
        // the item itself; selectTab checks the collection item when it shows collections.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}
