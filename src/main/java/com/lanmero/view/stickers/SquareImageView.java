/*
 * An image view that always comes out square, because onMeasure passes the width spec as the
 * height spec too, so height follows width.
 */
package com.lanmero.view.stickers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    /** Creates new instance
     * @param context Context
     * @param attributeSet AttributeSet
     */
    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, in a 300 px wide cell the view measures 300x300 whatever the image's shape.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
