/*
 * Positions an SVG-rendered bitmap inside its item box at one of nine anchor points, shifted by a
 * fractional offset, and draws it rotated and flipped about its own centre. getCenterOffset
 * computes the shift from the item box origin. getLeftX and getTopY add that shift to the
 * inherited position, refreshLayout hands those values to layoutBounds, and drawRotated translates
 * by the same shift before rotating. A size change re-renders the content so it follows the new
 * scale.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.TransformedSize;

public class AnchoredDrawItem extends SvgDrawable {

    @Override
    protected void onSizeChanged(float oldSize) {
        super.onSizeChanged(oldSize);
        // Re-renders only after the base class has recorded the new size.
        rerender();
    }

    @Override
    public float getLeftX() {
        PointF center = getCenterOffset();
        return super.getLeftX() + center.x;
    }

    @Override
    public float getTopY() {
        PointF center = getCenterOffset();
        return super.getTopY() + center.y;
    }

    @Override
    protected PointF getCenterOffset() {
        // The border is the padding on both sides scaled to screen units; the vertical border is
        // also divided by the item aspect. Example: paddingX 0.1, scaleX 0.5, width 1000 gives
        // borderW = 0.1*2*0.5*1000 = 100.
        float borderW = (float)(getItem().getMetadata().getPaddingX() * 2.0 * getScale().scaleX*getScale().width);
        float borderH = (float)(getItem().getMetadata().getPaddingY() * 2.0 * getScale().scaleX /getItem().getAspect()*getScale().width);
        // The offsets are fractions of the room left once the border is removed. Example: XOffset
        // 0.2, boundWidth 600, borderW 100 gives 0.2*500 = 100.
        float xOffset = (float) (getItem().getXOffset()*(boundWidth - borderW));
        float yOffset = (float) (getItem().getYOffset()*(boundHeight - borderH));

        PointF center = new PointF();
        // On each axis, left and top anchors use -bound/2, right and bottom use size - bound/2,
        // and middles use (size - bound)/2. Example: getWidth2 800, boundWidth 200, top-middle
        // gives x = 300. Codes outside 0 to 8 leave the centre at (0,0).
        switch (getItem().getAnchorPoint()) {
            case 0://top-left
                center.x = -boundWidth/2;
                center.y = -boundHeight/2;
                break;
            case 1://top-right
                center.x = getWidth2()-boundWidth/2;
                center.y = -boundHeight/2;
                break;
            case 2://bottom-right
                center.x = getWidth2()-boundWidth/2;
                center.y = getHeight2()-boundHeight/2;
                break;
            case 3://bottom-left
                center.x = -boundWidth/2;
                center.y = getHeight2()-boundHeight/2;
                break;
            case 4://top-middle
                center.x = (getWidth2() - boundWidth)/2;
                center.y = -boundHeight/2;
                break;
            case 5://right-middle
                center.x = getWidth2()-boundWidth/2;
                center.y = (getHeight2() - boundHeight)/2;
                break;
            case 6://bottom-middle
                center.x = (getWidth2() - boundWidth)/2;
                center.y = getHeight2()-boundHeight/2;
                break;
            case 7://left-middle
                center.x = -boundWidth/2;
                center.y = (getHeight2() - boundHeight)/2;
                break;
            case 8://center
                center.x = (getWidth2() - boundWidth)/2;
                center.y = (getHeight2() - boundHeight)/2;
                break;
        }
        center.x = xOffset+center.x;
        // X adds its offset but Y subtracts it, so a positive YOffset moves the content up while a
        // positive XOffset moves it right.
        center.y = center.y-yOffset;
        return center;
    }

    public AnchoredDrawItem(BaseModel src, TransformedSize canvas, int opacity) {
        super(src,canvas, opacity);
    }

    @Override
    public void refreshLayout() {
        // Lays out with the anchored position so the bounds match where drawRotated paints.
        super.layoutBounds(boundWidth, boundHeight, getLeftX(), getTopY());
    }

    public void drawRotated(Canvas canvas, boolean light) {
        if (svgDocument != null) {
            canvas.save();
            // In light mode the anchor shift is skipped and the content is drawn relative to the
            // canvas origin.
            if (!light) {
                PointF center = getCenterOffset();
                canvas.translate(center.x, center.y);
            }
            // Rotation and flip both pivot on the centre of the bound box, not of the item box.
            PointF center2 = centerOf(boundWidth, boundHeight, 0, 0);
            canvas.rotate(getItem().getRotation(), center2.x, center2.y);
            canvas.scale(flipX,flipY,center2.x, center2.y);
            // Undoes the padding and adds extraSpacing vertically, so the bitmap's padded edge
            // lands on the bound origin.
            canvas.translate(-padding, extraSpacing-padding);
            canvas.drawBitmap(loadedBitmap, 0f, 0f, paint);
            // Restores the canvas so none of these transforms leak into later draws.
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawRotated(canvas, false);
    }
}
