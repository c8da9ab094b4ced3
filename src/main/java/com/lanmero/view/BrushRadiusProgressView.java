/*
 * Shows a brush size preview: a dark rounded rectangle filling the view, with a theme-colored
 * circle in the center. The circle's size grows with the radius field. setRadius stores the new
 * value and triggers a redraw.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanmero.R;
import com.lanmero.util.Utils;

public class BrushRadiusProgressView extends View {

	/**
	 * Kept for the color lookups and the dp conversion in onDraw.
	 */
	private Context context;
	private Paint radiusPaint;
	private Paint backgroundPaint;
	
	/**
	 * The default of 5 draws a circle of 5 + 1.75, truncated to 6 dp.
	 */
	private int radius = 5;
	
	public BrushRadiusProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initPaints() {
		backgroundPaint = new Paint();
		backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(context.getResources().getColor(R.color.black_alpha_80));
		
		radiusPaint = new Paint();
		radiusPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		radiusPaint.setStyle(Paint.Style.FILL);
		radiusPaint.setColor(context.getResources().getColor(R.color.app_theme_color_alpha_80));
	}

	public BrushRadiusProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, backgroundPaint);
		// The radius in dp is 5 + 0.35 × radius truncated to int, so 100 gives 40 dp. The center
		// uses integer division of the view size.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, Utils.dpToPxFor(context, (int) (5 + (0.35f * radius))), radiusPaint);
	}
	
	/**
	 * Requests a redraw, so the circle follows the new size at once.
	 */
	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}
}
