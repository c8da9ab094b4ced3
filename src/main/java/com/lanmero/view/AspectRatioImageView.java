package com.lanmero.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Sizes itself to the drawable's intrinsic aspect ratio. Because the bounds keep that ratio,
 * FIT_XY does not distort the image.
 */
public class AspectRatioImageView extends AppCompatImageView {
    
	public AspectRatioImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        setScaleType(ScaleType.FIT_XY);	
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Drawable d = getDrawable();

    	// Requiring a positive intrinsic height guards the divisions by it below.
    	if (d != null && d.getIntrinsicHeight() > 0) {
    		int width;
    		int height;

    		// If layout params width or height are set to wrap content, or to a
    		// fixed dpi value, figure out dimensions based on image intrinsic aspect ratio.

    		int paramWidth = getLayoutParams().width;
    		int paramHeight = getLayoutParams().height;
    		width = paramWidth;
    		height = paramHeight;

    		// Sizes above 10000 are not treated as fixed. For example, width 300 with a 400x200
    		// drawable gives height 150.
    		if ((paramHeight == ViewGroup.LayoutParams.WRAP_CONTENT) || (paramWidth > 0 && paramWidth < 10000)) {
    			// If layout params height is set to wrap_content or width is fixed - match width
    			width = MeasureSpec.getSize(widthMeasureSpec);

    			if (width > 0) {
    				height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
    			}

    			if (height > getMaxHeight()) {
    				// If we ended up with a fixed height greater than max height,
    				// adjust width now

    				height = getMaxHeight();
    				width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
    			}
    		} else if ((paramWidth == ViewGroup.LayoutParams.WRAP_CONTENT) ||
                    (paramHeight > 0 && paramHeight < 10000)) {
    			// If layout params width is set to wrap_content or height is fixed - match height

    			if (height <= 0) {
    				height = MeasureSpec.getSize(heightMeasureSpec);
    			}

    			if (height > 0) {
    				// If fixed dp height, fix width (match aspect ratio)
    				width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
    			}

    			if (width > getMaxWidth()) {
    				// If we ended up with a fixed width greater than max width,
    				// adjust height now

    				width = getMaxWidth();
    				height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
    			}
    		}

    		// When both params are MATCH_PARENT, neither branch runs, width stays negative, and
    		// default measuring is used.
    		if (width > 0 && height > 0) {
    			setMeasuredDimension(width,	height);
    		} else {
    			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		}
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
}
