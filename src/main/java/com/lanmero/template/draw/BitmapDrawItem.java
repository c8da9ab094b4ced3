/*
 * Draws an image layer. The constructor loads the image named in the shape metadata and sizes the
 * bound box from the linked width and height fractions. drawBitmapItem then stretches the image to
 * that box, shifts it by the centre offset and, depending on the DesignItem, draws a reflection, a
 * shadow under the image, or just the image. Paint alpha is the metadata alpha times
 * opacityPercent and is recomputed when the alpha, the animation or the child alpha changes. Each
 * outline setter writes its value into the metadata and then rebuilds the bitmap.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import app.convert.ColorUtils;
import app.core.BitmapHelper;
import com.lanmero.template.animations.keyframes.Keyframe;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.util.FilterCreater;

public class BitmapDrawItem extends LayerDrawItem {

    /**
     * A percentage, 0 to 100, that multiplies the metadata alpha.
     */
    private int opacityPercent;

    public BitmapDrawItem(BaseModel layer, TransformedSize canvas, int opacity) {
        super(layer, canvas);
        opacityPercent = opacity;
        // Example: metadata alpha 0.8 and opacity 50 pass 0.8*0.5 = 0.4 to getAlphaFor.
        paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
        // Loads only when the base class did not already leave a bitmap in place.
        if (loadedBitmap == null) {
            loadedBitmap = loadBitmap(getImagePath());
        }
        if (loadedBitmap != null) {
            // Bounds are set only when an image loaded; with zero bounds drawBitmapItem returns
            // without drawing.
            updateBounds((float) loadedBitmap.getHeight() / (float) loadedBitmap.getWidth());
        }
    }

    /**
     * The bound box is the linked fractions of the item box; the aspect argument is not read.
     * Example: WidthLinked 0.5 and getWidth2 400 give boundWidth 200.
     */
    protected void updateBounds(float aspect) {
        float itemHeight = getHeight2();
        float itemWidth = getWidth2();
        boundHeight = (float) (getItem().getHeightLinked() * itemHeight);
        boundWidth = (float) (getItem().getWidthLinked() * itemWidth);
    }

    public void drawBitmapItem(Canvas canvas, double rotation, boolean mirrored, DesignItem designItem) {
        Bitmap bitmap = loadFilteredBitmap(getImagePath());
        // A zero bound would break the scale ratios below, so nothing is drawn.
        if (bitmap == null || boundHeight == 0 || boundWidth == 0) {
            return;
        }

        // Fits the image into the bound box, then stretches it to fill exactly the truncated
        // integer bound size.
        Bitmap scaledBitmap = BitmapHelper.scaleToFitIfNotNull(bitmap, (int)boundWidth, (int)boundHeight);
        scaledBitmap = stretchBitmap(scaledBitmap, (int)boundWidth, (int)boundHeight);
        if (scaledBitmap != null) {


            canvas.save();

            // The ratios only cover what integer truncation lost, e.g. bound 200.6 over a 200 px
            // bitmap gives 1.003. The translate is divided by scale so the offset lands in
            // unscaled screen units.
            float widthRatio = boundWidth / scaledBitmap.getWidth();
            float heightRatio = boundHeight / scaledBitmap.getHeight();
            float scale = Math.max(widthRatio, heightRatio);
            canvas.scale(scale, scale);
            PointF center = getCenterOffset();
            canvas.translate(center.x / scale, center.y / scale);
            // Reflection needs a DesignItem; mirrored with a null DesignItem falls through to the
            // plain draw, and no shadow is drawn either.
            if (mirrored && designItem != null) {
                Bitmap flipped = flipBitmapVertically(scaledBitmap);
                // Example: canvas alpha 1.0 and ReflectionOpacity 40 give 0.4.
                float reflectionAlpha = (float) ((designItem.getCanvas().getAlpha() * designItem.getReflectionOpacity()) / 100.0);
                paint.setAlpha(getAlphaFor(reflectionAlpha));
                Bitmap reflection = createReflection(flipped, rotation, designItem.getReflectionLength() / 100.0);
                // Centres the reflection horizontally under the image and moves it down by its own
                // height plus the gap, taken as a fraction of the image height.
                canvas.translate(flipped.getWidth() / 2 - reflection.getWidth() / 2, reflection.getHeight() + scaledBitmap.getHeight() * designItem.getReflectionGap());
                canvas.drawBitmap(reflection, 0.0f, 0.0f, paint);
                // The paint is shared, so the normal layer alpha is put back after the reflection.
                paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
            } else {
                if (designItem != null && designItem.isAddShadow()) {
                    // A nested save keeps the shadow's translations from moving the main image.
                    canvas.save();
                    Bitmap blurred = createShadowBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                            ColorUtils.parseHexColor(designItem.getEffectiveShadowColor()), (int) designItem.getShadowBlur(), 0.0f, 0.0f, (int)designItem.getShadowOpacity());
                    // Centres the blurred copy, whose size may differ from the image, then shifts
                    // it by the shadow position fractions times the image size and shadow scale.
                    canvas.translate((scaledBitmap.getWidth() - blurred.getWidth()) / 2, (scaledBitmap.getHeight() - blurred.getHeight()) / 2);
                    canvas.translate((float) (designItem.getXShadowPos() * scaledBitmap.getWidth() * designItem.getShadowScale(true)), (float) (designItem.getYShadowPos() * scaledBitmap.getHeight() * designItem.getShadowScale(true)));
                    canvas.drawBitmap(blurred, 0.0f, 0.0f, paint);
                    canvas.restore();
                }
                canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public String getImagePath() {
        return getItem().getMetadata().getImagePath();
    }

    public Bitmap stretchBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return src;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int newW = width * h / w;
        int newH = height * w / h;
        Matrix m = new Matrix();
        // Maps w×h exactly onto width×height, e.g. 100×50 to 200×200 scales by 2 and 4. src is
        // recycled, so callers must not use it afterwards.
        m.postScale((float) width / w, (float) height / h);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, w, h, m, false);
        src.recycle();
        return dst;
    }


    @Override
    public void applyChildAlpha(int alpha) {
        super.applyChildAlpha(alpha);
        // alpha arrives here as a percentage, not 0 to 255.
        opacityPercent = alpha;
        paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
    }

    @Override
    public void setOutlineColor(TemplateKey key) {
        super.setOutlineColor(key);
        // The key's label is stored as the shape's colour before the bitmap is rebuilt.
        getItem().getMetadata().setColor(key.label);
        refreshBitmap();
    }

    @Override
    public void setOutlineOpacity(int opacity) {
        super.setOutlineOpacity(opacity);
        // The metadata stores outline opacity as a fraction, so 60 becomes 0.6.
        getItem().getMetadata().setOutlineOpacity(opacity / 100.0);
        refreshBitmap();
    }

    @Override
    public void setOutlineThickness(int thickness) {
        super.setOutlineThickness(thickness);
        getItem().getMetadata().setOutlineThickness(thickness);
        refreshBitmap();
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType option) {
        // THICKNESS toggles the outline, keeping its colour, thickness and opacity, and rebuilds
        // the bitmap. The return value is the new outline state.
        if (option == FilterCreater.OptionType.THICKNESS) {
            Shape item = getItem();
            item.getMetadata().toggleOutlineEnabled();
            refreshBitmap();
            return item.getMetadata().isOutlineEnabled();
        }
        return super.supportsOption(option);
    }

    @Override
    public void setAnimation(Keyframe animation) {
        super.setAnimation(animation);
        // Recomputes the paint alpha after the base class has applied the animation.
        paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
    }

    @Override
    public int toAlpha(float v) {
        // Maps a 0 to 1 value to 0 to 255 by truncation, so 0.5 gives 127.
        return (int)(v*255);
    }

    @Override
    public void draw(Canvas canvas) {
        // A plain draw: no rotation, no reflection and, with no DesignItem, no shadow.
        drawBitmapItem(canvas, 0, false,null);
    }

    @Override
    protected Bitmap getBaseBitmap() {
        // flipX and flipY are the flips stored by saveState.
        Bitmap bitmap = BitmapHelper.scaleBitmap(loadSourceBitmap(), flipX, flipY);
        return bitmap;
    }

}
