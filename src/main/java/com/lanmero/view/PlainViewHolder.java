/*
 * Wraps an item view with no cached children, for rows needing no lookups.
 */
package com.lanmero.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PlainViewHolder extends RecyclerView.ViewHolder {

    public PlainViewHolder(View view) {
        super(view);
    }

}
