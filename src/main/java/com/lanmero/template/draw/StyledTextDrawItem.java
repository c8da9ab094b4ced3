/*
 * Renders a template text item whose words can carry their own fill colour, outline and background
 * shape, by building a colour-spanned StaticLayout over the text and drawing shape layers beneath
 * it. Most setters write the new value into the item's WordStyle, then call updateLayoutMetrics,
 * then initLines, and many then call refreshLayout. updateLayoutMetrics derives typeface, paint,
 * text size, spacing and alignment from the style; initLines reads those fields to rebuild the
 * layout, the per-word spans and the shape layers, so it must run after them. The colour
 * replacement maps taken from the canvas are read both when spans are built and when colour option
 * models are collected for the editor panel.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import editor.options.TemplateOptionsPanel;

import com.lanmero.template.animations.keyframes.Keyframe;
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
import com.lanmero.view.ShapeTextSpan;

import app.convert.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reuses inherited state such as typeface, textPaint, fontMetrics, lines, height, lineWidth,
 * textHeight and topOffset, and rebuilds most of it on every style change.
 */
public class StyledTextDrawItem extends TextDrawItem {
    /**
     * One WordModel per space-separated token of the rendered text, replaced by a new list on
     * every initLines call.
     */
    private List<WordModel> words;
    /**
     * Rendered text with its colour and ShapeTextSpan spans; the StaticLayout is built over this
     * same builder and draws it.
     */
    private SpannableStringBuilder spannable;

    /**
     * Both maps are replaced in the constructor by the canvas dictionaries, or by empty maps when
     * the canvas returns null, so later code can call them without a null check.
     */
    private Map<String, String> textReplacements = new HashMap<>(), shapeReplacements = new HashMap<>();
    /**
     * Ratio of the item width to the pixel width of the longest word, overwritten by
     * computeLetterSpacing and computeScaledSize.
     */
    float scaleRatio = 1;

    /**
     * Stays -1 until computeScaledSize has run once with a non-empty word.
     */
    private float scaledSize = -1;
    /**
     * Set by setLocked; collectEffects uses it to choose between per-word colour models and
     * selected-colour models.
     */
    private boolean perWordMode = false;
    private StaticLayout layout;

    public StyledTextDrawItem(GlobalCanvas canvas, TransformedSize scaleInfo) {
        super(canvas, scaleInfo);

        textReplacements = canvas.getTextColorDict();
        shapeReplacements = canvas.getShapeColorDict();
        if (textReplacements == null) {
            textReplacements = new HashMap<>();
        }
        if (shapeReplacements == null) {
            shapeReplacements = new HashMap<>();
        }
        // updateLayoutMetrics must come first, because initLines reads textPaint, fontMetrics,
        // spacingAdd and alignment.
        updateLayoutMetrics();
        initLines();
    }


    /**
     * Row r of the array map lists the word indices that use word style r, and the first row
     * holding i wins. For example, with map {{0,2},{1}}, word 2 gets style 0, word 1 gets style 1,
     * and word 3 falls back to the default style.
     */
    private TextStyle styleForWord(int i) {
        WordStyle ws = getItem().getWordStyle();
        TextStyle defaultStyle = ws.getDefaultWordStyle();
        List<TextStyle> wordStyles = ws.getWordStyles();
        long[][] wordStyleArrayMap = ws.getWordStyleArrayMap();
        TextStyle style = defaultStyle;

        for (int ii = 0; ii < wordStyleArrayMap.length; ii++) {
            for (int k = 0; k < wordStyleArrayMap[ii].length; k++) {
                if (i == (int) wordStyleArrayMap[ii][k]) {
                    return wordStyles.get(ii);
                }
            }
        }
        return style;
    }

    private void updateLayoutMetrics() {
        WordStyle ws=getItem().getWordStyle();
        // Asset fonts are tried first, and loadTypeface is used only when no asset typeface is
        // returned.
        typeface = FontUtils.loadAssetTypeface(ws.getFontName());
        if (typeface == null) {
            typeface = FontUtils.loadTypeface(ws.getFontName());
        }
        // Records the first font name as the original family once, so later font changes leave
        // that record alone.
        if (TextUtils.isEmpty(ws.getFontFamilyOriginal())) {
            ws.setFontFamilyOriginal(ws.getFontName());
        }
        // widthScale reduces to scaleX whenever width is non-zero. For example, a normalized size
        // 0.1, width 1000 and scaleX 1 give a textSize of 0.1 * 1000 * 0.5 * 1 = 50.
        float widthScale = ((getScale().width*getScale().scaleX)/getScale().width);
        textSize = (float) (ws.getFontSizeNormalized() * getScale().width * 0.5 * widthScale);
        // Divides by textSize, so the stored spacing becomes a fraction of the text size: a letter
        // spacing of 2 at width 1000 and size 50 gives 2 * 1000 * 0.1 / 50 = 4.
        textSpacing = (float) ws.getLetterSpacing() * getScale().width * 0.1f * widthScale / textSize;

        textPaint = createTextPaint();

        // Turns the style's 0..1 alpha into the 0..100 scale that withAlpha expects, e.g. 0.5
        // becomes 50.
        opacityPercent = ws.getAlpha() * 100;

        fontMetrics = textPaint.getFontMetrics();
        Rect textBounds = new Rect();
        textPaint.getTextBounds("K", 0, 1, textBounds);
        fontMetrics = textPaint.getFontMetrics();
        // Line height is the gap from the font ascent down to the top of a capital K, plus the
        // descent: ascent -50, K top -36 and descent 12 give 14 + 12 = 26.
        float lineHeight = Math.abs(fontMetrics.ascent - textBounds.top) + fontMetrics.descent;
        // Extra pixels per line for the StaticLayout: a line height of 26 with line spacing 1.5
        // gives 39 - 26 = 13, plus the font leading.
        spacingAdd = (float) (lineHeight * ws.getLineSpacing() - lineHeight) + fontMetrics.leading;
        // Code 0 maps to normal, code 2 to opposite, and any other code, including 1, to centered.
        alignment = Layout.Alignment.ALIGN_CENTER;
        if (ws.getAlignment() == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (ws.getAlignment() == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        measureWidth();
    }

    // Spans the word with its fill colour and, when outlining is on, its outline colour and stroke.
    private void applyWordSpan(TextStyle textStyle, WordModel wm, SpannableStringBuilder spannable, Shape shape) {
        // animatedAlpha is the animated form of the 0..100 opacity base, used for the fill and in place
        // of the outline opacity when the base is lower.
        WordStyle ws = getItem().getWordStyle();
        int start = wm.start;
        int end = wm.end;
        int animatedAlpha = (int) scaleByAnimation(opacityPercent);
        // With outline off or no outline colour, the fill comes from the word's own colour parsed
        // by Color.parseColor, and the replacement map is not consulted.
        if (TextUtils.isEmpty(textStyle.getEffectiveOutlineColor()) || !ws.isEnableOutline()) {
            int fontColor = Color.parseColor(wm.style.getFontColor());
            int reColor = withAlpha(fontColor, animatedAlpha);
            // Passes white with stroke width -1 as the stroke arguments, so only the fill colour
            // varies in this branch.
            spannable.setSpan(new ShapeTextSpan(shape, getScale(),
                    Color.WHITE, -1,
                    reColor, null, new Rect(), animatedAlpha), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            float strokeWidth = 0;
            if (textStyle.getOutlineStrokeText() != null) {
                // The stroke text must be a plain integer; Integer.parseInt throws otherwise.
                // setOutlineThickness stores it with String.valueOf, so it parses back.
                strokeWidth = Integer.parseInt(textStyle.getOutlineStrokeText());
            }

            int outlineColor = ColorUtils.parseHexColor(textStyle.getEffectiveOutlineColor());

            String fontColorHex = wm.style.getFontColor();
            // Looks up the replacement by the word's font colour, so a colour the user swapped in
            // the panel is shown instead of the template colour.
            if (textReplacements.containsKey(wm.style.getFontColor())) {
                fontColorHex = textReplacements.get(wm.style.getFontColor());
            }

            int fontColorCode = ColorUtils.parseHexColor(fontColorHex);
            int fontColor = withAlpha(fontColorCode, animatedAlpha);
            // A "no colour" value turns the fill fully transparent, leaving only the outline
            // visible.
            if (ColorUtils.isNoColor(fontColorHex))
                fontColor = 0;
            String spread = textStyle.getOutlineOpacityText();
            int strokeColor = outlineColor;
            // The outline alpha is the outline opacity times the style alpha, e.g. 75 * 0.5 = 37.
            // If the opacity base (here 50) is below 75, animatedAlpha is used instead.
            if (spread != null) {
                strokeColor = withAlpha(ColorUtils.parseHexColor(textStyle.getEffectiveOutlineColor()), (int) (Integer.parseInt(textStyle.getOutlineOpacityText()) * ws.getAlpha()));
                if (opacityPercent < Integer.parseInt(textStyle.getOutlineOpacityText())) {
                    strokeColor = withAlpha(ColorUtils.parseHexColor(textStyle.getEffectiveOutlineColor()), animatedAlpha);
                }
            }
            spannable.setSpan(new ShapeTextSpan(shape, getScale(),
                    strokeColor,
                    strokeWidth,
                    fontColor, null, new Rect(), animatedAlpha), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }



    /**
     * Index -1 writes to the default style. An index past the end of the word style list is
     * ignored, with no error.
     */
    private void setWordColor(int index, String color,TemplateKey key) {
        WordStyle ws = getItem().getWordStyle();
        TextStyle defaultStyle = ws.getDefaultWordStyle();
        List<TextStyle> wordStyles = ws.getWordStyles();
        if (index == -1) {
            defaultStyle.setFontColor(color);
        } else {
            if (wordStyles.size() > index)
                wordStyles.get(index).setFontColor(color);
        }
    }

    /**
     * Setting a colour alone still gives a visible outline, because opacity 75 and stroke "75"
     * fill in any missing values while values already set are kept.
     */
    private void applyOutlineColor(String color) {
        WordStyle ws = getItem().getWordStyle();
        TextStyle defaultStyle = ws.getDefaultWordStyle();
        defaultStyle.setOutlineColor(color);
        if (defaultStyle.getOutlineOpacityText() == null) {
            defaultStyle.setOutlineOpacity(75);
        }
        if (defaultStyle.getOutlineStrokeText() == null) {
            defaultStyle.setOutlineStroke("75");
        }
    }


    /**
     * Stores opacity as the default style's outline opacity.
     */
    private void applyOutlineOpacity(int opacity) {
        WordStyle ws = getItem().getWordStyle();
        TextStyle defaultStyle = ws.getDefaultWordStyle();
        defaultStyle.setOutlineOpacity(opacity);
    }

    /**
     * Gives the same defaults as applyOutlineColor: opacity 75, plus white when no effective
     * outline colour exists yet.
     */
    private void applyOutlineStroke(String stroke) {
        WordStyle ws = getItem().getWordStyle();
        TextStyle defaultStyle = ws.getDefaultWordStyle();
        List<TextStyle> wordStyles = ws.getWordStyles();
        long[][] wordStyleArrayMap = ws.getWordStyleArrayMap();
        defaultStyle.setOutlineStroke(stroke);
        if (defaultStyle.getOutlineOpacityText() == null) {
            defaultStyle.setOutlineOpacity(75);
        }
        if (defaultStyle.getEffectiveOutlineColor() == null) {
            defaultStyle.setOutlineColor("#ffffff");
        }
    }

    @Override
    public void applyFilter(TemplateKey key) {
        super.applyFilter(key);
        // Only flagged keys recolour a word style, using key.index as the style index, with -1
        // meaning the default, and key.label as the colour.
        if (key.flagged) {
            setWordColor(key.index, key.label,key);
        }
        if (lines != null) {
            for (LayerDrawItem lt : lines) {
                lt.applyFilter(key);
            }
        }
        // words is never null here, because the constructor already ran initLines.
        for (WordModel wm : words) {
            for (LayerDrawItem lt : wm.children) {
                lt.applyFilter(key);
            }
        }
        // The filter may change colours that initLines bakes into spans, so the layout and spans
        // are rebuilt afterwards.
        updateLayoutMetrics();
        initLines();
    }

    @Override
    public void setAlignment(int alignmentCode) {
        super.setAlignment(alignmentCode);
        WordStyle ws = getItem().getWordStyle();
        if (alignmentCode == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignmentCode == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (alignmentCode == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }

        // updateLayoutMetrics recomputes alignment from this stored code, so storing it is what
        // makes the choice last past the next rebuild.
        ws.setAlignment(alignmentCode);
        updateLayoutMetrics();
        initLines();
        refreshLayout();

    }

    @Override
    public void applyFont(String fontName, String fontKey) {
        // updateLayoutMetrics below reloads the typeface from the stored font name, falling back
        // to loadTypeface, so that reload sets the final typeface.
        typeface = FontUtils.loadAssetTypeface(fontKey);
        WordStyle ws = getItem().getWordStyle();
        ws.setFontName(fontKey);
        ws.setFontFamilyName(fontName);

        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    @Override
    public void setFontSize(int fontSize) {
        super.setFontSize(fontSize);
        // The size is taken as a percentage: 50 is stored as 0.5, which at width 1000 and scaleX 1
        // gives a textSize of 0.5 * 1000 * 0.5 = 250.
        getItem().getWordStyle().setFontSizeNormalized(fontSize / 100.0f);
        updateLayoutMetrics();
        initLines();
        measureWidth();
        refreshLayout();
    }

    @Override
    public void initLines() {
        super.initLines();
        // height starts at the item width and only grows below when a background shape layer is
        // wider.
        height = getWidth2();

        lineWidth = 0.0f;
        words = new ArrayList<>();
        int maxWidth = (int) getWidth2();
        float fontHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);
        String text = getItem().getTextToRender();
        spannable = new SpannableStringBuilder(text);
        layout=null;
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // Line breaks are measured here with the plain black paint, before any word span is added.
        // The layout keeps this builder, which then receives the spans.
        layout= new StaticLayout(spannable, textPaint, maxWidth, alignment, 1.0f, spacingAdd, false);
        // textHeight and lineWidth both start as the laid-out text height; lineWidth may later
        // grow to the tallest shape layer.
        textHeight=lineWidth=layout.getHeight();

        spannable.clearSpans();
        // Only spaces split words, so a newline stays inside a token. Repeated spaces yield empty
        // tokens that still take a word index and move the offset by one, which keeps offsets
        // aligned: "Hi  you" gives starts 0, 3 and 4.
        String[]wordTokens=text.split(" ");
        List<WordRange>wordRanges=new ArrayList<>();
        int top=0;
        for(int i=0;i<wordTokens.length;i++){
            WordRange wr=new WordRange();
            wr.start=top;
            wr.length=wordTokens[i].length();
            wordRanges.add(wr);
            // The +1 skips the single space after each token, so start is the token's character
            // offset in text.
            top+=wordTokens[i].length()+1;
            String shapeColorVal = "";
            TextStyle style = styleForWord(i);
            // The original colour is recorded only once, the first time it is empty. It becomes
            // the replacement for the current colour when the map has one, and otherwise the
            // current colour.
            if (TextUtils.isEmpty(style.getFontColorOriginal())) {
                if (textReplacements != null && textReplacements.size() > 0) {
                    shapeColorVal = textReplacements.get(style.getFontColor());
                }
                if (TextUtils.isEmpty(shapeColorVal)) {
                    style.setFontColorOriginal(style.getFontColor());
                } else {
                    style.setFontColorOriginal(shapeColorVal);
                }
            }

            int start=wordRanges.get(i).start;
            int end=wordRanges.get(i).start+wordRanges.get(i).length;
            int colorInteger = ColorUtils.parseHexColor(style.getFontColor());
            // The base colour span uses the static opacity; the ShapeTextSpan added afterwards
            // uses the animated alpha.
            int alpha = (int) (opacityPercent);
            int reColor = withAlpha(colorInteger, alpha);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(reColor);
            spannable.setSpan(colorSpan,start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            WordModel wm = new WordModel();
            // Outline settings for every word come from the default word style, while the fill
            // colour comes from the word's own style.
            TextStyle defStyle = getItem().getWordStyle().getDefaultWordStyle();
            Rect rc = new Rect();
            wm.bounds = rc;
            words.add(wm);
            // Only the first shape of the word style is used as its background.
            Iterator<Shape> shapes = style.getShapes().iterator();
            if (shapes.hasNext()) {
                Shape shape = shapes.next();
                TransformedSize sc = getScale().copy();
                float scaleWidth = (float) (rc.width()) / ((getScale().width));
                sc.scaleX = scaleWidth;
                float scaleHeight = (rc.width()) / (fontHeight);
                sc.scaleY = scaleHeight;
                // Each pass through this loop adds a newly created shape layer to wm.children and
                // marks the shape as a text background.
                shape.setTextBackground(true);
                sc.extras = shape.getMetadata().getColorDict();
                LayerDrawItem childDrawItem = TemplateProject.createShapeItem(shape, sc, (int) (getCurrentOpacity() * 100));
                wm.width = rc.left;
                wm.children.add(childDrawItem);
                for (LayerDrawItem cdi : wm.children) {
                    // wm.style, start and end are set only once per word, so applyWordSpan always
                    // receives a style with the word's colour.
                    if (wm.style == null) {
                        wm.style = new TextStyle();
                        wm.style.setFontColor(style.getFontColor());
                        wm.start = start;
                        wm.end = end;
                    }
                    applyWordSpan(defStyle, wm, spannable, shape);
                }
            } else {
                // A missing outline colour is replaced with "-1" and stroke "0" before the span is
                // applied.
                if (defStyle.getEffectiveOutlineColor() == null) {
                    defStyle.setOutlineColor("-1");
                    defStyle.setOutlineStroke("0");
                }
                if (defStyle.getEffectiveOutlineColor() != null) {
                    wm.style = new TextStyle();
                    wm.style.setFontColor(style.getFontColor());
                    wm.start =start;
                    wm.end =end;
                    applyWordSpan(defStyle, wm, spannable, null);
                }
            }
        }
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        // Each canvas-level shape becomes a background layer stretched across the item width,
        // using the shape's own colour dictionary or, when that is null, the item's.
        for (Shape shape : getItem().getShapeObjects()) {
            TransformedSize sc = getScale().copy();
            sc.scaleX = (float) maxWidth / scale.width;
            // The vertical scale follows the text height: with scaleX 0.5, width 1000 and
            // textHeight 100, scaleY becomes 0.5 * 1000 / 100 = 5.
            sc.scaleY = (sc.scaleX*sc.width)/textHeight;
            sc.extras = shape.getMetadata().getColorDict() == null ?
                    getItem().getShapeColorDict() :
                    shape.getMetadata().getColorDict();
            shape.setTextBackground(true);
            LayerDrawItem childDrawItem = TemplateProject.createShapeItem(shape, sc, (int) (getCurrentOpacity() * 100));
            // height and lineWidth grow to the largest layer, so the item bounds also cover
            // background shapes that are bigger than the text.
            if (childDrawItem.getBaseWidth() > height) {
                height = childDrawItem.getBaseWidth();
            }
            if (childDrawItem.getBaseHeight() > lineWidth) {
                lineWidth = childDrawItem.getBaseHeight();
            }
            lines.add(childDrawItem);
        }
        // Uses the final width and text height, and getAspect falls back to 1 when this ratio is
        // zero.
        widthToHeight = getWidth2() / getHeight2();
    }


    @Override
    public void applyLetterSpacing(float factor) {
        super.applyLetterSpacing(factor);
        WordStyle ws = getItem().getWordStyle();
        // Both assignments are recomputed by updateLayoutMetrics from the stored factor, so the
        // factor written to the WordStyle is the one that takes effect.
        textSpacing = factor;
        ws.setLetterSpacing(factor);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    public float computeLetterSpacing() {
        WordStyle ws = getItem().getWordStyle();
        String text = longestWord();
        text = text.replaceAll("\n", "");

        Rect bounds = new Rect();
        TextPaint paint = createTextPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The ratio is stored as a side effect; only the loop below determines the returned
        // spacing.
        scaleRatio = getWidth2() / (float) bounds.width();
        boolean isSpace = true;
        int h = 0;
        float letterSpacingf = 0;
        float widthScale = ((getScale().width*getScale().scaleX)/getScale().width);
        // Widen the letter spacing step by step until the longest word no longer fits.
        while (isSpace && !text.isEmpty()) {
            // Uses the same spacing formula as updateLayoutMetrics with letter spacing h/10. The
            // loop returns the first step at which the longest word is at least the item width, so
            // a word that already fills the width returns 0, and an empty word skips the loop and
            // returns 0.
            letterSpacingf = h / 10.0f * getScale().width * 0.1f * widthScale / textSize;
            paint.setLetterSpacing(letterSpacingf);
            if (paint.measureText(text) < getWidth2()) {
                isSpace = true;
            } else {
                isSpace = false;
            }
            h++;
        }
        return letterSpacingf;
    }

    @Override
    public void applyLineSpacing(float factor) {
        super.applyLineSpacing(factor);
        WordStyle ws = getItem().getWordStyle();
        // updateLayoutMetrics overwrites spacingAdd from the stored line spacing, so the stored
        // factor is what the layout uses.
        spacingAdd = factor;
        ws.setLineSpacing(factor);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    /**
     * Returns the first word of greatest length, with newlines counted as spaces: "go far away"
     * gives "away", and empty text gives "". It also prints the shortest and longest word to
     * standard output.
     */
    public String longestWord() {
        String longest = getItem().getTextToRender();
        longest = longest.replaceAll("\n", " ");
        String[] hashset = longest.split(" ");
        String data = longest;
        // The trailing space flushes the last word into the array inside the character loop.
        data += " ";
        String str = "";
        int j = 0;
        int count = 0;
        while (j < data.length()) {
            if (data.charAt(j) != ' ') {
                str += data.charAt(j);
            } else {
                // The count check stops extra tokens, such as those from trailing spaces that
                // split drops, from writing past the array.
                if (count < hashset.length) {
                    hashset[count] = str;
                    count++;
                }
                str = "";
            }
            j++;
        }
        String small = hashset.length > 0 ? hashset[0] : "";
        String large = hashset.length > 0 ? hashset[0] : "";
        for (int i = 0; i < count; i++) {
            if (small.length() > hashset[i].length()) {
                small = hashset[i];
            }
            if (large.length() < hashset[i].length()) {
                large = hashset[i];
            }
        }
        System.out.println("Smallest word: " + small);
        System.out.println("Largest word: " + large);
        return large;
    }


    @Override
    public void applyChildAlpha(int alpha) {
        super.applyChildAlpha(alpha);
        WordStyle ws = getItem().getWordStyle();
        // Takes a 0..100 percentage and stores it as 0..1, e.g. 40 becomes 0.4, which
        // updateLayoutMetrics turns back into opacityPercent 40.
        ws.setAlpha(alpha / 100f);
        if (lines != null) {
            for (LayerDrawItem ldi : lines) {
                ldi.applyChildAlpha(alpha);
            }
        }
        updateLayoutMetrics();
        initLines();
    }

    @Override
    public void setOutlineColor(TemplateKey key) {
        super.setOutlineColor(key);
        WordStyle ws = getItem().getWordStyle();
        // Any outline change turns outlining on, because applyWordSpan ignores outline values
        // while it is off.
        ws.setEnableOutline(true);
        applyOutlineColor(key.label);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    @Override
    public void setOutlineOpacity(int x) {
        super.setOutlineOpacity(x);
        WordStyle ws = getItem().getWordStyle();
        ws.setEnableOutline(true);
        applyOutlineOpacity(x);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    @Override
    public void setOutlineThickness(int x) {
        super.setOutlineThickness(x);
        WordStyle ws = getItem().getWordStyle();
        ws.setEnableOutline(true);
        applyOutlineStroke(String.valueOf(x));
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    @Override
    public void setScaleInfo(AspectRatio ratio) {
        super.setScaleInfo(ratio);
        updateLayoutMetrics();
        initLines();
        refreshLayout();
    }

    @Override
    public float getPrimaryScale() {
        super.getPrimaryScale();
        return computeScaledSize();
    }

    /**
     * Gives the normalized size that would make the longest word span the item width. For example,
     * size 0.1, width 600 and a 300-pixel word give 0.1 * 600 / 300 = 0.2. A word with zero-width
     * bounds returns the current size unchanged.
     */
    public float computeScaledSize() {
        WordStyle ws = getItem().getWordStyle();
        String word = longestWord();
        word = word.replaceAll("\n", "");
        Rect bounds = new Rect();
        textPaint.getTextBounds(word, 0, word.length(), bounds);
        if (bounds.width() == 0) {
            return (float) ws.getFontSizeNormalized();
        }
        scaleRatio = getWidth2() / (float) bounds.width();
        scaledSize = (float) (ws.getFontSizeNormalized() * scaleRatio);
        return scaledSize;
    }

    @Override
    public float getPrimaryRatio() {
        super.getPrimaryRatio();
        return computeLetterSpacing();
    }

    @Override
    public void setAnimation(Keyframe animation) {
        super.setAnimation(animation);
        // Reapplies each word span so that scaleByAnimation recomputes the alpha for the new
        // keyframe. Here wm.style, rather than the default style, is the outline source, and no
        // shape is passed.
        for (WordModel wm : words) {
            if (wm.children != null) {
                List<LayerDrawItem> children = wm.children;
                for (LayerDrawItem cdi : children) {
                    // Only the per-word shape children get the new paint alpha; the canvas-level
                    // layers in lines get the animation itself through propagateAnimation.
                    cdi.getPaint().setAlpha(getAlphaFor(getItem().getWordStyle().getAlpha()));
                }
            }
            applyWordSpan(wm.style,wm,spannable,null);
        }
    }

    @Override
    public void setLocked(boolean perWords) {
        super.setLocked(perWords);
        perWordMode = perWords;
    }

    @Override
    public float getAspect() {
        return widthToHeight == 0 ? 1 : widthToHeight;
    }


    @Override
    public float getTopY() {
        return super.getTopY() + topOffset;
    }
    @Override
    public float getHeight2() {
        return textHeight;
    }

    @Override
    public int withAlpha(int color, int alpha) {
        // alpha is a 0..100 percentage scaled by 256/100, so 50 becomes 128. At 100 the formula
        // would give 256, outside the 0..255 range, so the colour is returned as it is, keeping
        // its own alpha.
        if (alpha == 100) {
            return color;
        }
        return Color.argb(alpha * 256 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public boolean isFlaggedInGroup() {
        return getItem().getWordStyle().isEnableOutline();
    }

    @Override
    public int getOptionValue(FilterCreater.OptionType option) {
        return super.getOptionValue(option);
    }


    @Override
    public float getCurrentOpacity() {
        if (getItem().getWordStyle() != null) {
            return getItem().getWordStyle().getAlpha();
        }
        return super.getCurrentOpacity();
    }

    @Override
    public void propagateAnimation() {
        super.propagateAnimation();
        for (LayerDrawItem ldi : lines) {
            ldi.setAnimation(animation);
        }
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType option) {
        if (option == FilterCreater.OptionType.THICKNESS) {
            // Each query for THICKNESS flips the outline flag and rebuilds the layout, so two
            // queries restore the earlier state; the result is the new flag.
            getItem().getWordStyle().setEnableOutline(!getItem().getWordStyle().isEnableOutline());
            initLines();
            return getItem().getWordStyle().isEnableOutline();
        }
        return super.supportsOption(option);
    }

    @Override
    public void setTextRecursive(String new_text) {
        super.setTextRecursive(new_text);
        getItem().setTextToRender(new_text);
        initLines();
        refreshLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Matches getTopY, which adds the same topOffset, so the drawn content and the reported
        // top stay aligned.
        canvas.translate(0, topOffset);
        for (LayerDrawItem line : lines) {
            // Each layer is shifted by half its own offset times the canvas size, e.g. xOffset 0.2
            // at width 1000 moves it 100 pixels left, and the shift is undone before the next
            // layer is drawn.
            float offx = (float) (line.getItem().getXOffset() * getScale().width) / 2f;
            float offy = (float) (line.getItem().getYOffset() * getScale().height) / 2f;
            canvas.translate(-offx, -offy);
            line.draw(canvas);
            canvas.translate(offx, offy);
        }
        // The text layout is drawn last, so it sits on top of every background layer.
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(float defaultValue) {
        super.onSizeChanged(defaultValue);
        initLines();
    }

    /**
     * Word styles are keyed by their index x. The default style comes last with index -1, the same
     * code setWordColor reads as the default.
     */
    @Override
    public void collectEffects(List<TemplateKey> listOfEffects) {
        super.collectEffects(listOfEffects);
        GlobalCanvas globalCanvas = getItem();
        if (globalCanvas.getShapeObjects() != null && globalCanvas.getShapeObjects().size() > 0) {
            for (Shape shape : globalCanvas.getShapeObjects()) {
                // When the shape's colour has a replacement, the model pairs the colour with that
                // replacement; otherwise it pairs the original colour with the current one.
                if (shapeReplacements != null && shapeReplacements.containsKey(shape.getMetadata().getColor())) {
                    listOfEffects.add(TemplateOptionsPanel.createModel(shape.getMetadata().getColor(), shapeReplacements.get(shape.getMetadata().getColor())));
                } else {
                    listOfEffects.add(TemplateOptionsPanel.createModel(shape.getMetadata().getOriginalColor(), shape.getMetadata().getColor()));
                }
            }
        }
        if (globalCanvas.isCanvasType3()) {
            WordStyle style = globalCanvas.getWordStyle();
            List<TextStyle> textStyles = style.getWordStyles();
            int x = 0;

            for (TextStyle ts : textStyles) {
                if(perWordMode) {
                    // In per-word mode the outline colour, when set, is the key for every word
                    // style, and each style's original font colour is used only when no outline
                    // colour exists.
                    String key = getItem().getWordStyle().getOutlineColor() != null ?
                            getItem().getWordStyle().getOutlineColor() :
                            ts.getFontColorOriginal();
                    listOfEffects.add(TemplateOptionsPanel.createColorModel(key,
                            getItem().getWordStyle().getOutlineColor() != null ?
                                    getItem().getWordStyle().getOutlineColor() :
                                    ts.getFontColorOriginal(),
                            x));
                    if (textReplacements != null && textReplacements.containsKey(key)) {
                        listOfEffects.add(TemplateOptionsPanel.createModel(key, textReplacements.get(key)));
                    }
                } else {
                    // Outside per-word mode, a replaced colour is offered as current colour to
                    // replacement, and otherwise as original colour to current colour, in both
                    // cases tagged with the style index.
                    if (textReplacements != null && textReplacements.containsKey(ts.getFontColor())) {
                        listOfEffects.add(TemplateOptionsPanel.createSelectedModel(ts.getFontColor(), textReplacements.get(ts.getFontColor()), x));
                    } else {
                        listOfEffects.add(TemplateOptionsPanel.createSelectedModel(ts.getFontColorOriginal(), ts.getFontColor(), x));
                    }
                }
                List<Shape> shapes = ts.getShapes();
                if (shapes != null) {
                    for (Shape shape : shapes) {
                        listOfEffects.add(TemplateOptionsPanel.createModel(shape.getMetadata().getOriginalColor(),shape.getMetadata().getColor()));
                    }
                }
               ++x;
            }
            if (textReplacements != null && textReplacements.containsKey(globalCanvas.getWordStyle().getDefaultWordStyle().getFontColor())) {
                listOfEffects.add(TemplateOptionsPanel.createSelectedModel(globalCanvas.getWordStyle().getDefaultWordStyle().getFontColor(),textReplacements.get(globalCanvas.getWordStyle().getDefaultWordStyle().getFontColor()), -1));
            }else {
                listOfEffects.add(TemplateOptionsPanel.createSelectedModel(globalCanvas.getWordStyle().getDefaultWordStyle().getFontColorOriginal(), globalCanvas.getWordStyle().getDefaultWordStyle().getFontColor(), -1));
            }
        }
    }


    @Override
    public void collectOverlays(List<TemplateKey> overlays) {
        super.collectOverlays(overlays);
        GlobalCanvas model = getItem();
        if (model.isCanvasType3()) {
            WordStyle style = model.getWordStyle();
            TextStyle defaultStyle = style.getDefaultWordStyle();
            // The default style's effective outline colour is given as both values of the model.
            overlays.add(TemplateOptionsPanel.createModel(defaultStyle.getEffectiveOutlineColor(), defaultStyle.getEffectiveOutlineColor()));
        }
    }

    @Override
    public void collectTexts(List<TemplateKey> listOfTexts) {
        super.collectTexts(listOfTexts);
        GlobalCanvas globalCanvas = getItem();
        // Adds a model of original to current colour for each canvas-level shape, only for type-2
        // canvases.
        if (globalCanvas.isCanvasType2()) {
            globalCanvas.getWordStyle().getLineStyles();
            List<Shape> shapes = globalCanvas.getShapeObjects();
            if (shapes != null) {
                for (Shape shape : shapes) {
                    listOfTexts.add(TemplateOptionsPanel.createModel(shape.getMetadata().getOriginalColor(), shape.getMetadata().getColor()));
                }
            }
        }
    }

    /**
     * Character range of one token within the rendered text, with start as the offset and length
     * as the token length.
     */
    class WordRange{
        public int start;
        public int length;
    }
}
