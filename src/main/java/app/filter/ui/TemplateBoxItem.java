/*
 * Positions and sizes a bitmap drawing item inside a layout whose size comes from getWidth2 and
 * getHeight2. updateBounds computes boundWidth and boundHeight from the model's fixed or ratio
 * sizes, its aspect lock and its border. getCenterOffset turns an anchor index and offset ratios
 * into a shift, which getLeftX and getTopY add to the base position. refreshLayout passes both
 * results to layoutBounds, so the bounds must be current before it runs.
 */
package app.filter.ui;

import android.graphics.PointF;

import com.lanmero.template.draw.BitmapDrawItem;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.TransformedSize;

public  class TemplateBoxItem extends BitmapDrawItem {
    @Override
    public float getLeftX() {
        PointF centerOfset = getCenterOffset();
        return super.getLeftX() + centerOfset.x;
    }

    @Override
    public float getTopY() {
        PointF centerOfset = getCenterOffset();
        return super.getTopY() + centerOfset.y;
    }

    @Override
    protected PointF getCenterOffset() {
        // Each border size is the model value times 2.0, density and factor, and the height one is
        // also divided by the aspect ratio. Offsets move only across the space the border does not
        // take: ratio 0.1 with boundWidth 200 and border 20 gives dx 18.
        float imageBorderWidth = (float) (getItem().getModel().getBorderThickness() * 2.0 * getScale().density * getScale().factor);
        float imageBorderHeight = (float) (getItem().getModel().getBorderHeight() * 2.0 * getScale().density / getItem().getAspectRatio() * getScale().factor);
        float dx = (float) (getItem().getHorizontalOffsetRatio() * (boundWidth - imageBorderWidth));
        float dy = (float) (getItem().getVerticalOffsetRatio() * (boundHeight - imageBorderHeight));

        PointF centerOffset = new PointF();

        // The anchor picks x as -boundWidth/2 (0, 3, 7), getWidth2() - boundWidth/2 (1, 2, 5) or
        // (getWidth2() - boundWidth)/2 (4, 6, 8). It picks y the same way from getHeight2(): near
        // edge for 0, 1 and 4, far edge for 2, 3 and 6, centred for 5, 7 and 8. With width 1000
        // and boundWidth 200 the x values are -100, 900 and 400. Any other index leaves the offset
        // at 0, 0.
        switch (getItem().getAnchorIndex()) {
            case 0:
                centerOffset.x = -boundWidth / 2;
                centerOffset.y = -boundHeight / 2;
                break;
            case 1:
                centerOffset.x = getWidth2() - boundWidth / 2;
                centerOffset.y = -boundHeight / 2;
                break;
            case 2:
                centerOffset.x = getWidth2() - boundWidth / 2;
                centerOffset.y = getHeight2() - boundHeight / 2;
                break;
            case 3:
                centerOffset.x = -boundWidth / 2;
                centerOffset.y = getHeight2() - boundHeight / 2;
                break;
            case 4:
                centerOffset.x = (getWidth2() - boundWidth) / 2;
                centerOffset.y = -boundHeight / 2;
                break;
            case 5:
                centerOffset.x = getWidth2() - boundWidth / 2;
                centerOffset.y = (getHeight2() - boundHeight) / 2;
                break;
            case 6:
                centerOffset.x = (getWidth2() - boundWidth) / 2;
                centerOffset.y = getHeight2() - boundHeight / 2;
                break;
            case 7:
                centerOffset.x = -boundWidth / 2;
                centerOffset.y = (getHeight2() - boundHeight) / 2;
                break;
            case 8:
                centerOffset.x = (getWidth2() - boundWidth) / 2;
                centerOffset.y = (getHeight2() - boundHeight) / 2;
                break;
        }

        // apply offsets
        centerOffset.x += dx;
        // The vertical ratio is subtracted, so a positive ratio lowers y, while a positive
        // horizontal ratio raises x.
        centerOffset.y -= dy;
        return centerOffset;
    }

    @Override
    protected void updateBounds(float intrinsicAspectRatio) {

        // -1 means no fixed size. Otherwise the fixed value is a fraction of the layout, so 0.5 of
        // width 1000 gives 500. Without a fixed size, width follows widthRatio and height is
        // boundWidth times the item's aspect ratio.
        if (getItem().getFixedWidth() != -1) {
            boundWidth = (float) (getItem().getFixedWidth() * getWidth2());
        } else {
            boundWidth = (float) (getWidth2() * getItem().getWidthRatio());
        }

        if (getItem().getFixedHeight() != -1) {
            boundHeight = (float) (getItem().getFixedHeight() * getHeight2());
        } else {
            boundHeight = boundWidth * getItem().getAspectRatio();
        }

        // With the aspect locked, the larger side is kept and the other side is rebuilt from the
        // image's intrinsic ratio: 400 wide by 300 high at ratio 0.5 becomes 400 by 200.
        if (getItem().getModel().isAspectLocked()) {
            if (boundHeight > boundWidth) {
                boundWidth = boundHeight / intrinsicAspectRatio;
            } else {
                boundHeight = boundWidth * intrinsicAspectRatio;
            }
        }

        // The border is added after the aspect lock, so the lock shapes only the inner image and
        // the bounds grow by the border on top of it.
        float imageBorderWidth = (float) (getItem().getModel().getBorderThickness() * 2.0 * getScale().density * getScale().factor);
        float imageBorderHeight = (float) (getItem().getModel().getBorderHeight() * 2.0 * getScale().density / getItem().getAspectRatio() * getScale().factor);
        boundWidth += imageBorderWidth;
        boundHeight += imageBorderHeight;
    }

    public TemplateBoxItem(BaseModel item, TransformedSize layoutSize, int index) {
        super(item, layoutSize, index);
    }

    @Override
    public void refreshLayout() {
        // getLeftX and getTopY read boundWidth and boundHeight through getCenterOffset, so this
        // uses whatever updateBounds last stored.
        super.layoutBounds(boundWidth, boundHeight, getLeftX(), getTopY());
    }


}
