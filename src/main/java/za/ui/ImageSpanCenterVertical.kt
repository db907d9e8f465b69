/*
 * Draws an image span shifted up from the line bottom by half the font descent.
 */
package za.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class ImageSpanCenterVertical(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val b = drawable
        canvas.save()
        val fm: Paint.FontMetricsInt = paint.fontMetricsInt
        // For example, bottom 100, bounds bottom 40 and descent 8 give 100 − 40 − 4 = 56; save and
        // restore keep the shift off later drawing.
        val transY = bottom - b.bounds.bottom - fm.descent / 2f
        canvas.translate(x, transY)
        b.draw(canvas)
        canvas.restore()
    }
}
