/*
 * Image view whose measured height follows its measured width divided by aspectRatio, and which
 * can optionally clip itself to rounded corners. Changing either sizing setting requests a new
 * layout.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicHeightImageView extends AppCompatImageView {

    private float aspectRatio = 1.0f ;
    private boolean m_bRatio = true ;

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!m_bRatio) {
            return;
        }
        int width = getMeasuredWidth();
        // Example: width 400 with aspectRatio 1.6 gives height 250. The parent's height spec is
        // ignored and the result is truncated.
        int height = (int) (width / aspectRatio);
        setMeasuredDimension(width, height);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Nothing in this class turns the ratio back on, so later setAspectRatio calls keep the
     * superclass measurement.
     */
    public void disableAspectRatio () {
        m_bRatio = false ;
        requestLayout();
    }

    /**
     * Clips the view to a rounded rectangle with a fixed 8dp corner, as
     * RoundedCornerSquareImageView.applyRoundedOutline does.
     */
    public void applyRoundedOutline() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Recomputed from the current display metrics each time an outline is requested;
                // at density 2, 8dp is 16 pixels.
                int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }
}
