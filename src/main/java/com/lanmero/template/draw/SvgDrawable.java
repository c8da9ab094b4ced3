/*
 * Turns a model's SVG markup into a cached bitmap and draws it with the item's rotation and flips.
 * The constructor sets the paint alpha from the metadata alpha scaled by the opacity percent, then
 * renders once. onSizeChanged renders again so the bitmap follows the size, and applyChildAlpha
 * recomputes the alpha from a new percent. Both drawing paths return early while loadedBitmap is
 * null, which is the state after a blank or unparseable string or a box that rounds to zero
 * pixels.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.TransformedSize;

/**
 * A shape drawn from its SVG string. The SVG is rendered once per size into loadedBitmap, stretched
 * to the bounds (linked ratios of the item size) plus the padding on every side.
 */
public class SvgDrawable extends LayerDrawItem {

    protected SVG svgDocument;
    protected float padding;
    private int opacityPercent;

    public SvgDrawable(BaseModel src, TransformedSize canvas, int opacity) {
        super(src, canvas);
        opacityPercent = opacity;
        // The opacity is a percent, so an opacity of 50 halves the metadata alpha before
        // getAlphaFor turns it into the paint alpha.
        paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
        rerender();
    }

    /**
     * Parses the altered SVG when present, else the original one, and renders it at the current
     * bounds. A string that does not parse leaves nothing to draw.
     */
    public void rerender() {
        String svgString = getItem().getMetadata().getSvgStringAltered();
        if (TextUtils.isEmpty(svgString)) {
            svgString = getItem().getMetadata().getSvgString();
        }
        // Both are cleared before parsing, so an empty or bad string leaves nothing drawn rather
        // than the bitmap of an earlier size.
        svgDocument = null;
        loadedBitmap = null;
        if (TextUtils.isEmpty(svgString)) {
            return;
        }
        try {
            svgDocument = SVG.getFromString(svgString);
        } catch (SVGParseException e) {
            e.printStackTrace();
            return;
        }
        // The linked ratios scale the item's size. For example, widthLinked 0.5 on a getWidth2 of
        // 400 gives a box 200 wide.
        boundWidth = (float) (getItem().getWidthLinked() * getWidth2());
        boundHeight = (float) (getItem().getHeightLinked() * getHeight2());
        // The padding comes from paddingX alone, as a fraction of the box width, and is added on
        // all four sides. With paddingX 0.1, a 200x100 box gets 20 of padding and a 240x140
        // bitmap.
        padding = (float) (getItem().getMetadata().getPaddingX() * boundWidth);
        int width = Math.round(boundWidth + 2 * padding);
        int height = Math.round(boundHeight + 2 * padding);
        // Bitmap.createBitmap rejects a zero or negative size, which rounding gives for very small
        // boxes.
        if (width <= 0 || height <= 0) {
            return;
        }
        loadedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RenderOptions options = new RenderOptions();
        // The SVG is fitted to the inner box, so the padding stays as an empty margin around it.
        options.viewPort(padding, padding, boundWidth, boundHeight);
        // Without maintain-aspect, the SVG is stretched to fill the box and its own aspect ratio
        // is ignored.
        if (!getItem().getMetadata().isSvgMaintainAspect()) {
            options.preserveAspectRatio(PreserveAspectRatio.STRETCH);
        }
        svgDocument.renderToCanvas(new Canvas(loadedBitmap), options);
    }

    @Override
    protected void onSizeChanged(float size) {
        super.onSizeChanged(size);
        // The bitmap is sized when it is rendered, so a new size needs a fresh render.
        rerender();
    }

    @Override
    public void applyChildAlpha(int alpha) {
        super.applyChildAlpha(alpha);
        // The percent is kept so the mirrored pass can restore the item's own alpha after drawing
        // the reflection.
        opacityPercent = alpha;
        paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
    }

    /**
     * The mirrored pass draws only the reflection of the shape below it, as BitmapDrawItem does.
     */
    public void drawItem(Canvas canvas, double rotation, boolean mirrored, DesignItem designItem) {
        if (loadedBitmap == null) {
            return;
        }
        if (mirrored) {
            // A mirrored pass with no design item draws nothing.
            if (designItem == null) {
                return;
            }
            canvas.save();
            PointF center = getCenterOffset();
            canvas.translate(center.x - padding, center.y - padding);
            Bitmap flipped = flipBitmapVertically(loadedBitmap);
            // The reflection opacity is a percent of the canvas alpha, so a value of 40 gives 40
            // percent of it.
            float reflectionAlpha = (float) ((designItem.getCanvas().getAlpha() * designItem.getReflectionOpacity()) / 100.0);
            paint.setAlpha(getAlphaFor(reflectionAlpha));
            Bitmap reflection = createReflection(flipped, rotation, designItem.getReflectionLength() / 100.0);
            // Centres the reflection horizontally on the flipped bitmap. Moves it down by its own
            // height plus the gap, which is a fraction of the bitmap height.
            canvas.translate(flipped.getWidth() / 2 - reflection.getWidth() / 2, reflection.getHeight() + loadedBitmap.getHeight() * designItem.getReflectionGap());
            canvas.drawBitmap(reflection, 0.0f, 0.0f, paint);
            // The paint is shared with draw, so its alpha goes back to the item's own value after
            // the reflection.
            paint.setAlpha(getAlphaFor((float) getItem().getMetadata().getAlpha() * (opacityPercent / 100.0f)));
            canvas.restore();
        } else {
            draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (loadedBitmap == null) {
            return;
        }
        canvas.save();
        PointF center = getCenterOffset();
        canvas.translate(center.x, center.y + extraSpacing);
        RectF bounds = new RectF(0, 0, boundWidth, boundHeight);
        // Rotating and flipping about the box centre turns the shape in place instead of swinging
        // it around the corner.
        canvas.rotate(getItem().getRotation(), bounds.centerX(), bounds.centerY());
        canvas.scale(flipX, flipY, bounds.centerX(), bounds.centerY());
        // Offset by minus the padding, so the box, not the padded bitmap, lines up with the
        // translated origin.
        canvas.drawBitmap(loadedBitmap, -padding, -padding, paint);
        canvas.restore();
    }
}
