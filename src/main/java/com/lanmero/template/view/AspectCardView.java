package com.lanmero.template.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * Card that keeps a set width-over-height ratio: its height follows its measured width. With no
 * ratio set it measures as a plain card.
 */
public class AspectCardView extends CardView {

    private float mAspectRatio = 0f;

    public AspectCardView(Context context) {
        super(context);
    }

    public AspectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / mAspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
