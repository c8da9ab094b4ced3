/*
 * FrameLayout that scales its own drawing uniformly about its top-left corner by a stored factor;
 * setScale changes the factor and redraws.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScalingFrameLayout extends FrameLayout
{
	private float scale = 1.0f;

	public ScalingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Needed for a layout's onDraw to be called at all.
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Must come before super.onDraw so that drawing is scaled.
		canvas.scale(scale,scale);
		super.onDraw(canvas);
	}

	public ScalingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
	}

	public void setScale(float scale) 
	{
		this.scale = scale;
		invalidate();
	}

	public float getScale() 
	{
		return scale;
	}
}
