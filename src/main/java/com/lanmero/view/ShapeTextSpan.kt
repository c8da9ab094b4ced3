/*
 * Draws a run of text itself instead of using the normal rendering: a template shape behind the
 * text, then an optional stroke pass, a fill pass, and a shape in front. Each shape is built from
 * parentParams scaled to the run's width and drawn with the paint's alpha, taking the shape's
 * color dictionary when the params carry no extras. getSize reports the plain text width and font
 * metrics. draw leaves the shared paint with no shader, the fill color and fill style.
 */
package com.lanmero.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import com.lanmero.template.models.Shape
import com.lanmero.template.models.TransformedSize
import com.lanmero.template.project.TemplateProject
import com.lanmero.text.textmodel.TextShadow

class ShapeTextSpan(
    private var shape: Shape?,
    private val parentParams: TransformedSize,
    private val strokeColor: Int,
    private val strokeWidth: Float,
    private val fillColor: Int,
    shadow: TextShadow?,
    private val bounds: Rect?,
    private var mode:Int
) : ReplacementSpan() {


    private val baseSize = 50F

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        // A shape with zOrder 0 is drawn behind the text.
        shape?.let {shape->
            if (shape.zOrder == 0){
                val fontMetrics = paint.getFontMetrics()
                val height = (fontMetrics.descent - fontMetrics.ascent)
                val widthFloat = paint.measureText(text, start, end).toInt()
                val params = parentParams.copy()
                // Both scales use the run width, so a 120 px run with params width 60 and line
                // height 40 gives scaleX 2 and scaleY 3.
                params.scaleX = widthFloat.toFloat().div(params.width)
                params.scaleY = widthFloat.toFloat().div(height)
                if (params.extras == null){
                    params.extras = shape.metadata.colorDict
                }
                val drawItem = TemplateProject.createShapeItem(shape,params,paint.alpha)

                // Moves the origin to the run's ascent line, because y minus (descent minus ascent
                // minus descent) is y plus ascent. With ascent -30 and descent 10, the shape is
                // placed 30 px above the baseline.
                canvas.translate(x, y.toFloat() - (height -paint.fontMetrics.descent))
                drawItem.draw(canvas)
                // Undoes the same translation so the text passes below draw at the original
                // baseline.
                canvas.translate(-x, - (y.toFloat() - (height -paint.fontMetrics.descent)))
            }
        }


        // White strokes are skipped.
        if(strokeWidth > 0 && strokeColor != Color.WHITE){
            // The shader is cleared so the solid stroke color is used.
            paint.shader = null
            paint.color = strokeColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
        // Fill is always drawn after the stroke and covers the inner half of any stroke.
        paint.shader = null
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        canvas.drawText(text, start, end, x, y.toFloat(), paint)




        // A shape with a positive zOrder is drawn over the text.
        shape?.let {shape->
            if (shape.zOrder > 0){
                val fontMetrics = paint.getFontMetrics()
                val height = (fontMetrics.descent - fontMetrics.ascent)
                val widthFloat = paint.measureText(text, start, end).toInt()
                val params = parentParams.copy()
                params.scaleX = widthFloat.toFloat().div(params.width)
                params.scaleY = widthFloat.toFloat().div(height)
                if (params.extras == null){
                    params.extras = shape.metadata.colorDict
                }
                val drawItem = TemplateProject.createShapeItem(shape,params,paint.alpha)
                canvas.translate(x, y.toFloat() - (height -paint.fontMetrics.descent))
                drawItem.draw(canvas)
                canvas.translate(-x, - (y.toFloat() - (height -paint.fontMetrics.descent)))
            }
        }



    }

    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        // A null fontMetricsInt asks only for width; otherwise it takes the paint's metrics so the
        // line height stays unchanged.
        if (fontMetricsInt != null) {
            val paintMetrics = paint.fontMetricsInt
            if (paintMetrics != null) {
                fontMetricsInt.bottom = paintMetrics.bottom
                fontMetricsInt.top = paintMetrics.top
                fontMetricsInt.ascent = paintMetrics.ascent
                fontMetricsInt.descent = paintMetrics.descent
                fontMetricsInt.leading = paintMetrics.leading
            }
        }
        val textSub = text.toString().substring(start until end);
        return paint.measureText(textSub).toInt()

    }
}
