/*
 * Base for single-shape layers. It holds the bound box size and the loaded bitmap, and centres the
 * bound box within the item box. It keeps flip flags in step with the shape metadata: saveState
 * copies them in at construction, and each toggle writes them back through restoreState. Dirty
 * items skip both directions.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.Shape;

 public class LayerDrawItem extends ModelDrawItem {

    /**
     * Size of the drawn content in screen units, set by subclasses and reported as the base size.
     */
    protected float boundWidth;
    protected float boundHeight;
    protected Bitmap loadedBitmap;

    public LayerDrawItem(BaseModel item, AspectRatio scale) {
        super(item, scale);
        saveState();
    }


    protected PointF getCenterOffset() {
        PointF center = new PointF();
        // Centres the bound box, e.g. getWidth2 400 and boundWidth 300 give x = 50.
        center.x = (getWidth2() - boundWidth)/2;
        center.y = (getHeight2() - boundHeight)/2;
        return center;
    }

    /**
     * flipX and flipY hold the shape's horizontal and vertical flips. Dirty items neither read nor
     * write them.
     */
    public void saveState() {
        if (!isDirty()) {
            flipX = getItem().getMetadata().getFlipHorizontal();
            flipY = getItem().getMetadata().getFlipVertical();
            // The bitmap is rebuilt only after the flips are read, so it reflects them.
            refreshBitmap();
        }
    }

    public void restoreState() {
        if (!isDirty()) {
            getItem().getMetadata().setFlipHorizontal(flipX);
            getItem().getMetadata().setFlipVertical(flipY);
        }
    }

    @Override
    public void setScaleInfo(AspectRatio canvas) {
        initScale(canvas);
        refreshLayout();
    }

    @Override
    public float getCurrentOpacity() {
        if (getItem()!= null) {
            return (float)getItem().getMetadata().getAlpha();
        }
        // Without a model the item counts as fully opaque.
        return 1.0f;
    }

    @Override
    public void applyChildAlpha(int alpha) {
    }


    @Override
    public Shape getItem() {
        return (Shape)super.getItem();
    }

    @Override
    public void toggleFlipX() {
        super.toggleFlipX();
        // Writes the toggled flips back so the metadata matches this item.
        restoreState();
    }

    @Override
    public void toggleFlipY() {
        super.toggleFlipY();
        restoreState();
    }


    @Override
    public float getTopY() {
        // extraSpacing pushes the top edge down by that amount.
        return super.getTopY() + extraSpacing;
    }


    @Override
    public boolean isTextItem() {
        return true;
    }

    @Override
    public float getBaseHeight() {
        return boundHeight;
    }

    @Override
    public float getBaseWidth() {
        return boundWidth;
    }

    @Override
    public void draw(Canvas canvas) {

    }

}
