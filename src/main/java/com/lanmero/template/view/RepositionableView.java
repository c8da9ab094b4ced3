package com.lanmero.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.util.Utils;

/**
 * Overlay on the template canvas that outlines the image box an item is being moved over, so the
 * user sees where a drop would place it. show marks the box, hide clears it.
 */
public class RepositionableView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outline = new RectF();
    private SvgImageItem item;

    public RepositionableView(Context context) {
        this(context, null);
    }

    public RepositionableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(Utils.dpToPx(2));
        float dash = Utils.dpToPx(6);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        setVisibility(GONE);
    }

    public void show(SvgImageItem item) {
        this.item = item;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        item = null;
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return item != null && getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item == null) {
            return;
        }
        outline.set(item.getBoundingRect());
        canvas.drawRect(outline, outlinePaint);
    }
}
