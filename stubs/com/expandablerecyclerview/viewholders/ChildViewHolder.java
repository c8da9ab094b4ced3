/*
 * Stand-in for ChildViewHolder of thoughtbot's expandable-recycler-view (here under
 * com.expandablerecyclerview), which the registry does not serve.
 */
package com.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
