/*
 * Sizes and draws its dots from the pager adapter's page count. It tracks the shown page through
 * the page-change callbacks it registers on the pager. Until setupWithViewPager runs, or while the
 * pager has no adapter, the count is 0 and nothing is drawn. Each callback is passed on unchanged
 * to the optional listener.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.util.Utils;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. Page changes
 * are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = Utils.dpToPx(4);
    private final float gap = Utils.dpToPx(8);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Utils.dpToPx(1));
        strokePaint.setColor(Color.WHITE);
    }

    public void setupWithViewPager(ViewPager pager) {
        // Passing the same pager again does nothing, so the indicator is never registered twice.
        if (viewPager == pager) {
            return;
        }
        // Unregisters from the old pager so its page changes no longer move these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // The page already shown fires no onPageSelected, so the current item is read here.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The width is the padding, plus one diameter per page, plus a gap between neighbours,
        // plus 1 against truncation. With a radius of 8 px and a gap of 16 px, 3 pages need 48 +
        // 32 + 1 = 81 px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize keeps the wanted size within the parent's limits.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Centres the whole row in the view and starts x at the first dot's centre.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The radius shrinks by half the stroke so outlined dots stay inside their cell. The
            // filled dot shrinks the same way, so every dot is the same size.
            canvas.drawCircle(x, y, radius - strokePaint.getStrokeWidth() / 2f, i == currentPage ? fillPaint : strokePaint);
            x += 2 * radius + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a change of selected page redraws the dots. Scroll offsets are just passed on.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
