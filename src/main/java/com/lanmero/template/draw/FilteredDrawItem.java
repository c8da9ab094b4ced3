/*
 * Adds an image filter chain to a drawable item. refreshBitmap loads the source through
 * loadSourceBitmap and applies a tone filter built from the filter type, intensity and the
 * ImageAdjuster. It then adds an outline for SvgImageItem and BitmapDrawItem instances, blurs when
 * blurRadius is positive, and stores the result in filteredBitmap. The setters for filter type,
 * intensity, blur, adjustment value and flips call refreshBitmap. loadFromModel reads settings
 * from an Image model, and writeSettings stores them back as fractions. Blurring uses RenderScript
 * and falls back to a software stack blur when RenderScript fails; replaced bitmaps are recycled
 * unless they are the source or the new result.
 */
package com.lanmero.template.draw;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;

import adjustment.AdjustmentValues;
import adjustment.ImageAdjuster;
import app.convert.FilterConvertersKt;
import com.lanmero.util.Utils;
import app.filter4.ToneAdjustFilter;
import app.core.BitmapHelper;
import editor.options.FilterOption;
import editor.options.OptionMenus;
import app.filter.outline.OutlineFilter;
import app.filter2.FilterRenderer;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.ImageAdjustments;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Image;
import com.lanmero.util.FilterCreater;

import java.lang.reflect.Array;
import java.util.List;

public abstract class FilteredDrawItem extends DrawItem {

    /**
     * Blur setting as an int; the radius actually applied is a quarter of it, so 40 blurs with
     * radius 10. It is stored in the model as value/100.
     */
    protected int blurRadius = 0;
    protected FilterCreater.OptionType filterType = FilterCreater.OptionType.NONE;
    protected Bitmap filteredBitmap;
    /**
     * Flip signs: 1 means normal and -1 means flipped; isFlippedX and isFlippedY test for -1.
     */
    protected int flipX = 1;
    protected int flipY = 1;
    /**
     * Filter strength, 100 by default, stored in the model as value/100.
     */
    protected int filterIntensity = 100;
    /**
     * One outline filter instance, reconfigured before each use in refreshBitmap.
     */
    private OutlineFilter filterRenderer = new OutlineFilter();
    /**
     * Created in initScale when absent. It must exist before loadFromModel or writeSettings runs,
     * and before refreshBitmap reaches its filter step.
     */
    protected ImageAdjuster adjuster;

    public FilteredDrawItem(BaseModel model, AspectRatio aspectRatio) {
        super(model, aspectRatio);
        // refreshBitmap returns without change when no source bitmap loads.
        refreshBitmap();
    }


    /**
     * Blurs into a new ARGB_8888 bitmap. A radius of 0 returns the input itself rather than a
     * copy, which is why refreshBitmap checks blur != render before recycling.
     */
    private Bitmap blurBitmap(Bitmap image, float radius) {
        if (radius == 0F)
            return image;
        // Stays true unless the RenderScript path completes, and so selects the software fallback.
        boolean useFallback = true;
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = null;
        try {
            rs = RenderScript.create(BaseApplication.getBaseApplication());
            Allocation inputAllocation = Allocation.createFromBitmap(rs, image);
            Allocation outputAllocation = Allocation.createFromBitmap(rs, bitmap);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setInput(inputAllocation);
            blurScript.setRadius(radius);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(bitmap);
            useFallback = false;
        } catch (RSRuntimeException e) {
            Log.e("Test", "RenderScript runtime exception. Probably GPU is not supported"+e);
        } finally {
            // The RenderScript context is destroyed on both success and failure.
            if (rs != null)
                rs.destroy();
        }

        if (useFallback) {
            // The unused output bitmap is recycled before the software blur, which truncates the
            // radius, for example 2.75 to 2.
            bitmap.recycle();
            return stackBlur(image, (int) radius);
        }
        return bitmap;
    }

    /**
     * Maps a stored filter index into the built option list; an index past the end gives NONE.
     */
    private FilterCreater.OptionType filterTypeAt(int index) {
        List<FilterOption> buildFilterOptions = OptionMenus.buildFilterOptions();
        if (buildFilterOptions.size() > index)
            return buildFilterOptions.get(index).getType();
        return FilterCreater.OptionType.NONE;
    }

    // Software stack blur, used when RenderScript is not available
    private Bitmap stackBlur(Bitmap bitmap, int radius) {
        // Works on a mutable copy, so the input bitmap is left unchanged. A radius below 1 yields
        // the unblurred copy.
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return copy;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        // The full window is 2r+1 pixels wide.
        int kernelSize = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] edges = new int[Math.max(width, height)];
        // half is r+1. The triangle weights r+1-|k| sum to (r+1)^2, which is the divisor.
        int half = kernelSize + 1 >> 1;
        int divisor = half * half;
        int tableSize = divisor * 256;
        // Lookup table for sum/divisor; the largest weighted sum, 255*divisor, stays below
        // tableSize. Example: r=2 gives weights 1,2,3,2,1, divisor 9 and 2304 entries.
        int[] divideTable = new int[tableSize];
        for (int index = 0; index < tableSize; index++) {
            divideTable[index] = index / divisor;
        }
        // Circular buffer of kernelSize RGB entries holding the pixels currently in the window.
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, new int[]{kernelSize, 3});
        int weightBase = radius + 1;
        int offset = 0;
        int rowStart = 0;
        // Horizontal pass: blurs each row into the reds, greens and blues arrays; alpha is not
        // read here.
        for (int y = 0; y < height; y++) {
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            // Primes the window for x=0. Positions left of the row repeat the first pixel, and any
            // past maxX repeat the last.
            for (int k = -radius; k <= radius; k++) {
                int color = pixels[offset + Math.min(maxX, Math.max(k, 0))];
                int[] entry = stack[k + radius];
                entry[0] = (color & 0xff0000) >> 16;
                entry[1] = (color & 0xff00) >> 8;
                entry[2] = color & 0xff;
                int weight = weightBase - Math.abs(k);
                sumR += entry[0] * weight;
                sumG += entry[1] * weight;
                sumB += entry[2] * weight;
                // in sums the right half of the window, and out sums the center and left half.
                // Together they let the weighted sum be updated in constant time per pixel.
                if (k > 0) {
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                } else {
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[offset] = divideTable[sumR];
                greens[offset] = divideTable[sumG];
                blues[offset] = divideTable[sumB];
                // Subtracting out here and adding in below lowers the left-side weights and raises
                // the right-side weights by one. The oldest entry leaves out, and its slot takes
                // the incoming pixel.
                int nextSumR = sumR - outR;
                int nextSumG = sumG - outG;
                int nextSumB = sumB - outB;
                int[] entry = stack[(stackPointer - radius + kernelSize) % kernelSize];
                int nextOutR = outR - entry[0];
                int nextOutG = outG - entry[1];
                int nextOutB = outB - entry[2];
                if (y == 0) {
                    // The incoming column x+r+1, clamped to maxX, is the same for every row, so it
                    // is computed on the first row and reused.
                    edges[x] = Math.min(x + radius + 1, maxX);
                }
                int color = pixels[rowStart + edges[x]];
                entry[0] = (color & 0xff0000) >> 16;
                entry[1] = (color & 0xff00) >> 8;
                entry[2] = color & 0xff;
                int nextInR = inR + entry[0];
                int nextInG = inG + entry[1];
                int nextInB = inB + entry[2];
                sumR = nextSumR + nextInR;
                sumG = nextSumG + nextInG;
                sumB = nextSumB + nextInB;
                stackPointer++;
                stackPointer %= kernelSize;
                // The entry that becomes the new center moves from the in sum to the out sum.
                int[] current = stack[stackPointer % kernelSize];
                outR = nextOutR + current[0];
                outG = nextOutG + current[1];
                outB = nextOutB + current[2];
                inR = nextInR - current[0];
                inG = nextInG - current[1];
                inB = nextInB - current[2];
                offset++;
            }
            rowStart += width;
        }
        // Vertical pass over the horizontal results, column by column, writing into pixels.
        for (int x = 0; x < width; x++) {
            int k = -radius;
            int sumB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            // position starts r rows above the top, and Math.max(0, position) repeats the top row
            // for those slots.
            int position = k * width;
            int sumR = 0;
            int sumG = 0;
            for (; k <= radius; k++) {
                int sample = Math.max(0, position) + x;
                int[] entry = stack[k + radius];
                entry[0] = reds[sample];
                entry[1] = greens[sample];
                entry[2] = blues[sample];
                int weight = weightBase - Math.abs(k);
                sumR += reds[sample] * weight;
                sumG += greens[sample] * weight;
                sumB += blues[sample] * weight;
                if (k > 0) {
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                } else {
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                }
                // position stops advancing at maxY, so for images shorter than the window the last
                // row repeats.
                if (k < maxY) {
                    position += width;
                }
            }
            int stackPointer = radius;
            int index = x;
            for (int y = 0; y < height; y++) {
                // keep the original alpha, replace the color channels
                pixels[index] = pixels[index] & ~0xffffff | divideTable[sumR] << 16 | divideTable[sumG] << 8 | divideTable[sumB];
                int nextSumR = sumR - outR;
                int nextSumG = sumG - outG;
                int nextSumB = sumB - outB;
                int[] entry = stack[(stackPointer - radius + kernelSize) % kernelSize];
                int nextOutR = outR - entry[0];
                int nextOutG = outG - entry[1];
                int nextOutB = outB - entry[2];
                if (x == 0) {
                    // Row offset of the incoming row y+r+1, clamped to maxY; computed in the first
                    // column and reused for the others.
                    edges[y] = Math.min(y + weightBase, maxY) * width;
                }
                int source = edges[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int nextInR = inR + entry[0];
                int nextInG = inG + entry[1];
                int nextInB = inB + entry[2];
                sumR = nextSumR + nextInR;
                sumG = nextSumG + nextInG;
                sumB = nextSumB + nextInB;
                stackPointer++;
                stackPointer %= kernelSize;
                int[] current = stack[stackPointer];
                outR = nextOutR + current[0];
                outG = nextOutG + current[1];
                outB = nextOutB + current[2];
                inR = nextInR - current[0];
                inG = nextInG - current[1];
                inB = nextInB - current[2];
                index += width;
            }
        }
        // The blurred pixels are written into the copy, which is returned.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Writes settings into the model as fractions, so blur 40 becomes 0.4 and intensity 100
     * becomes 1.0. Adjustments become eight values divided by 100 and joined by |, in the order
     * brightness, contrast, exposure, shadow, gamma, highlight, warmth, tint; a brightness of 50
     * is written as 0.5.
     */
    public void writeSettings(Image image) {
        image.setBlurStrength((float) this.blurRadius / (float) 100.0);
        image.setFilterValue((float) this.filterIntensity / (float) 100.0);
        image.setFilterName(FilterConvertersKt.toFilterName(this.filterType));
        image.setFlipHorizontal(this.flipX);
        image.setFlipVertical(this.flipY);
        AdjustmentValues adjustments = this.adjuster.getAdjustments();
        image.setAdjustData(adjustments.brightness / 100.0F + "|" + adjustments.contrast / 100.0F + "|" + adjustments.exposure / 100.0F + "|" + adjustments.shadow / 100.0F + "|" + adjustments.gamma / 100.0F
                + "|" + adjustments.highlight / 100.0F + "|" + adjustments.warmth / 100.0F + "|" + adjustments.tint / 100.0F);
    }

    public void setAdjustValue(int value) {
        this.adjuster.setValue(value);
        refreshBitmap();
    }

    public void setBlurRadius(int radius) {
        // The comparison is in float, so any change of the int counts (8 to 9 is 2.0 against
        // 2.25). An unchanged value skips the re-render.
        boolean changed = ((float) radius) / 4.0f != ((float) this.blurRadius) / 4.0f;
        this.blurRadius = radius;
        if (changed) {
            refreshBitmap();
        }
    }

    public void setIntensity(int intensity) {
        this.filterIntensity = intensity;
        refreshBitmap();
    }

    @Override
    public void initScale(AspectRatio aspectRatio) {
        super.initScale(aspectRatio);
        // The adjuster is created once and kept across later scale changes.
        if (this.adjuster == null) {
            this.adjuster = new ImageAdjuster();
        }
    }

    public void setFilterType(FilterCreater.OptionType optionType) {
        this.filterType = optionType;
        refreshBitmap();
    }

    public void refreshBitmap() {
        Bitmap sourceBitmap = this.loadSourceBitmap();
        if (sourceBitmap != null) {
            Bitmap baseBitmap = getBaseBitmap();
            Bitmap render = baseBitmap;
            // The tone filter runs only when a filter type is set or hasAdjustments is true, and
            // it reads sourceBitmap; otherwise render stays the base bitmap.
            if (this.filterType != FilterCreater.OptionType.NONE || this.adjuster.getAdjustments().hasAdjustments()) {
                ToneAdjustFilter toneFilter = new ToneAdjustFilter(this.adjuster);
                toneFilter.setFilterType(this.filterType, this.filterIntensity);
                render = FilterRenderer.getInstance().renderFilter(toneFilter, sourceBitmap);
            }

            if (this instanceof SvgImageItem) {
                SvgImageItem item = (SvgImageItem) this;
                // An SVG item gets an outline only when its first box image enables one, with
                // thickness, opacity, color and blur flag taken from the item.
                if (item.getItem().getBox().getImgArray().get(0).isOutlineEnabled()) {
                    filterRenderer.onFrameSizeChanged(render.getWidth(), render.getHeight());
                    filterRenderer.setBlurSize(item.getThickness());
                    filterRenderer.setOutlineOpacity(item.getOutlineOpacity());
                    filterRenderer.setOutlineColor(item.getItem().getBox().getImgArray().get(0).getOutlineColor());
                    filterRenderer.setBlurEnabled(getBooleanFlag(getImagePath()));
                    render = FilterRenderer.getInstance().renderFilter(filterRenderer, render);
                }
            } else if (this instanceof BitmapDrawItem) {
                LayerDrawItem item = (BitmapDrawItem) this;
                // A bitmap layer takes all of its outline settings from its metadata.
                if (item.getItem().getMetadata().isOutlineEnabled()) {
                    filterRenderer.onFrameSizeChanged(render.getWidth(), render.getHeight());
                    filterRenderer.setBlurSize(item.getItem().getMetadata().getOutlineThicknessScaled());
                    filterRenderer.setOutlineOpacity(item.getItem().getMetadata().getOutlineOpacityPercent());
                    filterRenderer.setOutlineColor(item.getItem().getMetadata().getOutlineColor());
                    render = FilterRenderer.getInstance().renderFilter(filterRenderer, render);
                }
            }
            if (this.blurRadius > 0) {
                float f = ((float) this.blurRadius) / 4.0f;
                Bitmap blur = blurBitmap(render, f);
                // The intermediate render is recycled only when it is not the source and
                // blurBitmap returned a different bitmap.
                if (render != sourceBitmap && blur != render && !render.isRecycled()) {
                    render.recycle();
                }
                // The previous result is recycled unless it is the source bitmap or the new result
                // itself.
                if (this.filteredBitmap != null && sourceBitmap != this.filteredBitmap && blur != this.filteredBitmap && !this.filteredBitmap.isRecycled()) {
                    this.filteredBitmap.recycle();
                }
                this.filteredBitmap = blur;
                return;
            }
            // Same rule without blur: the old result survives only if it is the source or the new
            // render.
            if (this.filteredBitmap != null && sourceBitmap != this.filteredBitmap && render != this.filteredBitmap && !this.filteredBitmap.isRecycled()) {
                this.filteredBitmap.recycle();
            }
            this.filteredBitmap = render;
        }
    }

    @Override
    public void resetMatrix() {
        super.resetMatrix();
        // Drops the filtered bitmap, so the next loadFilteredBitmap loads the image again.
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()) {
            this.filteredBitmap.recycle();
        }
        this.filteredBitmap = null;
    }

    @Override
    public int getOptionValue(FilterCreater.OptionType optionType) {
        // FILTER and BLUR report the raw int settings; every other option goes to the superclass.
        switch (optionType) {
            case FILTER:
                return filterIntensity;
            case BLUR:
                return blurRadius;
            default:
                return super.getOptionValue(optionType);
        }
    }

    public void toggleFlipX() {
        int current = this.flipX;
        byte flipped = (byte) 1;
        // A value of 1 becomes -1, and any other value becomes 1.
        if (current == 1) {
            flipped = (byte) -1;
        }
        this.flipX = flipped;
        refreshBitmap();
    }

    public void toggleFlipY() {
        int current = this.flipY;
        byte flipped = (byte) 1;
        if (current == 1) {
            flipped = (byte) -1;
        }
        this.flipY = flipped;
        refreshBitmap();
    }

    public Bitmap loadFilteredBitmap(String path) {
        // When there is no live filtered bitmap, for example after resetMatrix or clearBitmap, the
        // image is loaded from path without running the filter chain.
        if (this.filteredBitmap == null || this.filteredBitmap.isRecycled()) {
            this.filteredBitmap = super.loadBitmap(path);
        }
        return this.filteredBitmap;
    }

    @Override
    public Bitmap getBitmap() {
        // Builds a thumbnail 200 dp wide from the filtered bitmap and caches it in cachedBitmap.
        // When nothing loads, or the cache is already live, the superclass result is returned.
        if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
            Bitmap bitmap = loadFilteredBitmap(getImagePath());
            if (bitmap != null) {
                this.cachedBitmap = BitmapHelper.scaleToWidth(bitmap, Utils.dpToPx(200));
                return this.cachedBitmap;
            }
        }
        return super.getBitmap();
    }

    /**
     * The model stores fractions, which are rounded to ints here, so 0.25 gives 25 and 0.999
     * gives 100. The adjuster must already exist. writeSettings afterwards writes the normalized
     * values back into the model.
     */
    protected void loadFromModel(Image image, BaseModel model) {
        this.blurRadius = (int) Math.round(image.getBlurStrength() * 100.0d);
        this.filterIntensity = (int) Math.round(image.getFilterValue() * 100.0d);
        // A stored filter name takes precedence. Otherwise the numeric index is mapped to a type,
        // and that type's name is written into the model.
        if (!TextUtils.isEmpty(image.getFilterName())) {
            this.filterType = FilterConvertersKt.toOptionType(image.getFilterName());
        } else {
            this.filterType = filterTypeAt(image.getFilterType());
            image.setFilterName(FilterConvertersKt.toFilterName(this.filterType));
        }

        // Flips come from the DesignItem flags; any other model gets 1 on both axes.
        byte flipped = (byte) -1;
        this.flipX = (byte) ((model instanceof DesignItem) && ((DesignItem) model).isFlipHorizontal() ? -1 : 1);
        if (!((model instanceof DesignItem) && ((DesignItem) model).isFlipVertical())) {
            flipped = (byte) 1;
        }
        this.flipY = flipped;
        ImageAdjustments adjustments = image.getAdjustments();
        // Without stored adjustments, the adjuster keeps its current values.
        if (adjustments != null) {
            this.adjuster.copyAdjustments(FilterConvertersKt.toAdjustParams(adjustments));
        }
        refreshBitmap();
        writeSettings(image);
    }

    public void clearBitmap() {
        // Forgets the bitmap without recycling it, so the next loadFilteredBitmap reloads the
        // image.
        this.filteredBitmap = null;
    }

    public void setFilterOption(FilterCreater.OptionType optionType) {
        this.adjuster.setSelectedOption(optionType);
    }

    /**
     * Subclass hook that reloads the source by default; refreshBitmap uses it as the result when
     * no tone filter runs.
     */
    protected Bitmap getBaseBitmap() {
        return loadSourceBitmap();
    }

    @Override
    public int getOptionDefault(FilterCreater.OptionType optionType) {
        // Option defaults come from the adjuster's current values.
        return this.adjuster.getValue(optionType);
    }

    public String getImagePath() {
        // No image path by default; subclasses such as BackgroundDrawItem supply one.
        return null;
    }

    public Bitmap loadSourceBitmap() {
        return super.loadBitmap(getImagePath());
    }

    public FilterCreater.OptionType getFilterType() {
        return this.filterType;
    }

    public boolean isFlippedX() {
        return this.flipX == -1;
    }

    public boolean isFlippedY() {
        return this.flipY == -1;
    }
}
