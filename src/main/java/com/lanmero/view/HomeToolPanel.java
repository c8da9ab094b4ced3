/*
 * Builds a row of tool buttons from ToolRegistry once and returns the same view on later calls.
 * With more than five tools it uses a scrolling layout in which each item is the screen width
 * divided by 4.1; otherwise each item gets an equal weighted share of a fixed toolbar. Each item
 * carries its ToolItem as a tag, and onClick passes that item to the host activity's
 * applyFragmentFilter.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.util.ArrayList;

import app.tools.ToolRegistry;

public class HomeToolPanel extends BaseToolView {


    private LinearLayout toolRow;
    private ArrayList<ToolRegistry.ToolItem> tools;

    public HomeToolPanel(Context context, LanmeroFragment fragment) {
        super(context, fragment);
        this.fragment = fragment;
        // The tool list is read once, so changes in the registry after construction are not shown.
        tools = ToolRegistry.getItems(context);
    }

    @Override
    public View getPopulatedView() {
        // Later calls reuse the cached view, first detaching it from any previous parent so the
        // caller can add it again.
        if (contentView == null) {
            int resource;
            LinearLayout.LayoutParams params;

            if (tools.size() > 5) {
                resource = R.layout.view_horizontal_scroll;
                // On a 1080px-wide screen each item is about 263px wide, so roughly four fit on
                // screen and the rest scroll.
                params = new LinearLayout.LayoutParams((int) ((float) Utils.getScreenWidth(hostActivity) / 4.1f), -1);
                // 16 is Gravity.CENTER_VERTICAL.
                params.gravity = 16;
            } else {
                resource = R.layout.view_toolbar_home;
                // Width 0 with weight 1 splits the toolbar evenly; five tools each get a fifth.
                params = new LinearLayout.LayoutParams(0, -1);
                params.weight = 1.0f;
                params.gravity = 16;
            }
            // The panel is passed as the parent for layout params only; the view is returned, not
            // attached.
            contentView = inflater.inflate(resource, this, false);
            toolRow = (LinearLayout) contentView.findViewById(R.id.parentPanel);
            // Clears any children from the inflated layout so the row holds only the tools added
            // below.
            toolRow.removeAllViews();
            for (ToolRegistry.ToolItem item : tools) {
                View row = inflater.inflate(R.layout.view_drawer_item, toolRow, false);
                row.setLayoutParams(params);
                ToolViewHolder holder = new ToolViewHolder(row);

                // Only the templatiser tool shows the new badge.
                if (item.id == R.id.drawer_creative_templatiser) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
                holder.toolTitle.setText(item.titleRes);
                holder.toolImage.setImageDrawable(ContextCompat.getDrawable(hostActivity, item.iconRes));
                // The ToolItem tag is read back in onClick.
                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(this);
                toolRow.addView(row);
            }
        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        ToolRegistry.ToolItem v = (ToolRegistry.ToolItem) view.getTag();

        // A view without a ToolItem tag does nothing beyond the base class handling.
        if (v != null) {
            ((AppBaseActivity) hostActivity).applyFragmentFilter(v);
        }
    }

    /**
     * Used only to look up a row's child views once; it is never attached to a RecyclerView.
     */
    private class ToolViewHolder extends RecyclerView.ViewHolder {
        public ImageView newBadge;
        public ImageView toolImage;
        public TextView toolTitle;

        public ToolViewHolder(View drawerRow) {
            super(drawerRow);
            toolImage = (ImageView) drawerRow.findViewById(R.id.toolImage);
            toolTitle = (TextView) drawerRow.findViewById(R.id.toolTitle);
            newBadge = (ImageView) drawerRow.findViewById(R.id.ic_new);
            FontUtils.applyFont(drawerRow.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, toolTitle);
        }
    }
}
