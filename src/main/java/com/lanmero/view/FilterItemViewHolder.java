/*
 * Caches the thumbnail, pro badge, title and selection border of one filter list item for an
 * adapter to fill on bind.
 */
package com.lanmero.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

public class FilterItemViewHolder extends RecyclerView.ViewHolder {
    public AppCompatImageView imageView;
    public AppCompatImageView proIcon;
    public AppCompatTextView title;
    public View frameBorder;

    public FilterItemViewHolder(View convertView) {
        super(convertView);
        // The image, badge and title must be AppCompat views in the layout, or these casts throw
        // ClassCastException.
        imageView = (AppCompatImageView) convertView.findViewById(R.id.imageView);
        proIcon = (AppCompatImageView) convertView.findViewById(R.id.proIcon);
        title = (AppCompatTextView) convertView.findViewById(R.id.tvTitle);
        frameBorder = convertView.findViewById(R.id.frameBorder);
    }
}
