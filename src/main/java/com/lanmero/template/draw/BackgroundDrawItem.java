/*
 * Draws the template background: a solid fill from colorValue, or a cached checkerboard when
 * colorHex is the marker string, and then, when the model carries a background image, that image
 * placed and scaled by fractions of the canvas, with an optional colored overlay. Position and
 * width live in the BGImage model. applyTransform scales the image about its center and snaps it
 * back to the canvas edges. moveBy ignores a shift on any axis that would uncover the canvas. The
 * fill color is held both as hex text and as a parsed int, and editor calls tell TemplateEditor
 * about changes.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import app.convert.ColorUtils;
import app.math.TemplateEditor;
import app.core.BitmapHelper;
import editor.options.TemplateOptionsPanel;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BGImage;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.util.FilterCreater;

import java.util.List;

/**
 * getItem is a BGImage, or null when the background is a plain color; getOptionType and
 * getImagePath branch on that null.
 */
public class BackgroundDrawItem extends FilteredDrawItem {

    /**
     * Checkerboard built once at the current scale size on first need, then reused on later draws.
     */
    private Bitmap cachedImage;
    /**
     * When true, draw skips the checkerboard, so nothing is painted under the image in the marker
     * case.
     */
    private boolean patternVisible;

    /**
     * Hex text of the fill color; setColor updates it together with colorValue.
     */
    private String colorHex = "#000000";
    /**
     * When true, draw paints nothing at all.
     */
    private boolean skipDraw = false;
    /**
     * Opaque black, which matches colorHex.
     */
    private int colorValue = Color.BLACK;

    public BackgroundDrawItem(BaseModel model, AspectRatio aspectRatio) {
        super(model, aspectRatio);
        // Image settings load only when the model provides a background image.
        if (getItem() != null) {
            loadFromModel(getItem(), model);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size: the input drawn unchanged, then the overlay
     * color filling the whole area. The input bitmap itself is not modified, and each call
     * allocates a new bitmap.
     */
    public Bitmap applyColorOverlay(Bitmap inputBitmap) {
        Paint paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        int color = ColorUtils.parseHexColor(getItem().getOverlayColor());
        // The model alpha is a fraction and is scaled by 100 before withAlpha, so 0.4 gives 40.
        int alpha = (int) (getItem().getOverlayAlpha() * 100.0);
        paint.setColor(withAlpha(color, alpha));
        paint.setStyle(Paint.Style.FILL);
        Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(inputBitmap, 0f, 0f, null);
        canvas.drawRect(0f, 0f, (inputBitmap.getWidth()), (inputBitmap.getHeight()), paint);
        return resultBitmap;
    }

    /**
     * Stores the hex text and its parsed int so that draw and collectEffects agree, then bumps the
     * editor revision when an editor exists.
     */
    public void setColor(String color) {
        this.colorHex = color;
        this.colorValue = ColorUtils.parseHexColor(color);
        if (TemplateEditor.getInstance() != null) {
            TemplateEditor.getInstance().bumpRevision();
        }
    }

    @Override
    public void applyFilter(TemplateKey option) {
        super.applyFilter(option);
        TemplateEditor.getInstance().setEditLocked(false);
        // Only an option whose key equals the current hex text is handled: its label is parsed as
        // the new color and passed to clearLayer. colorHex itself is left unchanged.
        if (option.key.equals(this.colorHex)) {
            this.colorValue = ColorUtils.parseHexColor(option.label);
            TemplateEditor.getInstance().clearLayer(option.label);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.skipDraw) {
            // An empty hex, or any hex other than the marker string, is filled as a solid color;
            // only the marker selects the checkerboard, and patternVisible can hide it.
            if (TextUtils.isEmpty(this.colorHex) || !this.colorHex.equalsIgnoreCase("#######")) {
                canvas.drawColor(this.colorValue);
            } else if (!this.patternVisible) {
                if (this.cachedImage == null) {
                    this.cachedImage = BitmapHelper.createCheckerboard(getScale().width, getScale().height, Bitmap.Config.ARGB_8888);
                }
                canvas.drawBitmap(this.cachedImage, 0.0f, 0.0f, this.paint);
            }
            if (getItem() != null) {
                Bitmap loadBitmap = loadFilteredBitmap(getItem().getImageLabel());
                if (loadBitmap != null && !loadBitmap.isRecycled()) {
                    int width = getScale().width;
                    int height = getScale().height;
                    getItem().getAspectRatio();
                    // Maps bitmap pixels to the model width, which is a fraction of the canvas
                    // width. Example: a 1080 px canvas, width 1.2 and a 2000 px bitmap give
                    // 1080*1.2/2000 = 0.648.
                    float scale = (((float) this.getScale().width) * this.getItem().getWidth()) / ((float) loadBitmap.getWidth());
                    canvas.save();
                    // x and y are fractions of canvas width and height, so x = -0.1 on a 1080 px
                    // canvas shifts the image 108 px left.
                    canvas.translate(((float) this.getScale().width) * this.getItem().getX(), ((float) this.getScale().height) * this.getItem().getY());
                    canvas.scale(scale, scale);
                    // The overlay is rebuilt on every draw, in the bitmap's own pixel space,
                    // before the scaled draw.
                    if (getItem().getOverlayColor() != null && !getItem().getOverlayColor().equals("")) {
                        loadBitmap = applyColorOverlay(loadBitmap);
                    }
                    canvas.drawBitmap(loadBitmap, 0.0f, 0.0f, this.paint);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        if (getItem() != null) {
            // After the superclass reset, the current filter settings are written back into the
            // model.
            writeSettings(getItem());
        }
    }

    @Override
    public void collectEffects(List<TemplateKey> list) {
        super.collectEffects(list);
        // Masking drops the alpha byte, so opaque black 0xFF000000 formats as #000000 and
        // 0xFF3366CC as #3366CC.
        String format = String.format("#%06X", new Object[]{Integer.valueOf(this.colorValue & 0xffffff)});
        list.add(TemplateOptionsPanel.createModel(this.colorHex, format));
    }

    @Override
    public String getImagePath() {
        return getItem() != null ? getItem().getImageLabel() : super.getImagePath();
    }

    @Override
    public void applyTransform(float rotation, float scaleFactor, float aspect) {
        Image item = getItem();
        if (item != null) {
            // heightRatio is canvas height over width. Model heights are in canvas-width units, so
            // dividing by it turns them into canvas-height fractions.
            float heightRatio = (float) ((double) (getScale().height * 1.0f) / getScale().width);
            float width = item.getWidth();
            // Height follows from width and the image aspect ratio, in canvas-width units.
            float height = (float) (width / item.getAspectRatio());
            float newWidth = width * scaleFactor;
            float newHeight = height * scaleFactor;
            // scale around the center of the image
            float newX = item.getX() - (newWidth - width) * 0.5f;
            // Example: width 1.0, aspect 1.0 and factor 1.2 on a 1000x2000 canvas give heightRatio
            // 2 and newHeight 1.2, so newY = y - 0.2*0.5/2 = y - 0.05.
            float newY = item.getY() - (newHeight - height) * 0.5f / heightRatio;
            // The whole change is dropped when the image would become narrower than the canvas
            // (newWidth below 1) or when newHeight falls below getScale().getHeightOverWidth().
            if (!(newHeight < getScale().getHeightOverWidth()) && !(newWidth < 1.0f)) {
                double scaledWidth = newWidth;
                item.setWidth(scaledWidth);
                // newX is kept only while the image spans the full width. Otherwise the image
                // snaps flush left (0) if it moved right, or flush right (1 - newWidth) if it
                // moved left.
                if (newX <= 0.0f && newX + newWidth >= 1.0f) {
                    item.setX(newX);
                } else {
                    item.setX(newX > 0.0f ? (double) 0.0f : 1.0f - newWidth);
                }
                if (newY <= 0.0f) {
                    double y = newY;
                    // The left side is the image bottom as a canvas-height fraction. heightRatio
                    // times width over height is 1, so this tests whether the bottom still reaches
                    // the canvas bottom.
                    if (scaledWidth / item.getAspectRatio() * ((double) getScale().width / getScale().height) + y >= 0.0f + heightRatio * ((double) getScale().width / getScale().height)) {
                        item.setY(y);
                        return;
                    }
                }
                // Otherwise y snaps to 0 when the top moved down, or to the value that lines the
                // bottom up with the canvas bottom.
                item.setY(newY > 0.0f ? 0.0f : 0.0f + (heightRatio - newHeight) * ((double) getScale().width / getScale().height));
            }
        }
    }

    @Override
    public void moveBy(float dx, float dy) {
        Image item = getItem();
        if (item != null) {
            // Pixel deltas become fractions: dx 50 on a 1000 px wide canvas adds 0.05 to x.
            double x = item.getX() + (double) dx / getScale().width;
            double y = item.getY() + (double) dy / getScale().height;
            float heightRatio = (float) ((double) (getScale().height * 1.0f) / getScale().width);
            double limit = 0.0f;
            // only move while the image still covers the whole canvas
            if (x <= limit && item.getWidth() + x >= 1.0f) {
                item.setX(x);
            }
            // Each axis is checked on its own, so a drag that would uncover the canvas vertically
            // still moves the image horizontally. The y test is the same bottom-edge test as in
            // applyTransform.
            if (y <= limit && item.getWidth() / item.getAspectRatio() * ((double) getScale().width / getScale().height) + y >= limit + heightRatio * ((double) getScale().width / getScale().height)) {
                item.setY(y);
            }
        }
    }

    @Override
    public boolean isCroppable() {
        return true;
    }


    @Override
    public BGImage getItem() {
        // A model item of any type other than BGImage makes this cast throw ClassCastException.
        return (BGImage) super.getItem();
    }


    public void setPatternVisible(boolean visible) {
        this.patternVisible = visible;
    }

    public void setSkipDraw(boolean skip) {
        this.skipDraw = skip;
    }


    @Override
    public FilterCreater.OptionType getOptionType() {
        // Reports the image option when a background image exists, and the color option otherwise.
        return getItem() != null ? FilterCreater.OptionType.TEMPLATE_BG_IMAGE : FilterCreater.OptionType.TEMPLATE_BG_COLOR;
    }

}
