/*
 * Builds a store screen with a toolbar and a two-tab TabLayout, with the store tab at 0 and the
 * mine tab at 1. The tabs use custom views that are swapped to show selection: createStoreTab
 * builds the highlighted look and createMineTab the dimmed one. setupTabs adds both tabs dimmed,
 * setupTabListener sends selections to selectTab, and selectDefaultTab highlights the first tab.
 * selectTab redraws every tab dimmed, highlights the chosen one and reports its position to
 * onTabPositionChanged. The view is built once and reused across onCreateView calls.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.actionbar.GenericActionBar;

import com.google.android.material.tabs.TabLayout;
import com.lanmero.R;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.util.FontUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class StoreFragment extends BaseFragment implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Created on the first onCreateView and returned on later calls.
     */
    private View rootView8;
    private TabLayout tabLayout;
    /**
     * Receives visibility changes from onStart and onStop whenever it is set.
     */
    private ActivityFragment currentFragment;

    /**
     * TabLayout selects the first tab when it is added to an empty layout. That happens in
     * setupTabs before the listener exists, so no callback fires, and this explicit selectTab
     * applies the highlighted view. Across this method, onTabPositionChanged(0) runs twice.
     */
    private void selectDefaultTab() {
        createStoreTab(0);
        onTabPositionChanged(0);

        TabLayout.Tab tab = tabLayout.getTabAt(0);
        selectTab(tab);

    }

    private void setupTabs() {
        if (tabLayout != null) {
            TabLayout.Tab tabStore = tabLayout.newTab();
            TabLayout.Tab tabMine = tabLayout.newTab();
            tabLayout.addTab(tabStore.setCustomView(createMineTab(0)));
            tabLayout.addTab(tabMine.setCustomView(createMineTab(1)));
        }
    }

    /**
     * Highlighted look: white text in the semibold font. Position 0 also gets the store icon,
     * while any other position shows only the "mine" text with no image.
     */
    public View createStoreTab(int position) {
        View inflateView = LayoutInflater.from(lanmeroActivity).inflate(R.layout.layout_tab_item, (ViewGroup) null);
        TextView textView = (TextView) inflateView.findViewById(R.id.tabText);
        ImageView imageview = (ImageView) inflateView.findViewById(R.id.tabImage);
        if (position == 0) {
            textView.setText(getText(R.string.store));
            imageview.setImageResource(R.drawable.ic_action_store);
            textView.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
        } else {
            textView.setText(getText(R.string.string_mine));
            textView.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.white));
        }
        // The tag carries the position, so the click handler can select the matching TabLayout
        // tab, which in turn triggers the selection listener.
        inflateView.setTag(position);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, textView);

        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                tabLayout.getTabAt(position).select();
            }
        });
        return inflateView;
    }

    /**
     * Dimmed look: grey text in the regular font, with the unselected store icon at position 0.
     */
    public View createMineTab(int position) {
        View inflateView = LayoutInflater.from(lanmeroActivity).inflate(R.layout.layout_tab_item, (ViewGroup) null);
        TextView textView = (TextView) inflateView.findViewById(R.id.tabText);
        ImageView imageview = (ImageView) inflateView.findViewById(R.id.tabImage);
        if (position == 0) {
            textView.setText(getText(R.string.store));
            imageview.setImageResource(R.drawable.ic_action_store_unselected);
            textView.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
        } else {
            textView.setText(getText(R.string.string_mine));
            textView.setTextColor(ContextCompat.getColor(lanmeroActivity, R.color.grey_color_pro));
        }
        inflateView.setTag(position);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);

        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                tabLayout.getTabAt(position).select();
            }
        });
        return inflateView;
    }

    public void selectTab(TabLayout.Tab tab) {
        // Reset every tab to its unselected view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab unselectedTab = tabLayout.getTabAt(i);
            unselectedTab.setCustomView(null);
            // The old custom view is cleared before a fresh dimmed one is set.
            unselectedTab.setCustomView(createMineTab(i));

            ViewGroup tabContainer = (ViewGroup) tabLayout.getChildAt(0);
            View tabView = tabContainer.getChildAt(i);

            tabLayout.requestLayout();
        }

        tab.setCustomView(null);
        // The chosen tab's custom view is replaced by the highlighted one.
        tab.setCustomView(createStoreTab(tab.getPosition()));

        // Force layout update
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
        tabLayout.requestLayout();

        // The position is reported only after every tab has been redrawn.
        onTabPositionChanged(tab.getPosition());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button comes from the GenericActionBar, which receives this fragment as its
        // click listener.
        if (id == R.id.btnBack) {
            lanmeroActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        if (rootView8 == null) {
            rootView8 = layoutInflater.inflate(R.layout.fragment_store_home, viewGroup, false);
            Toolbar toolbar = rootView8.findViewById(R.id.toolbar);
            // Zero content insets let the action bar span the full toolbar width.
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.addView(new GenericActionBar(lanmeroActivity, lanmeroActivity.getResources().getString(R.string.store), this));

            tabLayout = rootView8.findViewById(R.id.sliding_tabs);
            setupTabs();
            setupTabListener();
            // Force default selection
            selectDefaultTab();
        } else if (rootView8.getParent() != null) {
            ((ViewGroup) rootView8.getParent()).removeView(rootView8);
        }

        return rootView8;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (currentFragment != null) {
            currentFragment.onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentFragment != null) {
            currentFragment.onVisibilityChanged(false);
        }
    }

    private void setupTabListener() {
        // Selection routes to selectTab, unselection restores the unselected look, and the third does nothing.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections go through selectTab, which also redraws every other tab dimmed.
                StoreFragment.this.onTabReselected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // A tab losing selection gets its dimmed view back.
                tab.setCustomView(null);
                tab.setCustomView(createMineTab(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void onTabReselected(TabLayout.Tab tab) {
        selectTab(tab);
    }

    public void onTabPositionChanged(int i) {
    }

    /**
     * Only redraws the views and reports position 0. It never calls select() on the tab, so
     * TabLayout's own selected tab does not change.
     */
    public void resetToStoreTab() {
        selectTab(tabLayout.getTabAt(0));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The menu item id is passed as the position. Returning false tells BottomNavigationView
        // not to mark the item as selected.
        onTabPositionChanged(item.getItemId());
        return false;
    }
}
