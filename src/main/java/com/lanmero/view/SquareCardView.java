/*
 * CardView that widens itself to its measured height when it is taller than wide, so it is never
 * narrower than tall; a wider card keeps both dimensions.
 */
package com.lanmero.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {
    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        // Example: 200×300 becomes 300×300, while 300×200 stays 300×200.
        if (childHeightSize > childWidthSize) {

            setMeasuredDimension(childHeightSize, childHeightSize);
        } else {
            setMeasuredDimension(childWidthSize, childHeightSize);
        }
    }

}
