/*
 * Paints a translucent mask over the whole view with a clear window cut out, plus a laser line
 * across the window's middle whose alpha pulses. calculateWindow rebuilds windowRect and the mask
 * path whenever the size or isQrCode changes, and onDraw only paints what it built. The animator
 * starts on construction and stops on detach.
 */
package com.rennezo.libcamera.scanner

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.rennezo.libcamera.R

class ScannerOverlayView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs) {

    private val overlayPaint = Paint().apply {
        color = ResourcesCompat.getColor(resources, R.color.viewfinder_mask, context.theme)
        style = Paint.Style.FILL
    }
    private val linePaint = Paint().apply {
        color = ResourcesCompat.getColor(resources, R.color.viewfinder_laser, context.theme)
        // Keeps the stroke at 2 dp whatever the screen density.
        strokeWidth = 2f * resources.displayMetrics.density
        style = Paint.Style.STROKE
    }
    private val path = Path()
    private val windowRect = RectF()

    /**
     * Alpha fades 0 to 255 over 800 ms and back, forever, and every step triggers a redraw.
     */
    private val lineAnimator = ValueAnimator.ofInt(0, 255).apply {
        duration = 800
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            linePaint.alpha = it.animatedValue as Int
            invalidate()
        }
    }

    /**
     * Before layout, width is 0, so the recalculation returns early and onSizeChanged builds the
     * window later.
     */
    var isQrCode: Boolean = true
        set(value) {
            field = value
            calculateWindow()
            invalidate()
        }

    /**
     * Returns a copy, so callers cannot change the rect that is drawn.
     */
    val overlayRect: RectF
        get() = RectF(windowRect)

    init {
        lineAnimator.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateWindow()
    }

    private fun calculateWindow() {
        val width = width.toFloat()
        val height = height.toFloat()
        if (width <= 0f || height <= 0f) return

        if (isQrCode) {
            // The square spans 70% of the shorter side; on 1080x1920 it is 756 px, at left 162 and
            // top 582.
            val windowSize = minOf(width, height) * 0.7f
            val leftX = (width - windowSize) / 2
            val topY = (height - windowSize) / 2
            windowRect.set(leftX, topY, leftX + windowSize, topY + windowSize)
        } else {
            // The band spans 80% of the width and 10% of the height; on 1080x1920 it is 864x192,
            // at left 108 and top 864.
            val windowWidth = width * 0.8f
            val windowHeight = height * 0.1f
            val leftX = (width - windowWidth) / 2
            val topY = (height - windowHeight) / 2
            windowRect.set(leftX, topY, leftX + windowWidth, topY + windowHeight)
        }

        path.reset()
        path.addRect(0f, 0f, width, height, Path.Direction.CW)
        // The opposite winding makes the window a hole under the default nonzero fill, so the mask
        // leaves it clear.
        path.addRect(windowRect, Path.Direction.CCW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, overlayPaint)
        // Until a size is known, windowRect stays empty and the line collapses to a point at the
        // origin.
        val lineY = windowRect.centerY()
        canvas.drawLine(windowRect.left, lineY, windowRect.right, lineY, linePaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lineAnimator.cancel()
    }
}
