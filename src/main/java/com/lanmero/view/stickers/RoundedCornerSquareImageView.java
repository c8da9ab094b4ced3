/*
 * An image view, kept square by its parent class, that draws its children clipped to a rounded
 * rectangle whose radius is read in pixels from the view's styled attribute, or 0 when none is
 * given. applyRoundedOutline adds a second, outline-based clip with a fixed 8 dp radius that
 * ignores cornerRadius.
 */
package com.lanmero.view.stickers;

import com.lanmero.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.lanmero.util.Utils;

public class RoundedCornerSquareImageView extends SquareImageView {

    private int cornerRadius = 0;

    /** Creates new instance
     * @param context Context
     * @param attributeSet AttributeSet
     */
    public RoundedCornerSquareImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundedCornerSquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Without an attribute set the radius stays 0 and the clip is a plain rectangle.
        if (attributeSet != null) {
            int[] attrIds = R.styleable.RoundedCornerSquareImageView;
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrIds, 0, 0);
            // Index 0 is the first attribute of the styleable array; a dimension such as 12dp
            // comes back as whole pixels, e.g. 36 at 3x density.
            cornerRadius = typedArray.getDimensionPixelSize(0, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets restoreToCount undo the clips after the children draw, so they do
        // not carry into later drawing on this canvas.
        int count = canvas.save();
        Path path = new Path();
        RectF rect = new RectF(0.0f,0.0f,canvas.getWidth(),canvas.getHeight());
        path.addRoundRect(rect,cornerRadius,cornerRadius,Path.Direction.CW);
        // Only before Android P is the clip first set with REPLACE; from P on, the path is just
        // intersected.
        if(!Utils.isAndroidPOrLater())
            canvas.clipPath(path, Region.Op.REPLACE);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    public void applyRoundedOutline() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // At 3x density 8 dp becomes 24 px; the value is computed each time the outline is
                // requested.
                int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()); // Convert dp to pixels
                outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }
}
