/*
 * Shows a sticker product card whose click records the tagged sticker in the store, and provides a
 * view holder for product rows.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StoreManager;

import com.lanmero.R;
import com.lanmero.util.FontUtils;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;
import com.lanmero.view.stickers.Stickers;

public class StickerItemView extends ToolCard {

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The clicked view's tag must be a Stickers instance, or the cast throws
        // ClassCastException.
        Stickers sticker = (Stickers) view.getTag();
        StoreManager.getInstance().saveSticker(sticker);
    }

    public StickerItemView(Context context) {
        super(context, R.layout.product_view);
    }

    /**
     * Looks up the image, name, price, description and price icon once per row, and applies the
     * regular custom font to the three text views.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        RoundedCornerSquareImageView productImage;
        TextView nameText, descText, priceText;
        AppCompatImageView priceImage;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.ivProduct);
            nameText = itemView.findViewById(R.id.tvName);
            priceText = itemView.findViewById(R.id.tvPrice);
            descText = itemView.findViewById(R.id.tvDesc);
            priceImage = itemView.findViewById(R.id.priceImageView);
            FontUtils.applyFont(nameText.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, nameText, priceText, descText);
        }
    }

}
