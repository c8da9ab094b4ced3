/*
 * CardView whose measured height is set equal to its measured width, whatever the height spec
 * allowed.
 */
package com.lanmero.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardViewElements extends CardView {
    public SquareCardViewElements(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured 250 wide by 400 high becomes 250×250.
        int width=getMeasuredWidth();
        int height=getMeasuredHeight();
        //noinspection SuspiciousNameCombination
        setMeasuredDimension(width, width);
    }
}
