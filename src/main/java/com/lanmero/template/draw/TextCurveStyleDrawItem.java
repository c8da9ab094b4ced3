/*
 * Draws a template's text along the outline of an SVG shape. The shape's SVG is parsed into a Path
 * scaled to a layout box, the text size is fitted so the whole text spans the path length, and
 * each character is drawn with drawTextOnPath at a running offset that wraps at that length.
 * updateLayoutMetrics rebuilds typeface, size, stroke width, opacity and alignment from the item's
 * WordStyle, and initLines then rebuilds word ranges, word models and background shape items. Most
 * setters write the WordStyle and call these two in that order, often followed by refreshLayout.
 * draw paints the background items first, then the curved text, and the collect methods gather
 * color keys for the options panel.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.TextStyle;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.template.models.WordStyle;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import editor.options.TemplateOptionsPanel;
import svgpath.PathBuilder;
import svgpath.PathPart;
import svgpath.PathShape;
import app.convert.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All layout state below is mutable and recomputed in place. The constructor runs
 * updateLayoutMetrics and then initLines, so every field those two read must already be set when
 * they run.
 */
public class TextCurveStyleDrawItem extends TextDrawItem {

    /**
     * Appended to every word in drawCurvedText, so the gap between words advances the offset by
     * one separator's width.
     */
    private String wordSeparator = " ";
    private float baseScale = 1;
    /**
     * Records which control last set the horizontal placement: setAlignment and
     * updateLayoutMetrics set ALIGNMENT, and applyLineSpacing sets X_OFFSET_SPACING.
     */
    private CURVE_OPTION_TYPE curveOption = CURVE_OPTION_TYPE.NONE;
    protected Alignment textAlignment;
    /**
     * Start index and length of each space-separated word in the rendered text. drawCurvedText
     * loops over this list and indexes splitWords with the same index.
     */
    private List<WordRange> wordRanges;
    private List<Paint> paints;
    private String[] splitWords;
    /**
     * Text size at which the whole text just spans the usable path length, as set by
     * getPrimaryScale. setAlignment treats -1 here as a request for a fresh fit.
     */
    private float fittedSize = 0;

    /**
     * Free length left on the path after the text, as last computed by alignText.
     */
    private float measuredOffset;
    private List<WordModel> words;

    /**
     * Taken from the canvas text color dictionary. initLines uses it to map a font color to its
     * original color, and collectEffects uses it to decide which styles get selectable keys.
     */
    Map<String, String> fontLookup = new HashMap<>();
    Map<String, String> fontOverrides = new HashMap<>();

    /**
     * Target box that loadSvgPath scales the path bounds into. It is set by computeLayoutSize and
     * includes padding.
     */
    protected float maxHeight;
    protected float maxWidth;

    private float defaultTextSize = 11;
    /**
     * Ratio of the newest fitted size to the previous one, set by getPrimaryScale. The
     * stroke-width formulas divide or multiply by it so outlines follow size changes.
     */
    private float fitRatio = 1;
    private float outlineWidth = 0;
    /**
     * Length of the last part of the scaled path, as set in loadSvgPath. It drives fitting,
     * alignment, the line-spacing offset and the wrap of drawing offsets.
     */
    float pathLength = 0;


    /*
    points of shape outlines to draw element along
     */
    private PathShape pathShape;

    /**
     * Uniform path scale, set only when the SVG keeps its aspect; otherwise it keeps its earlier
     * value. drawCurvedText uses it to center the viewBox, and drawRoundedBackground uses it to
     * scale the rectangle.
     */
    private float pathScale = 1;
    private Path textPath;
    /**
     * Subtracted from pathLength wherever the usable length for fitting or alignment is computed.
     */
    private float pathMargin = 0;

    /**
     * Start distance along the path derived from line spacing by updateAlignmentOffset, and added
     * to the alignment offset in drawCurvedText.
     */
    float alignmentOffset = 0;

    float letterSpacing = 0;
    float letterScale = 1;
    float baseScale2 = 1;
    float strokeWidth = 0;
    float extraSpacing2 = 0;
    float extraPadding = 0;
    private RectF viewBox;

    /**
     * Set by setLocked. When true, collectEffects emits one key from the default style's outline
     * or original color for each word style, instead of per-style font keys.
     */
    private boolean useSharedStyle=false;

    /**
     * Grows the size in steps of 0.1 from 0.1 until the measured width reaches width, then returns
     * that size minus 0.12. If the width is first reached at 12.0, the result is 11.88. For empty
     * text the loop runs once and returns about -0.02. The given paint is left at the last size
     * tried.
     */
    private float fitTextSize(String text, float width, Paint paint) {
        float textSize = 0;
        do {
            textSize+=0.1f;
            paint.setTextSize(textSize);
        } while (paint.measureText(text) < width && !text.isEmpty());
        return textSize-0.12f;
    }


    /**
     * A plain coordinate pair filled in by samplePath.
     */
    class PathPoint {

        float x, y;

        public PathPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }


    /**
     * A word's offset within the text and its character count. initLines advances the start by the
     * length plus one for the separating space.
     */
    class WordRange {
        public int start;
        public int length;

    }

    /**
     * Samples 100 positions at equal distances along the first contour of the path with
     * PathMeasure.getPosTan, without forcing the path closed. A length of 250 gives an interval of
     * 2.5 and points at 0, 2.5 and so on up to 247.5. A zero-length path leaves every entry null.
     */
    private PathPoint[] samplePath(Path path) {
        PathPoint[] points = new PathPoint[100];

        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        float interval = length / 100;
        float distance = 0;
        float[] coordinates = new float[2];

        // The loop stops at 100 entries or once the distance reaches the length, and any entries
        // it does not reach stay null.
        for (int i = 0; distance < length && i < 100; i++) {
            pathMeasure.getPosTan(distance, coordinates, null);
            points[i] = new PathPoint(coordinates[0], coordinates[1]);
            distance += interval;
        }

        return points;
    }

    /**
     * Row i of wordStyleArrayMap lists the word indices that use styles.get(i), and the first row
     * containing the index wins. With rows {0,2} and {1}, word 2 gets style 0, word 1 gets style 1
     * and word 3 gets the default. The map must not have more rows than there are styles that
     * match, or get throws.
     */
    private TextStyle styleForWord(int index) {
        WordStyle wordStyle = getItem().getWordStyle();
        TextStyle defaultStyle = wordStyle.getDefaultWordStyle();
        List<TextStyle> styles = wordStyle.getWordStyles();
        long[][] wordStyleArrayMap = wordStyle.getWordStyleArrayMap();
        for (int i = 0; i < wordStyleArrayMap.length; i++) {
            for (int j = 0; j < wordStyleArrayMap[i].length; j++) {
                if (index == (int) wordStyleArrayMap[i][j]) {
                    return styles.get(i);
                }
            }
        }
        return defaultStyle;
    }

    /**
     * Draws on a copy of the bounds with radius 20. Through drawRoundedBackground it also replaces
     * textPath with that rectangle.
     */
    private void drawPlaceholder(Paint paint, RectF currentBound, Canvas canvas) {
        RectF bounds = new RectF(currentBound.left, currentBound.top, currentBound.right, currentBound.bottom);

        drawRoundedBackground(canvas, bounds, 20, paint);
    }


    /**
     * Recomputes everything derived from the WordStyle. computeLayoutSize must run before
     * loadSvgPath, because the path is scaled into maxWidth and maxHeight. The typeface is loaded
     * before createTextPaint so that getPrimaryScale measures with the new font. Alignment is read
     * back from the word style, which is why setters store it there first.
     */
    private void updateLayoutMetrics() {
        WordStyle ws = getItem().getWordStyle();

        // Paths are rebuilt only when the path-style shape has metadata. Otherwise pathShape,
        // textPath and pathLength keep their previous values.
        shape = getItem().getPathStyleShape();
        if (shape != null && shape.getMetadata() != null) {
            computeLayoutSize(getAspect());
            loadSvgPath(shape.getMetadata().getSvgString());
        }

        paints = new ArrayList<>();
        // An asset font is tried first, and then the general loader is tried under the same name.
        typeface = FontUtils.loadAssetTypeface(ws.getFontName());

        if (typeface == null) {
            typeface = FontUtils.loadTypeface(ws.getFontName());

        }

        // The first font name seen is kept as the original family and is never overwritten later.
        if (TextUtils.isEmpty(ws.getFontFamilyOriginal())) {
            ws.setFontFamilyOriginal(ws.getFontName());
        }

        if (textSize == 0) {
            textSize = defaultTextSize;
        }
        textSpacing = (float) ws.getLetterSpacing();
        textPaint = createTextPaint();

        // Besides returning the fit, getPrimaryScale updates fitRatio and leaves textPaint at its
        // last trial size.
        fittedSize = getPrimaryScale();

        // The normalized size is a fraction of the fitted size. For example, 0.75 times a fit of
        // 20 gives 15.
        if (fittedSize > 0) {
            textSize = (float) (ws.getFontSizeNormalized() * fittedSize);

            WordStyle wordStyle = getItem().getWordStyle();
            wordStyle.getFontSizeNormalized();
            Float.parseFloat(wordStyle.getDefaultWordStyle().getOutlineStrokeText());
            // An outline stroke of "75" with fitRatio at 1 gives a strokeWidth of 7.5. The
            // text must parse as an int.
            strokeWidth = (Integer.parseInt(getItem().getWordStyle().getDefaultWordStyle().getOutlineStrokeText())) * (fitRatio / 10);
        }
        // The stored alpha is a fraction, so 0.4 becomes an opacityPercent of 40.
        opacityPercent = getItem().getWordStyle().getAlpha() * 100;

        // Unlike strokeWidth, this does not depend on fitRatio and is set even when the fit is
        // zero or negative.
        outlineWidth = Float.parseFloat(getItem().getWordStyle().getDefaultWordStyle().getOutlineStrokeText()) / 10;

        // The cast truncates toward zero, so 0.257 becomes 0.25 and -0.257 becomes -0.25.
        float truncatedSpacing = ((int) ((ws.getLineSpacing() * 100))) / 100.0F;  // truncate to two decimals


        spacingAdd = truncatedSpacing;
        // A spacing of plus or minus 0.01 counts as no offset. The early return leaves textAlignment,
        // curveOption and textPaint as they were.
        if (spacingAdd == 0.01f || spacingAdd == -0.01f) {
            spacingAdd = 0;
            alignmentOffset = 0;
            return;
        }
        // Runs only when spacing is not ±0.01.
        updateAlignmentOffset();


        // Code 0 maps to normal, 2 to opposite and 3 to justify, and any other code falls back to
        // centre.
        textAlignment = Alignment.ALIGN_CENTER;

        if (ws.getAlignment() == 0) {
            textAlignment = Alignment.ALIGN_NORMAL;
        } else if (ws.getAlignment() == 2) {
            textAlignment = Alignment.ALIGN_OPPOSITE;
        } else if (ws.getAlignment() == 3) {
            textAlignment = Alignment.ALIGN_JUSTIFY;

        }
        curveOption = CURVE_OPTION_TYPE.ALIGNMENT;


        // Justified text uses the full fitted size so that it spans the path.
        if (textAlignment == Alignment.ALIGN_JUSTIFY) {
            textSize = fittedSize;
        }

        // Rebuilt so that textPaint carries the final textSize, since createTextPaint reads the
        // field.
        textPaint = createTextPaint();
    }

    /**
     * Returns the start distance along the path and records measuredOffset, measuring with
     * textPaint at textSize. The argument is added only for centre and opposite. Normal and
     * justify start at 0. For opposite with pathLength 300, pathMargin 10 and a width of 200, the
     * argument plus 90 is returned. A null alignment returns the argument unchanged.
     */
    private float alignText(float pathScale) {
        Alignment alignment = textAlignment;

        // Centre: with pathLength 300, a text width of 200 and pathMargin of 0, the offset is
        // pathScale + 50.
        if (alignment == Alignment.ALIGN_CENTER) {

            String text = getItem().getTextToRender();

            textPaint.setTextSize(textSize);

            float textWidth = textPaint.measureText(text, 0, text.length());

            measuredOffset = pathLength - textWidth;
            return pathScale + (measuredOffset / 2) - (pathMargin / 2);
        } else if (alignment == Alignment.ALIGN_NORMAL) {
            measuredOffset = 0;
            return 0;

        } else if (alignment == Alignment.ALIGN_OPPOSITE) {
            String text = getItem().getTextToRender();

            textPaint.setTextSize(textSize);

            float textWidth = textPaint.measureText(text, 0, text.length());

            // Opposite puts the text end at the path end, minus pathMargin.
            measuredOffset = pathLength - pathMargin - textWidth;
            return pathScale + measuredOffset;
        } else if (alignment == Alignment.ALIGN_JUSTIFY) {
            measuredOffset = 0;
            return 0;
        }

        return pathScale + 0.0f;
    }


    /**
     * Turns the spacing fraction into a distance along the path, wrapping negative values from the
     * end. With pathLength 400, a spacing of 0.5 gives 200 and -0.25 gives 300. ±1 would be a full
     * loop, so it becomes 0.
     */
    private void updateAlignmentOffset() {

        alignmentOffset = pathLength * spacingAdd;

        if (alignmentOffset < 0) {
            alignmentOffset = pathLength + alignmentOffset;
        }

        if (spacingAdd == 1.0f || spacingAdd == -1.0f) {
            alignmentOffset = 0;
        }
    }

    /**
     * AndroidSVG parses the string only to obtain its viewBox. On a parse error the method returns
     * early and leaves viewBox, pathShape, textPath and pathLength as they were. PathBuilder then
     * parses the shape metadata's SVG string, which is the same string the caller in
     * updateLayoutMetrics passes.
     */
    private void loadSvgPath(String data) {
        SVG svg = null;


        try {
            svg = SVG.getFromString(data);
        } catch (SVGParseException e) {
            e.printStackTrace();
            return;
        }

        // getDocumentViewBox returns null when the SVG declares no viewBox. draw then skips the
        // curved text.
        viewBox = svg.getDocumentViewBox();

        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.parse(shape.getMetadata().getSvgString());


        pathShape = pathBuilder.build(Path.Direction.CW);
        textPath = new Path();

        // scale the path bounds to fit the layout size
        RectF bounds = pathShape.getBounds();
        float boundsWidth = bounds.right - bounds.left;
        float boundsHeight = bounds.bottom - bounds.top;
        // Bounds of 100 by 50 fitted into 300 by 200 give a scaleX of 3 and a scaleY of 4. When
        // the aspect is kept, both become 3 and pathScale becomes 3.
        float scaleX = maxWidth / boundsWidth;
        float scaleY = maxHeight / boundsHeight;

        if (shape.getMetadata().isSvgMaintainAspect()) {
            if (scaleX > scaleY) {
                scaleX = scaleY;
            }
            pathScale = scaleX;
            scaleY = scaleX;
        }


        pathShape = PathShape.scale(pathShape, scaleX, scaleY);

        textPath = new Path();

        // Every part is added to textPath, but pathLength ends as the length of the last part. For
        // a single-part path, that is the whole length.
        for (PathPart part : pathShape.getParts()) {
            textPath.addPath(part.path);
            pathLength = part.length;
        }

    }


    /**
     * An index of -1 targets the default style, matching the last key collectEffects emits. Other
     * indices address the word style list directly, and an index past its end changes nothing.
     */
    private void setWordColor(int index, String fillColor, TemplateKey key) {
        WordStyle ws = getItem().getWordStyle();
        TextStyle ds = ws.getDefaultWordStyle();
        List<TextStyle> styles2 = ws.getWordStyles();
        long[][] wordArray = ws.getWordStyleArrayMap();


        if (index == -1) {
            ds.setFontColor(fillColor);
            return;
        }


        if (styles2.size() > index) {
            styles2.get(index).setFontColor(fillColor);
        }


    }


    /**
     * Missing outline opacity and stroke are filled with 75 and "75". The later Integer and Float
     * parses of those texts in updateLayoutMetrics and drawCurvedText depend on that.
     */
    private void applyOutlineColor(String color) {

        WordStyle ws = getItem().getWordStyle();
        TextStyle ds = ws.getDefaultWordStyle();
        List<TextStyle> styles2 = ws.getWordStyles();
        long[][] wordArray = ws.getWordStyleArrayMap();

        ds.setOutlineColor(color);

        if (ds.getOutlineOpacityText() == null) {
            ds.setOutlineOpacity(75);
        }

        if (ds.getOutlineStrokeText() == null) {
            ds.setOutlineStroke("75");
        }

    }

    /**
     * Only the default style's outline opacity is changed.
     */
    private void applyOutlineOpacity(String opacity) {
        WordStyle ws = getItem().getWordStyle();


        TextStyle ds = ws.getDefaultWordStyle();
        // The value must be an integer string.
        ds.setOutlineOpacity(Integer.parseInt(opacity));
    }


    /**
     * After setting the stroke, a missing opacity defaults to 75 and a missing outline color
     * defaults to white.
     */
    private void applyOutlineStroke(String stroke) {

        WordStyle ws = getItem().getWordStyle();
        TextStyle ds = ws.getDefaultWordStyle();

        List<TextStyle> styles2 = ws.getWordStyles();
        long[][] wordArray = ws.getWordStyleArrayMap();

        ds.setOutlineStroke(stroke);


        if (ds.getOutlineOpacityText() == null) {
            ds.setOutlineOpacity(75);
        }

        if (ds.getEffectiveOutlineColor() == null) {
            ds.setOutlineColor("#ffffff");
        }

    }


    /**
     * Height of the tight bounds of the rendered text at textPaint's current size.
     */
    @Override
    public float getMinSize() {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(getItem().getTextToRender(), 0, getItem().getTextToRender().length(), textBounds);

        return textBounds.height();
    }


    /**
     * Builds an anti-aliased paint at the current textSize. Letter spacing is not applied here.
     */
    @Override
    protected TextPaint createTextPaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return paint;
    }


    /**
     * A flagged key recolors one word style at the key's index and returns without relayout. Other
     * keys go to the background items and to the word models' children, and then the metrics and
     * lines are rebuilt.
     */
    @Override
    public void applyFilter(TemplateKey keypair) {
        super.applyFilter(keypair);


        if (keypair.flagged) {
            setWordColor(keypair.index, keypair.label, keypair);
            return;
        }


        if (lines != null) {
            for (LayerDrawItem lineDrawItem : lines) {
                lineDrawItem.applyFilter(keypair);
            }
        }


        // words comes from initLines, which the constructor runs, so it is set before any filter
        // arrives.
        for (WordModel wordModel : words) {
            for (LayerDrawItem lineDrawItem : wordModel.children) {
                lineDrawItem.applyFilter(keypair);
            }
        }

        updateLayoutMetrics();
        initLines();

    }


    /**
     * The fraction is written to the word style and to the metadata of each background shape,
     * while each child receives the original percentage.
     */
    @Override
    public void applyChildAlpha(int opacity) {
        super.applyChildAlpha(opacity);
        WordStyle ws = getItem().getWordStyle();
        // A percentage becomes a fraction (40 gives 0.4). updateLayoutMetrics turns it back into
        // opacityPercent 40.
        float factor = opacity / 100.0f;
        ws.setAlpha(factor);

        if (lines != null) {
            for (LayerDrawItem lineDrawItem : lines) {
                if (getItem() != null) {
                    if (lineDrawItem.model instanceof Shape) {
                        if (((Shape) lineDrawItem.model).getMetadata() != null) {
                            ((Shape) lineDrawItem.model).getMetadata().setAlpha(factor);
                        }
                    }
                }

                lineDrawItem.applyChildAlpha(opacity);
            }
        }

        updateLayoutMetrics();
        initLines();


    }


    @Override
    public void setAlignment(int alignmentCode) {
        super.setAlignment(alignmentCode);
        WordStyle ws = getItem().getWordStyle();
        // The argument is an alignment code from 0 to 3. A stored width of -1 forces a
        // fresh fit.
        float width = (fittedSize == -1) ? getPrimaryScale() : fittedSize;
        if (textAlignment == Alignment.ALIGN_JUSTIFY && alignmentCode != 3) {
            textSize = (float) (width * 0.75);

            this.getItem().getWordStyle().setFontSizeNormalized(0.75);

        }

        if (alignmentCode == 0) {
            textAlignment = Alignment.ALIGN_NORMAL;
            measuredOffset = 0;
        } else if (alignmentCode == 2) {
            textAlignment = Alignment.ALIGN_OPPOSITE;
            // This value is overwritten by alignText at the next draw.
            measuredOffset = pathLength;
        } else if (alignmentCode == 1) {
            textAlignment = Alignment.ALIGN_CENTER;
        } else if (alignmentCode == 3) {
            textAlignment = Alignment.ALIGN_JUSTIFY;

            textSize = width;
            this.getItem().getWordStyle().setFontSizeNormalized(1);
        }

        // Stored before updateLayoutMetrics, which reads the alignment back from the word style.
        ws.setAlignment(alignmentCode);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
        // Set after the relayout, because updateLayoutMetrics may return early without touching
        // curveOption.
        curveOption = CURVE_OPTION_TYPE.ALIGNMENT;
    }


    @Override
    public void applyFont(String fontFamily, String font) {
        textSize = defaultTextSize;

        typeface = FontUtils.loadAssetTypeface(font);

        textPaint.setTypeface(typeface);

        fittedSize = getPrimaryScale();

        WordStyle ws = getItem().getWordStyle();
        ws.setFontName(font);
        ws.setFontFamilyName(fontFamily);

        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    /**
     * i is in tenths, so 150 means a size of 15. With a fit of 20, the normalized size becomes
     * 0.75 and textSize stays 15. With a stroke of 75 and a fitRatio of 1, strokeWidth becomes
     * 0.75 × 75 / 10 = 5.625. No relayout is run here.
     */
    @Override
    public void setFontSize(int i) {
        super.setFontSize(i);
        WordStyle ws = getItem().getWordStyle();

        float maxWidth = getPrimaryScale();
        float newFontSize = i / 10f;
        ws.setFontSizeNormalized(newFontSize / maxWidth);


        textSize = newFontSize;
        if (maxWidth > 0) {
            textSize = (float) (ws.getFontSizeNormalized() * maxWidth);
        }

        float strokeWidthMax = Float.parseFloat(ws.getDefaultWordStyle().getOutlineStrokeText());
        strokeWidth = (float) (ws.getFontSizeNormalized() * strokeWidthMax) / (fitRatio * 10);

        // A manual size no longer spans the path, so justify falls back to centre in both the
        // field and the word style.
        if (textAlignment == Alignment.ALIGN_JUSTIFY) {
            textAlignment = Alignment.ALIGN_CENTER;
            ws.setAlignment(textAlignment.getValue());
        }

    }


    /**
     * height takes getWidth2 and lineWidth takes getHeight2, and drawCurvedText centers the
     * viewBox with them in that pairing. Word models are rebuilt from scratch, and one background
     * item is appended to lines for each shape object.
     */
    @Override
    public void initLines() {
        super.initLines();

        this.height = this.getWidth2();
        this.lineWidth = getHeight2();

        words = new ArrayList<>();
        int rangeStart = (int) getWidth2();
        String text = this.getItem().getTextToRender();
        TextPaint paint = textPaint;

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Splitting on a single space turns "a  b" into "a", "" and "b", so ranges still line up
        // with the text. Trailing spaces produce no words.
        this.splitWords = text.split(" ");



        wordRanges = new ArrayList<>();
        int start = 0;

        for (int wordIndex = 0; wordIndex < splitWords.length; wordIndex++) {
            WordRange wordRange = new WordRange();
            wordRange.start = start;
            wordRange.length = splitWords[wordIndex].length();
            wordRanges.add(wordRange);
            // The extra 1 skips the separating space, so "hi there" gives ranges (0,2) and (3,5).
            start += splitWords[wordIndex].length()+1;

            TextStyle textStyle = styleForWord(wordIndex);
            // The original font color is recorded once: the fontLookup mapping if one exists, else
            // the current color.
            if (TextUtils.isEmpty(textStyle.getFontColorOriginal())) {
                String colorChanged = (fontLookup != null && fontLookup.size() > 0) ?
                        fontLookup.get(textStyle.getFontColor()) : "";


                if (TextUtils.isEmpty(colorChanged)) {
                    textStyle.setFontColorOriginal(textStyle.getFontColor());

                } else {
                    textStyle.setFontColorOriginal(colorChanged);
                }
            }
            int lastEnd = wordRanges.get(wordIndex).start;
            int endWord = wordRanges.get(wordIndex).start + wordRanges.get(wordIndex).length;

            WordModel word = new WordModel();

            TextStyle ds = getItem().getWordStyle().getDefaultWordStyle();

            word.bounds = new Rect();
            word.style = ds;

            words.add(word);

            // An absent outline color becomes "-1" with stroke "0", so the later stroke parses see
            // a number and the outline branch is skipped.
            if (ds.getEffectiveOutlineColor() == null) {
                ds.setOutlineColor("-1");

                ds.setOutlineStroke("0");
            }


            if (ds.getEffectiveOutlineColor() != null) {


                // Each word gets its own style holding its font color, plus its character range.
                word.style = new TextStyle();

                word.style.setFontColor(textStyle.getFontColor());


                word.start = lastEnd;
                word.end = endWord;


            }

        }


        this.contentWidth = lineWidth;

        // Each item is scaled so its width equals getWidth2 truncated to an int. With a size width
        // of 200 and getWidth2 of 100.6, scaleX is 100/200 = 0.5. With getHeight2 of 50, scaleY is
        // 0.5 × 200 / 50 = 2.
        for (int index = 0; index < getItem().getShapeObjects().size(); index++) {

            Shape model = getItem().getShapeObjects().get(index);

            TransformedSize localDim = getScale().copy();
            localDim.scaleX = (float) rangeStart / getScale().width;
            localDim.scaleY = (localDim.scaleX * localDim.width / getHeight2());

            // The shape's own color dictionary is used if it has one, otherwise the item's shape
            // dictionary.
            localDim.extras = model.getMetadata().getColorDict() != null ? model.getMetadata().getColorDict() : getItem().getShapeColorDict();


            model.setTextBackground(true);
            // getCurrentOpacity returns 1 in this class, so the items are created at 100.
            LayerDrawItem item = TemplateProject.createShapeItem(model, localDim, (int) (this.getCurrentOpacity() * 100));

            this.lines.add(item);
        }

        // getAspect reads this ratio.
        this.widthToHeight = this.getWidth2() / this.getHeight2();


    }

    /**
     * The value goes into textSpacing and the word style, and updateLayoutMetrics later reads it
     * back from the word style.
     */
    @Override
    public void applyLetterSpacing(float progress) {
        super.applyLetterSpacing(progress);
        WordStyle ws = getItem().getWordStyle();
        textSpacing = progress;
        ws.setLetterSpacing(progress);

    }


    /**
     * Raises spacing in steps of 0.005 until the text reaches pathLength minus pathMargin. At least
     * 0.005 is returned.
     */
    public float findLetterSpacing() {
        float fontSpacing = 0;
        WordStyle ws = getItem().getWordStyle();
        Rect textBounds = new Rect();

        String text = getItem().getTextToRender();
        TextPaint p = createTextPaint();

        p.getTextBounds(text, 0, text.length(), textBounds);

        while (true) {
            p.setLetterSpacing(fontSpacing);

            // Letter spacing is in ems. The paint starts at the current textSize and typeface, and
            // empty text returns on the first pass.
            if (text.isEmpty() || p.measureText(text) >= (pathLength - pathMargin)) {
                if (fontSpacing == 0) {
                    fontSpacing = 0.005f;
                }

                return fontSpacing;
            }
            fontSpacing += 0.005f;
        }

    }

    @Override
    public void applyLineSpacing(float spacing) {

        super.applyLineSpacing(spacing);
        spacingAdd = spacing / 100;
        this.getItem().getWordStyle().setLineSpacing(spacingAdd);
        updateAlignmentOffset();
        curveOption = CURVE_OPTION_TYPE.X_OFFSET_SPACING;

    }


    /**
     * Width is getWidth2 × widthLinked, further multiplied by the shape scale when widthLinked is
     * -1. Height comes from computeMaxHeight, or is width × aspect when heightLinked is -1. A tall
     * box with heightLinked above 1 gets width / heightLinked as its width and the old width as
     * its height. A kept aspect then rederives one side, and padding is added on both sides.
     */
    protected void computeLayoutSize(float aspect) {


        if (getItem().getPathStyleShape().getWidthLinked() != -1) {
            this.maxWidth = computeWidth();
        } else {
            this.maxWidth = (float) (computeWidth() * getItem().getPathStyleShape().getScale());
        }

        if (getItem().getPathStyleShape().getHeightLinked() != -1) {
            this.maxHeight = computeMaxHeight();
        } else {
            this.maxHeight = this.maxWidth * getItem().getPathStyleShape().getAspect();
        }

        if (this.maxHeight > this.maxWidth && getItem().getPathStyleShape().getHeightLinked() > 1) {
            float max = this.maxWidth;
            this.maxWidth = max / (float) getItem().getPathStyleShape().getHeightLinked();
            this.maxHeight = max;
        }

        if (getItem().getPathStyleShape().getMetadata().isSvgMaintainAspect() && this.maxHeight > this.maxWidth) {
            this.maxWidth = this.maxHeight / getItem().getPathStyleShape().getAspect();
        } else if (getItem().getPathStyleShape().getMetadata().isSvgMaintainAspect()) {
            this.maxHeight = this.maxWidth * getItem().getPathStyleShape().getAspect();
        }

        // A paddingX of 0.05 with scaleX 1 and width 200 adds 20. Vertical padding is also divided
        // by the shape aspect.
        float extraW = (float) (2 * getItem().getPathStyleShape().getMetadata().getPaddingX() * getScale().scaleX * getScale().width);
        float extraH = (float) ((2 * getItem().getPathStyleShape().getMetadata().getPaddingY() * getScale().scaleX / getItem().getPathStyleShape().getAspect()) * getScale().width);


        this.maxWidth += extraW;
        this.maxHeight += extraH;
    }


    /**
     * Uses the aspect of the first shape object when there is one, otherwise that of the path
     * shape, times heightLinked.
     */
    public float computeMaxHeight() {
        if (getItem().getShapeObjects().size() > 0) {
            return (float) ((getWidth2() * getItem().getShapeObjects().get(0).getAspect()) * shape.getHeightLinked());

        } else {
            return (float) ((getWidth2() * shape.getAspect()) * shape.getHeightLinked());
        }

    }

    /**
     * The paint color is set to 0 before the rounded rectangle is drawn. textPath is then replaced
     * by a clockwise rectangle of the bounds scaled by pathScale about the origin, so the text
     * drawn later in the same pass follows it. pathLength keeps its value from loadSvgPath.
     */
    protected void drawRoundedBackground(Canvas canvas, RectF bgRect2, int radius, Paint bgPaint) {
        bgPaint.setColor(0);

        canvas.drawRoundRect(bgRect2, radius, radius, bgPaint);

        RectF bgRect = bgRect2;
        Path mBackgroundPath = new Path();
        mBackgroundPath.addRect(bgRect, Path.Direction.CW);
        textPath = mBackgroundPath;

        Matrix m = new Matrix();
        m.setScale(pathScale, pathScale);
        textPath.transform(m);
    }

    /**
     * Fits the whole text into pathLength minus pathMargin, which changes textPaint's size as a
     * side effect. When there was a previous fit, fitRatio becomes new / old, so 20 followed by 25
     * gives 1.25.
     */
    @Override
    public float getPrimaryScale() {
        super.getPrimaryScale();

        float oldScale = fittedSize;

        float maxWidth = pathLength;

        float newSize = fitTextSize(getItem().getTextToRender(), maxWidth - pathMargin, textPaint);

        fittedSize = newSize;

        if (oldScale != 0) {
            fitRatio = newSize / oldScale;
        }

        return newSize;
    }

    /**
     * The spacing is kept in letterSpacing as well as returned.
     */
    @Override
    public float getPrimaryRatio() {
        super.getPrimaryRatio();

        float fontSpacing=findLetterSpacing();


        letterSpacing = fontSpacing;
        return fontSpacing;
    }


    /**
     * Enables the outline, writes the default style and runs the full relayout.
     */
    @Override
    public void setOutlineColor(TemplateKey keypair) {
        super.setOutlineColor(keypair);
        WordStyle wordStyle = getItem().getWordStyle();
        wordStyle.setEnableOutline(true);
        applyOutlineColor(keypair.label);

        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }


    @Override
    public void setOutlineOpacity(int i) {
        super.setOutlineOpacity(i);
        WordStyle wordStyle = getItem().getWordStyle();
        wordStyle.setEnableOutline(true);
        applyOutlineOpacity(String.valueOf(i));
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    /**
     * The second strokeWidth assignment wins: a normalized size of 0.75, a stroke of 80 and a
     * fitRatio of 1 give 6. updateLayoutMetrics then sets strokeWidth again whenever the fit is
     * positive.
     */
    @Override
    public void setOutlineThickness(int i) {
        super.setOutlineThickness(i);

        WordStyle wordStyle = getItem().getWordStyle();
        wordStyle.setEnableOutline(true);

        applyOutlineStroke(String.valueOf(i));
        strokeWidth = Float.parseFloat(getItem().getWordStyle().getDefaultWordStyle().getOutlineStrokeText()) / 10;
        strokeWidth = (float) (getItem().getWordStyle().getFontSizeNormalized() * Float.parseFloat(getItem().getWordStyle().getDefaultWordStyle().getOutlineStrokeText())) / (fitRatio * 10);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }


    public float measureTextHeight(String word, Paint paint) {
        Rect textBounds = new Rect();
        paint.getTextBounds(word, 0, word.length(), textBounds);
        return textBounds.height();
    }

    @Override
    public void setScaleInfo(AspectRatio aspect) {
        super.setScaleInfo(aspect);
        updateLayoutMetrics();
        initLines();
        refreshLayout();

    }

    enum CURVE_OPTION_TYPE {ALIGNMENT, X_OFFSET_SPACING, NONE}

    /**
     * Returns the color unchanged at 100. Otherwise the new alpha is 256 × p / 100 in integer
     * math, ignoring the color's own alpha, so 40 gives 102 and the RGB values are kept.
     */
    @Override
    public int withAlpha(int color, int alphaPercent) {

        int alpha = Math.round(Color.alpha(color) * (alphaPercent));
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (alphaPercent == 100) {
            return color;
        }

        int fromAlpha = 256 * alphaPercent / 100;

        int finalColor = Color.argb(fromAlpha, Color.red(color),
                Color.green(color), Color.blue(color));


        return finalColor;
    }

    /**
     * Null color dictionaries become empty maps before updateLayoutMetrics and initLines run,
     * because initLines reads fontLookup.
     */
    public TextCurveStyleDrawItem(GlobalCanvas item, TransformedSize size) {
        super(item, size);
        this.canvas = item;
        this.placement = size;
        this.fontLookup = item.getTextColorDict();
        this.fontOverrides = item.getShapeColorDict();

        if (this.fontLookup == null) {
            this.fontLookup = new HashMap<>();
        }
        if (this.fontOverrides == null) {
            this.fontOverrides = new HashMap<>();
        }

        updateLayoutMetrics();
        initLines();
    }

    private TransformedSize placement;
    private GlobalCanvas canvas;

    /**
     * THICKNESS flips the outline flag on every call, rebuilds the lines and returns the new
     * state. Other types are delegated to the superclass.
     */
    @Override
    public boolean supportsOption(FilterCreater.OptionType type2) {

        if (type2 == FilterCreater.OptionType.THICKNESS) {
            this.getItem().getWordStyle().setEnableOutline(!this.getItem().getWordStyle().isEnableOutline());
            this.initLines();
            return this.getItem().getWordStyle().isEnableOutline();
        }

        return super.supportsOption(type2);
    }


    @Override
    public void setTextRecursive(String key) {
        super.setTextRecursive(key);


        getItem().setTextToRender(key);

        updateLayoutMetrics();
        initLines();
        refreshLayout();


        int value = (int) Float.parseFloat(String.valueOf(getThickness() * fitRatio));


        this.getItem().getWordStyle().getDefaultWordStyle().setOutlineStroke(String.valueOf(value));
    }

    /**
     * Each background item is drawn inside its own save and restore, shifted by offsetY. The text
     * is then shifted by offsetY, and when there are no items it is also moved up by half of
     * getHeight2 minus getSecondaryHeight: 120 and 80 give 20. Curved text needs the shape's SVG
     * and a viewBox.
     */
    @Override
    public void draw(final Canvas c) {
        super.draw(c);

        c.save();
        c.translate(0, this.offsetY);
        for (LayerDrawItem item : this.lines) {
            c.save();
            item.draw(c);
            c.restore();
        }


        c.restore();


        c.save();
        if (lines != null && lines.size() > 0) {
            c.translate(0, this.offsetY);
        } else {
            c.translate(0, (this.offsetY - (this.getHeight2() - this.getSecondaryHeight()) / 2F));
        }

        if (shape != null && shape.getMetadata() != null && !TextUtils.isEmpty(shape.getMetadata().getSvgString()) && viewBox != null) {
            drawCurvedText(c, null);
        }
        c.restore();
    }


    /**
     * The viewBox is centered using height for x and lineWidth for y. Drawing starts at the
     * alignment offset plus alignmentOffset. Each word plus the separator is drawn one character
     * at a time, wrapping the offset past pathLength. A rectangular first path part first replaces
     * textPath with a placeholder rectangle.
     */
    public void drawCurvedText(Canvas c, LayerDrawItem lineItem) {

        Paint paint = new Paint();
        if (!shape.getMetadata().isSvgFill()) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(ColorUtils.parseHexColor(shape.getMetadata().getColor()));
        paint.setStrokeWidth((float) shape.getMetadata().getEffectiveStroke());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setTextSize(textSize);

        float y = (this.lineWidth - this.viewBox.height() * pathScale) / 2F;
        float x = (this.height - this.viewBox.width() * pathScale) / 2F;


        c.translate(x, y);

        List<PathPart> parts = pathShape.getParts();
        PathPart pathPart = parts.get(0);
        // Only the first part is tested, and isRect fills the RectF it is given.
        if (pathPart.path.isRect(new RectF())) {
            Paint p = new Paint();
            drawPlaceholder(p, viewBox, c);
        }


        String text;

        float offset = alignText(0) + alignmentOffset;


        WordStyle ws = getItem().getWordStyle();

        samplePath(textPath);
        text = this.getItem().getTextToRender();
        Rect textBounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        float wordHeight = 0;
        for (int wordCount = 0; wordCount < wordRanges.size(); wordCount++) {

            Paint fillPaint = new Paint();
            Paint strokePaint = new Paint();


            strokePaint.setTextSize(textSize);
            fillPaint.setTextSize(textSize);
            if (typeface != null) {
                fillPaint.setTypeface(typeface);
                strokePaint.setTypeface(typeface);
            }

            String word = (splitWords[wordCount]) + wordSeparator;
            if (wordHeight == 0) {
                wordHeight = measureTextHeight(word, fillPaint);
            }

            TextStyle style = styleForWord(wordCount);
            TextStyle defaultStyle = getItem().getWordStyle().getDefaultWordStyle();


            // The outline branch is skipped when the default outline color is empty or its stroke
            // is not above 0. The stroke text must parse as a float.
            if (TextUtils.isEmpty(defaultStyle.getEffectiveOutlineColor()) || !(Float.parseFloat(defaultStyle.getOutlineStrokeText()) > 0)) {
                fillPaint.setStyle(Paint.Style.FILL);

                // opacityPercent is truncated to an int before it is applied.
                fillPaint.setColor(withAlpha(ColorUtils.parseHexColor(style.getFontColor()),
                        (int) (opacityPercent)));


                char[] letters = word.toCharArray();


                for (int i = 0; i < word.length(); i++) {

                    // wrap the offset around the path length
                    if (offset>pathLength){

                        // An offset of 310 on a path of 300 wraps to 10. An offset equal to the
                        // length is not wrapped.
                        offset%=pathLength;
                    }


                    c.drawTextOnPath(String.valueOf(letters[i]), textPath, offset, 0, fillPaint);
                    offset += fillPaint.measureText(String.valueOf(letters[i]), 0, String.valueOf(letters[i]).length());
                }
                continue;
            }

            int strokeColor = ColorUtils.parseHexColor(defaultStyle.getEffectiveOutlineColor());

            // An altered outline color takes precedence over the effective one.
            if (!TextUtils.isEmpty(defaultStyle.getOutlineColorAltered())) {
                strokeColor = ColorUtils.parseHexColor(defaultStyle.getOutlineColorAltered());
            }


            // The opacity text must parse as an int; 75 gives an alpha of 192.
            strokePaint.setColor(withAlpha(strokeColor, Integer.parseInt(defaultStyle.getOutlineOpacityText())));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(outlineWidth);

            // strokeWidth replaces the outlineWidth set just above.
            float adjStrokeWidth = strokeWidth;
            strokePaint.setStrokeWidth(adjStrokeWidth);


            // The fill color "#######" gives a transparent fill, so only the outline shows.
            fillPaint.setColor(style.getFontColor().equals("#######") ? 0 : withAlpha(ColorUtils.parseHexColor(style.getFontColor()),
                    (int) (opacityPercent)));

            fillPaint.setStyle(Paint.Style.FILL);
            char[] letters = word.toCharArray();


            for (int i = 0; i < word.length(); i++) {

                if (offset>pathLength){

                    offset%=pathLength;
                }

                // The outline is drawn first so the fill lies on top of it.
                if (ws.isEnableOutline()) {
                    c.drawTextOnPath(String.valueOf(letters[i]), textPath, offset, 0, strokePaint);
                }
                c.drawTextOnPath(String.valueOf(letters[i]), textPath, offset, 0, fillPaint);
                // The offset advances by the fill paint's width of each character, and the next
                // character is drawn at that distance along the path.
                offset += fillPaint.measureText(String.valueOf(letters[i]), 0, String.valueOf(letters[i]).length());
            }

        }
    }


    /**
     * Only the lines are rebuilt; the metrics are not recomputed.
     */
    @Override
    protected void onSizeChanged(float extras) {
        super.onSizeChanged(extras);
        initLines();
    }


    /**
     * Applies only to canvases of type 1. It emits a key for each shape whose color is in its own
     * dictionary. For each style it emits either one outline key when locked, or a selected key
     * with the style index when fontLookup knows the original color, plus a key for each of the
     * style's shapes. It ends with the default style's key at index -1, which setWordColor treats
     * as the default.
     */
    @Override
    public void collectEffects(List<TemplateKey> keys) {
        super.collectEffects(keys);
        GlobalCanvas globalCanvas = getItem();
        if (!globalCanvas.isCanvasType1()) {
            return;
        }

        WordStyle wordStyle = getItem().getWordStyle();

        List<TextStyle> styles = wordStyle.getWordStyles();
        int count = 0;
        if (getItem().getShapeObjects() != null && getItem().getShapeObjects().size() > 0) {

            for (Shape model : getItem().getShapeObjects()) {

                Map<String, String> colormap = model.getMetadata().getColorDict();

                if (colormap != null && colormap.containsKey(model.getMetadata().getColor())) {

                    keys.add(TemplateOptionsPanel.createModel(model.getMetadata().getColor(),
                            colormap.get(model.getMetadata().getColor())));
                }
            }
        }


        for (TextStyle style : styles) {

            if (useSharedStyle){
                TextStyle ds = getItem().getWordStyle().getDefaultWordStyle();
                String originalColor = ds.getEffectiveOutlineColor();
                if (!TextUtils.isEmpty(ds.getOutlineColorAltered())) {
                    originalColor =  ds.getOutlineColorAltered();
                }

                // After the fallback below, color and originalColor hold the same value: the
                // altered or effective outline color, or else the original font color.
                String color = originalColor!=null?originalColor:ds.getFontColorOriginal();

                if (originalColor == null) {
                    originalColor = ds.getFontColorOriginal();
                }


                keys.add(TemplateOptionsPanel.createModel(color, originalColor));
            } else if (fontLookup != null && fontLookup.containsKey(style.getFontColorOriginal())) {
                keys.add(TemplateOptionsPanel.createSelectedModel(style.getFontColorOriginal(),
                        style.getFontColor(), count));
            }

            List<Shape> styleShapes = style.getShapes();
            if (styleShapes != null) {
                for (Shape model : styleShapes) {
                    keys.add(TemplateOptionsPanel.createModel(model.getMetadata().getColor()
                            , model.getMetadata().getColor()));
                }
            }

            // Tracks the style index, so keys line up with setWordColor.
            count++;
        }


        keys.add(TemplateOptionsPanel.createSelectedModel(getItem().getWordStyle().getDefaultWordStyle().getFontColorOriginal(),
                getItem().getWordStyle().getDefaultWordStyle().getFontColor(), -1));


    }


    /**
     * Applies only to canvases of type 1. It emits one key: the altered outline color if one is
     * set, otherwise the effective outline color.
     */
    @Override
    public void collectOverlays(List<TemplateKey> keys) {
        super.collectOverlays(keys);
        GlobalCanvas globalCanvas = getItem();
        if (!globalCanvas.isCanvasType1()) {
            return;
        }

        TextStyle ds = this.getItem().getWordStyle().getDefaultWordStyle();


        if (ds!=null &&
                !TextUtils.isEmpty(ds.getOutlineColorAltered())) {
            keys.add(TemplateOptionsPanel.createModel(ds.getOutlineColorAltered(),
                    ds.getOutlineColorAltered()));
            return;
        }

     keys.add(TemplateOptionsPanel.createModel(ds.getEffectiveOutlineColor(),
                 ds.getEffectiveOutlineColor()));

    }

    /**
     * Applies only to canvases of type 1. It emits one key per shape object, using its metadata
     * color as both values.
     */
    @Override
    public void collectTexts(List<TemplateKey> keys) {
        super.collectTexts(keys);
        GlobalCanvas globalCanvas = getItem();
        if (!globalCanvas.isCanvasType1()) {
            return;
        }


        WordStyle wordStyle = getItem().getWordStyle();

        List<TextStyle> styleForLines = wordStyle.getLineStyles();

        List<Shape> shapes = getItem().getShapeObjects();
        if (shapes != null) {
            for (Shape model : shapes) {
                keys.add(TemplateOptionsPanel.createModel(model.getMetadata().getColor()
                        , model.getMetadata().getColor()));
            }
        }

    }

    /**
     * Locking switches collectEffects to the shared outline key.
     */
    @Override
    public void setLocked(boolean state) {
        super.setLocked(state);
        this.useSharedStyle = state;
    }

    /**
     * Returns 1 until initLines has computed widthToHeight.
     */
    @Override
    public float getAspect() {

        if (this.widthToHeight == 0) {
            return 1;
        }

        return this.widthToHeight;
    }

    @Override
    public float getTopY() {
        return super.getTopY() + this.offsetY;
    }

    @Override
    public boolean isPrimaryFlagged() {
        return true;
    }

    @Override
    public int getStepCount() {
        return super.getStepCount();
    }


    public float computeWidth() {
        return (float) (super.getWidth2() * shape.getWidthLinked());
    }

    /**
     * Fixed at 1, so background items are always created at full opacity.
     */
    @Override
    public float getCurrentOpacity() {
        return 1;
    }

    /**
     * The child scale is the path length.
     */
    @Override
    public float getChildScale() {
        return pathLength;
    }

    /**
     * Follows the word style's outline flag.
     */
    @Override
    public boolean isFlaggedInGroup() {
        return this.getItem().getWordStyle().isEnableOutline();
    }

    @Override
    public int getOptionValue(FilterCreater.OptionType type) {
        return super.getOptionValue(type);
    }

    /**
     * Used by draw to center the text vertically when there are no background items. It needs
     * shape to be set.
     */
    @Override
    public float getSecondaryHeight() {
        return this.getWidth2() * this.shape.getAspect();
    }
}
