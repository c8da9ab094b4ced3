/*
 * Builds a vertical column of a 44dp ring-framed icon above an 11sp white title, padded 6dp on
 * every side. setValue and setEnableProgress write straight into the inner RingImageView's package
 * fields and invalidate it, so its onDraw repaints the ring and arc from them. setActive changes
 * only the selected state and the alpha of the whole entry. The constructor calls setActive(false,
 * false), so a new entry starts dimmed with no animation.
 */
package adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.util.Utils;

/**
 * One adjustment entry of the template options strip: an icon in a ring and a title. The ring
 * shows the entry's value (-100..100, an arc from the top, clockwise for positive values) while
 * progress is enabled; the active entry is drawn fully opaque.
 */
public class AdjustmentItemView extends LinearLayout {

    /**
     * Holds the value and the progress flag that the ring is drawn from; the outer view keeps no
     * copy of either.
     */
    private final RingImageView imageView;
    private final TextView titleView;

    public AdjustmentItemView(Context context) {
        this(context, null);
    }

    public AdjustmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = Utils.dpToPx(6);
        setPadding(padding, padding, padding, padding);

        imageView = new RingImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int size = Utils.dpToPx(44);
        addView(imageView, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setTextColor(Color.WHITE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.dpToPx(4);
        addView(titleView, titleParams);
        setActive(false, false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setValue(int value) {
        // Clamps to -100..100 so the arc never passes one full turn: 250 becomes 100, a full 360°
        // sweep, and -250 becomes -100.
        imageView.value = Math.max(-100, Math.min(100, value));
        // Writing the field does not trigger a redraw by itself, so the ring is invalidated
        // explicitly here and in setEnableProgress.
        imageView.invalidate();
    }

    public void setEnableProgress(boolean enabled) {
        imageView.showProgress = enabled;
        imageView.invalidate();
    }

    /**
     * Marks the entry as the selected one; with animate the change fades in.
     */
    public void setActive(boolean active, boolean animate) {
        // Inactive entries sit at 60% opacity, so the chosen entry stands out against the others.
        float alpha = active ? 1f : 0.6f;
        setSelected(active);
        if (animate) {
            // The animator starts from the view's current alpha, so a fade cut short by another
            // call continues from where it stopped over the next 150 ms.
            animate().alpha(alpha).setDuration(150).start();
        } else {
            setAlpha(alpha);
        }
    }

    /**
     * Draws the image first and then paints over it: a translucent full ring, plus a white arc
     * when showProgress is set and value is nonzero.
     */
    private static class RingImageView extends androidx.appcompat.widget.AppCompatImageView {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        int value;
        boolean showProgress;

        RingImageView(Context context) {
            super(context);
            float stroke = Utils.dpToPx(2);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(stroke);
            // White at alpha 0x66 (102 of 255, about 40%), so the full ring reads as a faint track
            // under the opaque progress arc.
            ringPaint.setColor(0x66FFFFFF);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(stroke);
            progressPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A stroke is centred on the oval's edge, so insetting by the whole stroke width keeps
            // the stroke inside the view's bounds.
            float inset = ringPaint.getStrokeWidth();
            rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawOval(rect, ringPaint);
            if (showProgress && value != 0) {
                // Starts at -90° (12 o'clock) and sweeps 3.6° per unit, clockwise for positive
                // sweeps: value 25 gives +90° to 3 o'clock, and -50 gives -180° anticlockwise to 6
                // o'clock.
                canvas.drawArc(rect, -90, 360f * value / 100f, false, progressPaint);
            }
        }
    }
}
