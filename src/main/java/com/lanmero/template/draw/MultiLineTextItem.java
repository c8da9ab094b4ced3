/*
 * Renders a block of template text as a stack of separately styled wrapped lines. refreshStyle
 * turns the line style into a typeface, text size, line spacing, alignment and shared paint, and
 * initLines then wraps the text with a StaticLayout and builds one LineModel per wrapped line,
 * each with its own paint, spannable text, layout and background shapes; the item's own shapes go
 * into lines. Colour, outline and alpha changes are pushed into existing lines by rebuilding each
 * line's span with applyLineSpan. Font, size, spacing, alignment and scale changes rerun
 * refreshStyle, initLines and refreshLayout in that order. draw stacks the lines downwards from
 * offsetY, and the collect methods report the colours in use as TemplateKey entries.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.lanmero.template.animations.keyframes.Keyframe;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.LineStyle;
import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.TextStyle;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;

import app.batch.StrokeTextSpan;
import app.convert.ColorUtils;
import editor.options.TemplateOptionsPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiLineTextItem extends TextDrawItem {

    /**
     * One entry per wrapped line, in line order, rebuilt from scratch by every initLines call.
     */
    private List<LineModel> lineModels;
    /**
     * Spannable text of each line keyed by its line index, so the key always equals the line's
     * position in lineModels and lookups by loop counter or indexOf find the matching builder.
     */
    private HashMap<Integer, SpannableStringBuilder> lineBuilders;
    /**
     * Span most recently attached by applyLineSpan.
     */
    private CharacterStyle activeSpan;
    /**
     * Last result of computeFitWidth; stays -1 until that method has run.
     */
    private float wrapWidth = -1;
    /**
     * Maps an original text colour to the colour it is shown in; filled from the canvas text
     * colour dictionary and updated by applyFilter.
     */
    Map<String, String> overrideTexts = new HashMap();
    /**
     * Shape colour dictionary from the canvas, handed to every per-line background shape.
     */
    Map<String, String> overrideImages = new HashMap();

    /**
     * Vertical offset of the first line inside the content area, set by initLines and used as the
     * first translation in draw.
     */
    private float offsetY = 0;
    /**
     * Set by setLocked; when true, collectEffects reports outline colours instead of fill colours.
     */
    private boolean useAltText = false;

    public MultiLineTextItem(GlobalCanvas line, TransformedSize scaleInfo) {
        super(line, scaleInfo);

        // Both dictionaries may be null on the canvas, so empty maps are substituted and later
        // code can call containsKey without null checks.
        this.overrideTexts = line.getTextColorDict();
        this.overrideImages = line.getShapeColorDict();
        if (this.overrideTexts == null) {
            this.overrideTexts = new HashMap();
        }
        if (this.overrideImages == null) {
            this.overrideImages = new HashMap();
        }

        // refreshStyle must run first because initLines reads the paint, font metrics, spacingAdd
        // and alignment it computes.
        refreshStyle();
        initLines();
    }

    private void fitTextSize(LineStyle lineModel) {
        // Shrinks the font size in proportion when the unwrapped text is at least as wide as the
        // item. For example, a stored size of 0.4, a width of 200 and a text width of 250 give 0.4
        // * 200 / 250 = 0.32. The new size is written back into the line style, so it persists;
        // this method never enlarges the size.
        int widthLimit = (int) getWidth2();
        String text = getItem().getTextToRender();
        float textWidth = measureTextWidth(text);
        if (textWidth >= widthLimit) {
            // width * scaleX / width reduces to scaleX; the same factor appears in every size
            // formula of this class.
            float fixRatio = getScale().width * getScale().scaleX / getScale().width;
            lineModel.setFontSize(lineModel.getFontSize() * widthLimit / textWidth);
            // Text size in pixels is fontSize * width * 0.5 * scaleX, so 0.32 with a width of 1000
            // and scaleX 1 gives 160.
            textSize = (float) ((lineModel.getFontSize()) * getScale().width * 0.5 * fixRatio);
            textSpacing = (float) lineModel.getLetterSpacing() * getScale().width * 0.1f * fixRatio / textSize;
	        textPaint = createTextPaint();
        }

    }

    private TextPaint createPaint(TextStyle style) {
        // Builds the paint for one wrapped line from the shared text size, typeface and letter
        // spacing plus the line's own colour, strike-through and underline.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);

        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        paint.setLetterSpacing(getLetterSpacing());
        String colorVal = style.getFontColor();

        int color = Color.BLACK;
        // A colour that cannot be parsed leaves the paint black instead of aborting the line.
        try {
            color = ColorUtils.parseHexColor(colorVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(color);


        paint.setStrikeThruText(style.isStrike());
        paint.setUnderlineText(style.isUnderline());

        return paint;
    }

    // Chooses the text style of a line according to the line style's repeat type.
    private TextStyle pickStyle(int order) {
        // Repeat type 2 cycles through the styles: with three styles, order 4 becomes 1, and order
        // 3 is left unchanged but falls through to style 0, the same result as taking it modulo.
        // Type 1 repeats the last style for every extra line, type 0 uses only the first, and any
        // other type uses the order directly, falling back to style 0 when it is out of range. The
        // list must hold at least one style, because every path ends in a get on it.
        LineStyle lineStyle = getItem().getLineStyle();
        List<TextStyle> styles = lineStyle.getTextStyles();
        int repeatType = lineStyle.getRepeatType();
        switch (repeatType) {
            case 2:
                if (order > styles.size()) {
                    order = order % styles.size();
                }
                break;
            case 1:
                if (order >= styles.size()) {
                    order = styles.size() - 1;
                }
                break;
            case 0:
                order = 0;
                break;
        }
        if (order < 0) {
            order = 0;
        }
        if (styles.size() > order) {

            return styles.get(order);
        }
        return styles.get(0);
    }


    private void refreshStyle() {
        LineStyle lineModel = getItem().getLineStyle();

        // Looks the font up among the bundled assets first and only then through the general
        // typeface loader.
        if ((typeface = FontUtils.loadAssetTypeface(lineModel.getFontName())) == null) {
            typeface = FontUtils.loadTypeface(lineModel.getFontName());
        }

        // Keeps the first font name as the original family, so later font changes do not overwrite
        // it.
        if (TextUtils.isEmpty(lineModel.getFontFamilyOriginal())) {
            lineModel.setFontFamilyOriginal(lineModel.getFontName());
        }

        float fixRatio = getScale().width * getScale().scaleX / getScale().width;
        textSize = (float) ((lineModel.getFontSize()) * getScale().width * 0.5 * fixRatio);
        textSpacing = (float) lineModel.getLetterSpacing() * getScale().width * 0.1f * fixRatio / textSize;
	    textPaint = createTextPaint();

        // Computes the size from the stored font size and then lets fitTextSize shrink it, so the
        // paint always matches the final size.
        fitTextSize(lineModel);
        opacityPercent = toAlpha(getItem().getLineStyle().getAlphaFraction());

        Rect r = new Rect();
        // Line height is measured from the top of a capital K to the ascent plus the descent, not
        // from the full font metrics.
        textPaint.getTextBounds("K", 0, 1, r);
        fontMetrics = textPaint.getFontMetrics();
        float height = Math.abs(fontMetrics.ascent - r.top) + fontMetrics.descent;


        // Extra pixels between lines: lineSpacing * height - height + leading. A height of 100, a
        // line spacing of 1.2 and a leading of 0 give 20.
        spacingAdd = (float) (lineModel.getLineSpacing() * height - height) + fontMetrics.leading;

        // Stored alignment 0 maps to ALIGN_NORMAL, 2 to ALIGN_OPPOSITE and every other value to
        // ALIGN_CENTER.
        alignment = Layout.Alignment.ALIGN_CENTER;
        if (lineModel.getAlignment() == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (lineModel.getAlignment() == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }


        measureWidth();
    }

    /**
     * Replaces all spans on the line's text with a single span covering the whole line. The line's
     * StaticLayout was built over this same builder, so the new span changes how it paints without
     * rebuilding it. The fill colour comes from line.style; the style argument is read only for
     * its altered outline colour.
     */
    private void applyLineSpan(LineModel line, SpannableStringBuilder builder, TextStyle style) {
        LineStyle lineStyle = getItem().getLineStyle();
        builder.clearSpans();

        String colorVal = line.style.getFontColor();
        String colorSet = "";
        // An override stored under the line's current font colour wins over that colour, unless
        // the override is empty.
        if (overrideTexts != null && overrideTexts.size() > 0 && overrideTexts.containsKey(line.style.getFontColor())) {
            colorSet = overrideTexts.get(line.style.getFontColor());
        }

        if (!TextUtils.isEmpty(colorSet)) {
            colorVal = colorSet;
        }

        // The alpha fraction is scaled by the current animation and turned into a percentage for
        // withAlpha, so 0.5 gives 50 and about 50% alpha.
        int alpha = (int) (scaleByAnimation(lineStyle.getAlphaFraction()) * 100);

        int alphaColor = withAlpha(ColorUtils.parseHexColor(colorVal), alpha);

        // A colour marked as no colour becomes fully transparent, whatever the alpha.
        if (ColorUtils.isNoColor(colorVal)) {
            alphaColor = Color.TRANSPARENT;
        }

        if (!TextUtils.isEmpty(lineStyle.getOutlineColor()) && lineStyle.isOutlineEnabled()) {

            float thickness = 0;
            if (lineStyle.getOutlineThicknessValue() != null) {
                // Outline thickness is stored as a numeric string and halved, so "6" gives a
                // stroke of 3; a non-numeric string makes parseInt throw.
                thickness = Integer.parseInt(lineStyle.getOutlineThicknessValue()) * 0.5f;
            }

            int color = ColorUtils.parseHexColor(lineStyle.getOutlineColor());
            // A per-style altered outline colour, set by setOutlineColor, takes precedence over
            // the line style's outline colour.
            if (!TextUtils.isEmpty(style.getOutlineColorAltered())) {
                color = ColorUtils.parseHexColor(style.getOutlineColorAltered());
            }

            if (lineStyle.getOutlineOpacityString() != null) {
                // Outline opacity is a percentage multiplied by the animated alpha fraction, so an
                // opacity of 80 at a fraction of 0.5 gives 40, that is 40 * 256 / 100 = 102 alpha.
                // With no opacity stored, the outline colour keeps its own alpha.
                int outlineOpacity = Integer.parseInt(lineStyle.getOutlineOpacityString());
                int outlineAlpha = (int) (scaleByAnimation(lineStyle.getAlphaFraction()) * outlineOpacity);
                color = withAlpha(color, outlineAlpha);
            }

            activeSpan = new StrokeTextSpan(color, thickness, alphaColor, null, new Rect());
            builder.setSpan(activeSpan, 0, line.text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {

            ForegroundColorSpan span = new ForegroundColorSpan(alphaColor);
            activeSpan = span;
            builder.setSpan(activeSpan, 0, line.text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public void applyFilter(TemplateKey model) {
        // A flagged key recolours the line text whose original colour matches the key, ignoring
        // case. An unflagged key is passed on to the per-line background shapes and the item's own
        // shapes.
        super.applyFilter(model);
        for (LineModel modelVal : lineModels) {
            if (model.flagged) {
                // Both branches do the same work, so the override is recorded whether or not the
                // key was already in overrideTexts.
                if (overrideTexts.containsKey(model.key)) {
                    if (modelVal.style.getFontColorOriginal().equalsIgnoreCase(model.key)) {
                        modelVal.style.setFontColor(model.label);
                        // The layout's paint is recoloured as well as the span, so the line stays
                        // consistent if the span is later removed.
                        modelVal.layout.getPaint().setColor(ColorUtils.parseHexColor(modelVal.style.getFontColor()));
                        overrideTexts.put(model.key, model.label);
                        applyLineSpan(modelVal, lineBuilders.get(lineModels.indexOf(modelVal)), modelVal.style);
                    }

                } else {
                    if (modelVal.style.getFontColorOriginal().equalsIgnoreCase(model.key)) {
                        modelVal.style.setFontColor(model.label);
                        modelVal.layout.getPaint().setColor(ColorUtils.parseHexColor(modelVal.style.getFontColor()));
                        overrideTexts.put(model.key, model.label);
                        applyLineSpan(modelVal, lineBuilders.get(lineModels.indexOf(modelVal)), modelVal.style);
                    }

                }


            } else {
                if (modelVal.words != null && modelVal.words.size() > 0) {
                    for (LayerDrawItem drawItem : modelVal.words) {
                        drawItem.applyFilter(model);
                    }
                }
            }
        }


        // The item's own shapes receive only unflagged keys, just like the per-line shapes.
        if (lines != null && !model.flagged) {
            for (LayerDrawItem drawItem : lines) {
                drawItem.applyFilter(model);
            }
        }
    }

    @Override
    public void setAlignment(int val) {
        // The alignment set here is derived again by refreshStyle from the stored value, so the
        // value saved into the line style is what takes effect; lines and layout are then rebuilt.
        super.setAlignment(val);
        LineStyle lineStyle = getItem().getLineStyle();
        if (val == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (val == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (val == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        lineStyle.setAlignment(val);
        refreshStyle();
        initLines();
        refreshLayout();

    }

    @Override
    public void applyFont(String fontFamily, String fontName) {
        // Loads the typeface the same way refreshStyle does: bundled asset first, then the general
        // loader.
        if ((typeface = FontUtils.loadAssetTypeface(fontName)) == null) {
            typeface = FontUtils.loadTypeface(fontName);
        }
        LineStyle lineStyle = getItem().getLineStyle();
        lineStyle.setFontName(fontName);
        lineStyle.setFontFamilyName(fontFamily);
        refreshStyle();
        initLines();
        measureWidth();
        refreshLayout();
    }

    @Override
    public void setFontSize(int value) {
        super.setFontSize(value);
        // The option value is a percentage of the font size unit, so 40 gives 0.4. refreshStyle
        // may then shrink it again to fit the width.
        float fontSize = (float) value / 100f;
        LineStyle lineStyle = getItem().getLineStyle();
        lineStyle.setFontSize(fontSize);
        refreshStyle();
        initLines();
        measureWidth();
        refreshLayout();
    }

    @Override
    public void initLines() {
        // Wraps the whole text once to find line breaks, then lays each wrapped line out on its
        // own. Here height holds the item width and lineWidth accumulates the vertical extent of
        // the stacked lines; both are later enlarged by the item's own shapes.
        super.initLines();
        lineModels = new ArrayList<>();
        lineBuilders = new HashMap<>();
        height = getWidth2();
        lineWidth = 0;
        // Wraps at 99% of the item width, so a width of 400 wraps at 396 pixels.
        int size = (int) (getWidth2() * 0.99F);
        float lineHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);

        String value = getItem().getTextToRender();
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(value, 0, value.length(), textPaint, size)
                .setAlignment(alignment)
                .setIncludePad(true)
                .setLineSpacing(spacingAdd, 1);
        StaticLayout layout = builder.build();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            TextStyle textStyle = pickStyle(i);


            // The first time a style is seen, its current colour, or the override stored for it,
            // is remembered as the original colour that applyFilter later matches keys against. A
            // missing override is null, which isEmpty treats as empty.
            if (TextUtils.isEmpty(textStyle.getFontColorOriginal())) {
                String colorSet = "";

                if (overrideTexts != null && overrideTexts.size() > 0) {
                    colorSet = overrideTexts.get(textStyle.getFontColor());
                }
                if (TextUtils.isEmpty(colorSet)) {
                    textStyle.setFontColorOriginal(textStyle.getFontColor());
                } else {
                    textStyle.setFontColorOriginal(colorSet);
                }
            }

            TextPaint textPaint = createPaint(textStyle);

            LineModel lineModel = new LineModel();
            lineModel.text = value.substring(layout.getLineStart(i), layout.getLineEnd(i));
            // Newlines are dropped, and a single trailing space is removed from lines longer than
            // one character, so the space the wrapper left at a break is not drawn.
            lineModel.text = lineModel.text.replace("\n", "");

            if (lineModel.text.endsWith(" ") && lineModel.text.length() > 1) {
                lineModel.text = lineModel.text.substring(0, lineModel.text.length() - 1);
            }
            lineModel.style = textStyle;
            lineModel.lineIndex = i;

            SpannableStringBuilder spannableString = new SpannableStringBuilder(lineModel.text);
            StaticLayout.Builder lineBuilder = StaticLayout.Builder.obtain(spannableString, 0, lineModel.text.length(), textPaint, size)
                    .setAlignment(alignment)
                    .setIncludePad(false);

            lineModel.layout = lineBuilder.build();
            // Each line layout is built without padding, unlike the wrapping layout, and starts at
            // the item opacity.
            lineModel.layout.getPaint().setAlpha((int) opacityPercent);

            float sp = layout.getLineWidth(i);
            float childMax = lineModel.layout.getHeight();

            for (Shape alSp : textStyle.getShapes()) {
                TransformedSize scale = getScale().copy();

                // Each background shape is scaled to the wrapped line's width, horizontally
                // relative to the canvas width and vertically relative to the font's full line
                // height.
                scale.scaleX = sp / getScale().width;
                scale.scaleY = sp / lineHeight;

                alSp.setTextBackground(true);
                alSp.getMetadata().setColorDict(overrideImages);
                LayerDrawItem childElement = TemplateProject.createShapeItem(alSp, scale, (int) ((getCurrentOpacity()) * 100));

                // The line's left edge in the wrapping layout is kept as the x offset used in
                // draw; it is set only when the style has shapes.
                lineModel.width = layout.getLineLeft(i);
                lineModel.words.add(childElement);

                childMax = Math.max(childElement.getBaseHeight(), childMax);
            }

            // A line occupies the taller of its text layout and its background shapes.
            lineWidth += childMax;
            applyLineSpan(lineModel, spannableString, textStyle);


            lineModels.add(lineModel);
            lineBuilders.put(new Integer(lineModel.lineIndex), spannableString);
        }

        // Adds the gaps between lines, so three lines of 50 pixels with spacingAdd 10 give 170.
        lineWidth += (lineCount - 1) * spacingAdd;
        contentHeight = lineWidth;

        contentHeight = Math.max(contentHeight, layout.getHeight());

        // Centers the text block vertically when the layout is taller than the lines.
        offsetY = (contentHeight - lineWidth) / 2;
        // From here lineWidth holds the full content height and is later raised to the height of
        // any taller shape.
        lineWidth = contentHeight;

        for (Shape extra : getItem().getShapeObjects()) {
            TransformedSize scale = getScale().copy();
            // The item's own shapes span the wrap width horizontally and are scaled vertically to
            // the content height; a shape without its own colour dictionary uses the canvas shape
            // dictionary.
            scale.scaleX = (float) size / getScale().width;
            scale.scaleY = scale.scaleX * scale.width / contentHeight;
            scale.extras = extra.getMetadata().getColorDict() == null ? getItem().getShapeColorDict() : extra.getMetadata().getColorDict();

            extra.setTextBackground(true);
            LayerDrawItem item = TemplateProject.createShapeItem(extra, scale, (int) ((getCurrentOpacity()) * 100));

            if (item.getBaseWidth() > height) {
                height = item.getBaseWidth();
            }

            if (item.getBaseHeight() > lineWidth) {
                lineWidth = item.getBaseHeight();
            }
            lines.add(item);
        }

        // getChildScale substitutes 1 when this ratio is zero.
        widthToHeight = getWidth2() / getHeight2();

    }

    @Override
    public void applyLetterSpacing(float val) {
        // The new letter spacing is stored in the line style and takes effect through the rebuild
        // that follows.
        super.applyLetterSpacing(val);
        LineStyle lineStyle = getItem().getLineStyle();
        lineStyle.setLetterSpacing(val);
        refreshStyle();
        initLines();
        refreshLayout();
    }

    public float computeLetterSpacing() {

        // Finds the largest letter spacing at which the longest word still fits the width,
        // stepping by half a unit each time (count 0, 5, 10 and so on). It returns 70% of the
        // first value that no longer fits. An empty word stops the loop at once and yields 0.
        String longestWord = longestWord();
        Rect bounds = new Rect();
        TextPaint textPaint = createTextPaint();

        textPaint.getTextBounds(longestWord, 0, longestWord.length(), bounds);

        float fixRatio = getScale().width * getScale().scaleX / getScale().width;


        boolean inside = true;
        int count = 0;
        float value = 0.0f;
        // Widens the letter spacing until the longest word no longer fits the width.
        while (inside) {
            // Converts the step into the same relative spacing formula used by refreshStyle,
            // divided by the text size.
            value = ((count) / 10f) * getScale().width * 0.1f * fixRatio / textSize;
            textPaint.setLetterSpacing(value);
            if (!longestWord.isEmpty() && textPaint.measureText(longestWord) < getWidth2()) {
                inside = true;
            } else {
                inside = false;
            }
            count += 5;
        }

        return value * 0.7f;
    }


    @Override
    public void applyLineSpacing(float val) {
        // The new line spacing is stored and only enters spacingAdd on the refreshStyle call that
        // follows.
        super.applyLineSpacing(val);
        LineStyle lineStyle = getItem().getLineStyle();
        lineStyle.setLineSpacing(val);
        refreshStyle();
        initLines();
        refreshLayout();
    }

    public String longestWord() {


        // Newlines count as word separators. Splitting with a negative limit keeps trailing empty
        // strings, so the array has one slot per space-separated token, including empty tokens
        // between consecutive spaces.
        String val = getItem().getTextToRender().replaceAll("\n", " ");
        String[] textWords = val.split(" ", -1);

        String pendingWord = "";
        int wordCount = 0;

        // The appended space makes the scan below flush the last word into the array.
        val = val + " ";
        for (int i = 0; i < val.length(); i++) {
            if (val.charAt(i) != ' ') {
                pendingWord = pendingWord + val.charAt(i);
            } else {
                if (textWords.length > wordCount) {
                    textWords[wordCount] = pendingWord;
                    wordCount++;
                    pendingWord = "";
                }
            }
        }


        // Returns the first token of the greatest length; an empty text returns an empty string.
        String bigWord = textWords[0];
        String smallWord = textWords[0];

        for (int i = 0; i < wordCount; i++) {
            if (smallWord.length() > textWords[i].length()) {
                smallWord = textWords[i];
            }
            if (bigWord.length() < textWords[i].length()) {
                bigWord = textWords[i];
            }
        }
        return bigWord;
    }

    @Override
    public void applyChildAlpha(int val) {
        // Stores the new alpha, applies it to every line paint and background shape paint,
        // rebuilds the spans so the fill and outline colours pick it up, and passes it to the
        // item's own shapes.
        super.applyChildAlpha(val);
        getItem().getLineStyle().setAlpha(val);
        for (LineModel modelVal : lineModels) {
            modelVal.layout.getPaint().setAlpha(toAlpha(getItem().getLineStyle().getAlphaFraction()));

            if (modelVal.words != null && modelVal.words.size() > 0) {
                for (LayerDrawItem drawItem : modelVal.words) {
                    drawItem.getPaint().setAlpha(toAlpha(getItem().getLineStyle().getAlphaFraction()));
                }
            }

            applyLineSpan(modelVal, lineBuilders.get(lineModels.indexOf(modelVal)), modelVal.style);
        }

        if (lines != null) {
            for (LayerDrawItem drawItem : lines) {
                drawItem.applyChildAlpha(val);
            }
        }

    }

    @Override
    public void setOutlineColor(TemplateKey val) {
        // Setting a colour also switches the outline on, and every line receives the colour as its
        // altered outline colour, which applyLineSpan prefers.
        super.setOutlineColor(val);
        getItem().getLineStyle().setOutlineEnabled(true);
        getItem().getLineStyle().setOutlineColor(val.label);


        for (int i = 0; i < lineModels.size(); i++) {
            lineModels.get(i).style.setOutlineColorAltered(val.label);

            applyLineSpan(lineModels.get(i), lineBuilders.get(i), lineModels.get(i).style);
        }
    }

    @Override
    public void setOutlineOpacity(int val) {
        // Changing the opacity also switches the outline on before the spans are rebuilt.
        super.setOutlineOpacity(val);
        getItem().getLineStyle().setOutlineEnabled(true);

        for (int i = 0; i < lineModels.size(); i++) {
            LineStyle lineStyle = getItem().getLineStyle();
            lineStyle.setOutlineOpacity(val);
            applyLineSpan(lineModels.get(i), lineBuilders.get(i), lineModels.get(i).style);
        }
    }


    @Override
    public void setOutlineThickness(int val) {
        super.setOutlineThickness(val);
        // Changing the thickness also switches the outline on and stores the thickness as a
        // string. An outline opacity of 100 is filled in when none is stored.
        getItem().getLineStyle().setOutlineEnabled(true);
        for (int i = 0; i < lineModels.size(); i++) {
            LineStyle lineStyle = getItem().getLineStyle();
            lineStyle.setOutlineThickness(String.valueOf(val));
            applyLineSpan(lineModels.get(i), lineBuilders.get(i), lineModels.get(i).style);

            if (TextUtils.isEmpty(lineStyle.getOutlineOpacityString())) {
                lineStyle.setOutlineOpacity(100);
            }
        }
    }

    @Override
    public void setScaleInfo(AspectRatio info) {
        // A new aspect ratio changes the scale that every size formula depends on, so the full
        // rebuild runs.
        super.setScaleInfo(info);
        refreshStyle();
        initLines();
        refreshLayout();
    }

    public float computeFitWidth() {

        // Estimates the font size at which the longest word would span 90% of the width, assuming
        // width grows linearly with size. A size of 0.4, a width of 400 and a word 200 pixels wide
        // give 0.4 * 2 * 0.9 = 0.72. An empty word measures zero and returns the current size
        // unchanged.
        LineStyle lineStyle = getItem().getLineStyle();
        String longestWord = longestWord();
        longestWord.replaceAll("\n", " ");
        Rect bounds = new Rect();

        textPaint.getTextBounds(longestWord, 0, longestWord.length(), bounds);
        if (bounds.width() == 0) {
            return (float) lineStyle.getFontSize();
        }
        float ratio = getWidth2() / bounds.width();


        wrapWidth = (float) (lineStyle.getFontSize() * ratio) * 0.9f;

        return wrapWidth;
    }

    @Override
    public float getPrimaryScale() {
        // The parent's result is discarded; the fitted font size is returned instead.
        super.getPrimaryScale();
        return computeFitWidth();
    }

    @Override
    public float getPrimaryRatio() {
        super.getPrimaryRatio();
        // Clamps the letter spacing estimate to the range 0.4 to 1.
        return Math.min(1, Math.max(0.4f, computeLetterSpacing()));
    }

    @Override
    public float getCurrentOpacity() {
        // The line style's alpha fraction takes precedence over the opacity kept by the parent.
        if (getItem().getLineStyle() != null) {
            return getItem().getLineStyle().getAlphaFraction();
        }
        return super.getCurrentOpacity();
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType optionType) {
        // For THICKNESS this call toggles the outline on or off, rebuilds every line's span and
        // returns the new state, rather than only answering the query.
        if (optionType == FilterCreater.OptionType.THICKNESS) {
            getItem().getLineStyle().setOutlineEnabled(!getItem().getLineStyle().isOutlineEnabled());
            for (int i = 0; i < lineModels.size(); i++) {
                SpannableStringBuilder builder = lineBuilders.get(i);

                CharacterStyle[] characterStyles = builder.getSpans(0, lineModels.get(i).text.length() - 0, CharacterStyle.class);
                for (int j = 0; j < characterStyles.length; j++) {
                    builder.removeSpan(characterStyles[j]);
                }
                applyLineSpan(lineModels.get(i), lineBuilders.get(i), lineModels.get(i).style);

            }
            return getItem().getLineStyle().isOutlineEnabled();
        }
        return super.supportsOption(optionType);
    }

    @Override
    public int getOptionValue(FilterCreater.OptionType optionType) {
        return super.getOptionValue(optionType);
    }

    @Override
    public void setTextRecursive(String text) {
        // Only fitTextSize runs, not refreshStyle, so a longer text can shrink the font while a
        // shorter one keeps the reduced size.
        super.setTextRecursive(text);

        getItem().setTextToRender(text);

        fitTextSize(getItem().getLineStyle());
        initLines();

        measureWidth();
        refreshLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        // Translations accumulate: the item's own shapes are drawn after the extraSpacing shift,
        // then each line is moved down by the previous line's advance, starting with offsetY. The
        // final restore undoes them all.
        super.draw(canvas);
        canvas.save();
        canvas.translate(0, extraSpacing);
        for (LayerDrawItem line : lines) {
            line.draw(canvas);
        }

        float childMaxArea = offsetY;
        for (LineModel model : lineModels) {
            canvas.translate(0, childMaxArea);
            float childMax = 0;
            for (LayerDrawItem therein : model.words) {
                // Background shapes are shifted to the line's left edge and shifted back, so the
                // text layout itself is drawn at x 0.
                canvas.translate(model.width, 0);
                therein.draw(canvas);
                childMax = therein.getBaseHeight();
                canvas.translate(-model.width, 0);
            }
            model.layout.draw(canvas);

            // The next line moves down by the taller of this layout and its last shape, plus
            // spacingAdd, but never by less than the first line's ascent.
            childMaxArea = Math.max(model.layout.getHeight(), childMax) + spacingAdd;
            float lineAscent = model.layout.getLineAscent(0);
            float abs = Math.abs(lineAscent);
            if (childMaxArea < abs) {
                childMaxArea = Math.abs(lineAscent);
            }
        }
        canvas.restore();
    }

    @Override
    public void applyDimension(float width, float height, int dimensionType) {
        // Refreshes wrapWidth for the new dimensions.
        super.applyDimension(width, height, dimensionType);
        computeFitWidth();
    }

    @Override
    protected void onSizeChanged(float wrapWidth) {
        super.onSizeChanged(wrapWidth);


        // After rebuilding the lines, the font size is derived back from the current text size by
        // inverting the refreshStyle formula, so a text size of 160 with a width of 1000 and
        // scaleX 1 stores 0.32.
        initLines();

        float fixRatio = getScale().width * getScale().scaleX / getScale().width;
        float fontSizeVal = (textSize / (getScale().width * 0.5f * fixRatio));
        getItem().getLineStyle().setFontSize(fontSizeVal);

    }

    @Override
    public void collectEffects(List<TemplateKey> models) {
        // Reports item shapes whose colour has an entry in their own dictionary. For the second
        // canvas type it reports each text style's colour and its shapes' colours, with the list
        // position as the selection index.
        super.collectEffects(models);
        GlobalCanvas canvasItem = getItem();
        if (canvasItem.getShapeObjects() != null && canvasItem.getShapeObjects().size() > 0) {
            for (Shape shape : canvasItem.getShapeObjects()) {
                Map<String, String> extras = shape.getMetadata().getColorDict();
                if (extras != null && extras.containsKey(shape.getMetadata().getColor())) {
                    models.add(TemplateOptionsPanel.createModel(shape.getMetadata().getColor(), extras.get(shape.getMetadata().getColor())));
                }

            }
        }
        int index = 0;
        if (canvasItem.isCanvasType2()) {
            for (TextStyle style : canvasItem.getLineStyle().getTextStyles()) {

                // When locked, the outline colour is reported instead, with the altered colour
                // first, then the style's outline colour, then the original font colour when both
                // are null.
                if (this.useAltText) {
                    String c = getItem().getLineStyle().getOutlineColor();
                    if (!TextUtils.isEmpty(style.getOutlineColorAltered())) {
                        c = style.getOutlineColorAltered();
                    }
                    if (c == null) {
                        c = style.getFontColorOriginal();
                    }

                    String key = c;
                    if (key == null) {
                        key = style.getFontColorOriginal();
                    }
                    models.add(TemplateOptionsPanel.createModel(key, c));
                } else {

                    // The overridden colour is reported under the current font colour when one
                    // exists; otherwise the original and current colours are paired.
                    if (overrideTexts != null && overrideTexts.containsKey(style.getFontColor())) {
                        models.add(TemplateOptionsPanel.createSelectedModel(style.getFontColor(), overrideTexts.get(style.getFontColor()), index));
                    } else {
                        models.add(TemplateOptionsPanel.createSelectedModel(style.getFontColorOriginal(), style.getFontColor(), index));
                    }
                }


                List<Shape> shapes = style.getShapes();
                if (shapes != null) {
                    for (Shape shape : shapes) {
                        models.add(TemplateOptionsPanel.createModel(shape.getMetadata().getOriginalColor(), shape.getMetadata().getColor()));
                    }
                }
                index++;
                // Without repetition only the first text style is used.
                if (canvasItem.getLineStyle().getRepeatType() == 0) {
                    break;
                }
            }
        }
    }

    @Override
    public void collectOverlays(List<TemplateKey> models) {
        // For the second canvas type the line style's outline colour is reported; every style's
        // non-empty altered outline colour is added for any canvas type.
        super.collectOverlays(models);
        GlobalCanvas canvasItem = getItem();
        if (canvasItem.isCanvasType2()) {
            LineStyle style = canvasItem.getLineStyle();
            models.add(TemplateOptionsPanel.createModel(style.getOutlineColor(), style.getOutlineColor()));
        }


        List<TextStyle> styles = canvasItem.getLineStyle().getTextStyles();
        if (styles != null) {
            for (TextStyle style : styles) {
                if (style != null) {
                    if (!TextUtils.isEmpty(style.getOutlineColorAltered())) {
                        models.add(TemplateOptionsPanel.createModel(style.getOutlineColorAltered(), style.getOutlineColorAltered()));
                    }
                }
            }
        }


    }

    @Override
    public void collectTexts(List<TemplateKey> models) {
        // Only the second canvas type reports shape colours, each paired with its dictionary
        // override when one exists or else with its original colour.
        super.collectTexts(models);
        GlobalCanvas canvasItem = getItem();

        if (canvasItem.isCanvasType2()) {
            List<TextStyle> styles = canvasItem.getLineStyle().getTextStyles();

            List<Shape> listShapes = canvasItem.getShapeObjects();
            if (listShapes != null) {
                for (Shape shape : listShapes) {
                    Map<String, String> extras = shape.getMetadata().getColorDict();
                    if (extras != null && extras.containsKey(shape.getMetadata().getColor())) {
                        models.add(TemplateOptionsPanel.createModel(shape.getMetadata().getColor(), extras.get(shape.getMetadata().getColor())));
                    } else {
                        models.add(TemplateOptionsPanel.createModel(shape.getMetadata().getOriginalColor(), shape.getMetadata().getColor()));
                    }
                }
            }
        }
    }

    @Override
    public void setAnimation(Keyframe frameVal) {
        // Background shape paints take the alpha for this frame, and spans are rebuilt because
        // applyLineSpan scales colours by the current animation.
        super.setAnimation(frameVal);

        for (LineModel modelVal : lineModels) {
            if (modelVal.words != null && modelVal.words.size() > 0) {
                for (LayerDrawItem drawItem : modelVal.words) {
                    drawItem.getPaint().setAlpha(getAlphaFor(getItem().getLineStyle().getAlphaFraction()));
                }
            }

            applyLineSpan(modelVal, lineBuilders.get(lineModels.indexOf(modelVal)), modelVal.style);
        }

        for (DrawItem item : lines) {
            item.setAnimation(frameVal);
        }
    }

    @Override
    public void setLocked(boolean val) {
        super.setLocked(val);
        // Locking switches collectEffects to reporting outline colours.
        useAltText = val;
    }

    @Override
    public float getChildScale() {
        return widthToHeight == 0 ? 1 : widthToHeight;
    }

    @Override
    public float getTopY() {
        // Matches the extraSpacing shift that draw applies before painting.
        return super.getTopY() + extraSpacing;
    }

    @Override
    public float getHeight2() {
        // Height is the content height computed by initLines, not the stored item height.
        return contentHeight;
    }

    @Override
    public void applyColorRecursive(int alpha) {
        super.applyColorRecursive(alpha);
    }

    /**
     * alphaPercent is a percentage. 100 returns the color with its own alpha unchanged. Other values
     * replace the alpha with alphaPercent * 256 / 100, so 50 gives 128 and 0 gives 0.
     */
    @Override
    public int withAlpha(int color, int alphaPercent) {
        if (alphaPercent == 100) {
            return color;
        }
        return Color.argb(alphaPercent * 256 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public boolean isFlaggedInGroup() {
        // An item counts as flagged in a group exactly when its outline is enabled.
        return getItem().getLineStyle().isOutlineEnabled();
    }

}
