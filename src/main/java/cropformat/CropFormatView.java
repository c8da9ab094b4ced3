/*
 * Builds each entry as a vertical stack: an icon ImageView and a FormatBox, both square at
 * formatHeight, then the title. Callers hide one of the first two with the visibility setters.
 * computeAspectRatio maps a format type to a width-over-height ratio, setFormatSize hands that
 * ratio to the box, and the box fits an outline of that ratio inside its square when it draws.
 * Selecting the entry or the box turns the outline white, and focus sets the opacity.
 */
package cropformat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;

/**
 * One entry of a crop-format strip: either an icon (flip, rotate, fit) or an outlined box drawn in
 * the entry's aspect ratio, with its title below.
 */
public class CropFormatView extends LinearLayout {

    private final ImageView imageView;
    private final FormatBox formatBox;
    private final TextView titleView;
    /**
     * Side of the square slots for the icon and the box; starts at 28 dp.
     */
    private int formatHeight;

    public CropFormatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = Utils.dpToPx(8);
        setPadding(padding, padding, padding, padding);
        formatHeight = Utils.dpToPx(28);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, new LayoutParams(formatHeight, formatHeight));

        formatBox = new FormatBox(context);
        // Both the icon and the box are visible until a visibility setter hides one.
        addView(formatBox, new LayoutParams(formatHeight, formatHeight));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setTextColor(Color.WHITE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.dpToPx(4);
        addView(titleView, titleParams);
    }

    /**
     * Width over height of a crop format. Free and fit formats take the bitmap's own ratio; the
     * named presets use the sizes of those targets; an unknown type gives 1, a square.
     */
    public static double computeAspectRatio(FilterCreater.FilterType type, double bitmapRatio) {
        switch (type) {
            case TRANSFORM_CROP_CUSTOM:
            case TRANSFORM_ORIGINAL:
            case TRANSFORM_VIDEO_FIT:
            case TRANSFORM_FIT:
                // These four pass the caller's ratio through unchanged.
                return bitmapRatio;
            case F16x9:
            case TRANSFORM_CROP_16R9:
            case TWITTER:
            case YOUTUTBE:
                // E.g. F16x9 returns about 1.778, and F9x19p5 further down returns about 0.4615.
                return 16.0 / 9.0;
            case F9x16:
            case TRANSFORM_CROP_9R16:
            case SNAPCHAT:
                return 9.0 / 16.0;
            case INSTA_STORY:
                return 0.5625;
            case F3x2:
            case TRANSFORM_CROP_3R2:
                return 1.5;
            case F2x3:
            case TRANSFORM_CROP_2R3:
            case PININTEREST:
                return 2.0 / 3.0;
            case F4x3:
            case TRANSFORM_CROP_4R3:
                return 4.0 / 3.0;
            case F3x4:
            case TRANSFORM_CROP_3R4:
                return 0.75;
            case F2p35x1:
                return 2.35;
            case F9x19p5:
                return 9.0 / 19.5;
            case F19p5x9:
                return 19.5 / 9.0;
            case F2x1:
                return 2.0;
            case F8x3:
                return 8.0 / 3.0;
            case BLOGPOST:
                return 1.78;
            case FBCOVER:
                return 2.628205;
            case FBAD:
                return 1.910828;
            default:
                // Any type not listed above gets a square.
                return 1.0;
        }
    }

    public void setFormatHeight(int height) {
        formatHeight = height;
        imageView.getLayoutParams().width = height;
        imageView.getLayoutParams().height = height;
        // Only the box's height follows here; its width changes only through setFormatSize.
        formatBox.getLayoutParams().height = height;
        requestLayout();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    public void setFormatVisibility(int visibility) {
        formatBox.setVisibility(visibility);
    }

    public void setImageResouce(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Sizes the outlined box to the format's ratio within the format height: wide formats keep
     * the height's width and shrink in height, tall ones keep the height.
     */
    public void setFormatSize(FilterCreater.FilterType type, double bitmapRatio) {
        double ratio = computeAspectRatio(type, bitmapRatio);
        formatBox.ratio = (float) ratio;
        // The box view itself stays a formatHeight square; the ratio only shapes the outline
        // FormatBox draws inside it.
        formatBox.getLayoutParams().width = formatHeight;
        formatBox.getLayoutParams().height = formatHeight;
        formatBox.requestLayout();
        // Redraws so the new ratio shows even when the layout size stays the same.
        formatBox.invalidate();
    }

    /**
     * A focused entry draws its box and icon fully opaque; the others are dimmed.
     */
    public void setFocus(boolean focus) {
        float alpha = focus ? 1f : 0.6f;
        formatBox.setAlpha(alpha);
        imageView.setAlpha(alpha);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The box colours its outline by this entry's selected state, so it is redrawn along with
        // it.
        formatBox.invalidate();
    }

    private static class FormatBox extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        /**
         * Width over height of the outline; set by setFormatSize, and 1 until then.
         */
        float ratio = 1f;

        FormatBox(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.dpToPx(1.5f));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The inset equals the stroke width, which is also the corner radius, so the stroked
            // outline stays inside the view.
            float inset = paint.getStrokeWidth();
            float availableWidth = getWidth() - 2 * inset;
            float availableHeight = getHeight() - 2 * inset;
            float width = availableWidth;
            // Fits the ratio to the width first and falls back to the height when the result is
            // too tall. E.g. an 84 px square with a 4.5 px stroke leaves 75: 16:9 gives 75 by
            // about 42.2, and 9:16 gives about 42.2 by 75.
            float height = width / ratio;
            if (height > availableHeight) {
                height = availableHeight;
                width = height * ratio;
            }
            float left = (getWidth() - width) / 2f;
            float top = (getHeight() - height) / 2f;
            rect.set(left, top, left + width, top + height);
            // White when either the box or its parent entry is selected; the cast relies on the
            // box's parent being a view, as it is inside this class.
            paint.setColor(isSelected() || ((View) getParent()).isSelected() ? Color.WHITE : Color.GRAY);
            canvas.drawRoundRect(rect, inset, inset, paint);
        }
    }
}
