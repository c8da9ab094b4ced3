package style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanmero.util.Utils;

/**
 * Sizes and paints of the crop overlay: the corner handle size and stroke (in pixels), the dim
 * paint outside the crop rectangle, the grid lines, the corner handles and the border.
 */
public class CropStyle {

    public static float getBaseSize() {
        return Utils.dpToPx(20);
    }

    public static float getStrokeSize() {
        return Utils.dpToPx(3);
    }

    public static Paint getDimPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.argb(160, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint getGridPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(170, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        return paint;
    }

    public static Paint getCornerPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getStrokeSize());
        return paint;
    }

    public static Paint getBorderPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dpToPxFor(context, 1));
        return paint;
    }
}
