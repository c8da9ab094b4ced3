/*
 * Holds direct references to the image layers, pro badge, container and border of one grid card,
 * so an adapter can fill them on bind without repeated lookups. The main, background and
 * foreground images are cast to DynamicHeightImageView, so the inflated layout must use that type
 * for those three ids or the constructor throws ClassCastException.
 */
package com.lanmero.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

public class CutoutViewHolder extends RecyclerView.ViewHolder {
    public DynamicHeightImageView mainImage;
    public ImageView cutoutImage;
    public ImageView cutoutShadow;
    public ImageView cutoutReflection;
    public DynamicHeightImageView backgroundImage, foregroundImage;
    public AppCompatImageView proIcon;
    public ViewGroup cardContainer;
    public View frameBorder;

    public CutoutViewHolder(View view) {
        super(view);
        mainImage = (DynamicHeightImageView) view.findViewById(R.id.imageView);
        cutoutImage = (ImageView) view.findViewById(R.id.imageViewCutout);
        cutoutShadow = (ImageView) view.findViewById(R.id.imageViewCutoutShadow);
        cutoutReflection = (ImageView) view.findViewById(R.id.imageViewCutoutReflection);
        backgroundImage = (DynamicHeightImageView) view.findViewById(R.id.imageViewBg);
        foregroundImage = (DynamicHeightImageView) view.findViewById(R.id.imageViewFg);
        proIcon = (AppCompatImageView) view.findViewById(R.id.proIcon);
        cardContainer = (ViewGroup) view.findViewById(R.id.cardContainer);
        frameBorder = view.findViewById(R.id.frameBorder);

        // Setting even an empty listener marks the card clickable, so it takes taps itself while
        // doing nothing with them.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
