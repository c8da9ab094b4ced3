/*
 * Replaces normal text rendering for a span with an optional outline pass in strokeColor and a
 * fill pass in fillColor, both at the same baseline. getSize reports the run's width and copies
 * the paint's font metrics, so the line keeps its usual height.
 */
package app.batch

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import com.lanmero.application.LanmeroApplication
import com.lanmero.text.textmodel.TextShadow
import ui.metrics.DisplayUtils

internal class StrokeTextSpan(
    private val strokeColor: Int,
    private val strokeWidth: Float,
    private val fillColor: Int,
    shadow: TextShadow?,
    private val bounds: Rect?
) :
    ReplacementSpan() {
    private val lineHeight = 50f
    /**
     * The width is the measured width of the characters from start to end, truncated to Int.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null && paint.fontMetricsInt != null) {
            fm!!.bottom = paint.fontMetricsInt.bottom
            fm.top = paint.fontMetricsInt.top
            fm.descent = paint.fontMetricsInt.descent
            fm.ascent = paint.fontMetricsInt.ascent
            fm.leading = paint.fontMetricsInt.leading
        }
        return paint.measureText(text.toString().substring(start until end)).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        paint.clearShadowLayer()
        DisplayUtils.spToPixels(LanmeroApplication.getInstance(), 15f)
        // outline pass first, then the fill is drawn on top of it
        if (strokeWidth > 0.0f) {
            // Clearing the shader makes the solid color apply. A stroke width of zero or less
            // skips this outline pass entirely.
            paint.shader = null
            paint.color = strokeColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
        paint.shader = null
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        // The paint is left in FILL style with fillColor after drawing.
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
    }

}
