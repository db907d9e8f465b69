/*
 * Draws a camera overlay whose middle is cut open to a chosen aspect ratio. Once setAspectRatio
 * has stored a ratio, dispatchDraw asks PhotoProcessor.getAspectRatioArea for the centred area of
 * that ratio and clears it with a CLEAR-mode paint. It then outlines a smaller inset shape with a
 * dashed stroke: an oval when the ratio is square, otherwise a rectangle. It ends by drawing a
 * tooltip strip with an icon and text below that shape. isLandscape is passed as the isRotated
 * flag, so it swaps width and height when the area is computed, and isDocument only picks the
 * tooltip text.
 */
package com.rennezo.libcamera.camerax

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.rennezo.libcamera.R
import util.buildVersionIsBelowOrAt

/**
 * [ViewGroup] to be added on top of the [PreviewView]. Given an aspect ratio for the overlay, it
 * takes care of drawing the hole in the middle of the view.
 */
class Viewport @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * CLEAR mode sets every pixel it covers to fully transparent, so drawing with this paint cuts
     * holes rather than painting.
     */
    private val eraser = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * The dash pattern alternates the dash length and gap dimens, and phase 0 starts each outline
     * on a dash.
     */
    private val stroke = Paint().apply {
        isAntiAlias = true
        strokeWidth = context.resources.getDimension(R.dimen.camera_viewport_stroke_width)
        color = Color.WHITE
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(
            floatArrayOf(
                context.resources.getDimension(R.dimen.camera_viewport_stroke_dash_length),
                context.resources.getDimension(R.dimen.camera_viewport_stroke_dash_gap)
            ),
            0f
        )
    }

    /**
     * Null until setAspectRatio runs. Kept as x/y in float so a square ratio can be detected by
     * comparing to 1f: 200,200 gives 1f, while 200,300 gives about 0.667.
     */
    private var currentAspectRatio: Float? = null

    /**
     * Defines the "photo taking" maximum resolution.
     * Value defaults to [DEFAULT_MAX_DIMENSION] (2048).
     */
    var maxDimension = DEFAULT_MAX_DIMENSION

    private var aspectRatio: Point? = null

    var isDocument: Boolean = false

    var isLandscape = false

    init {
        // Up to API N_MR1 the view draws into a software layer, so the CLEAR erasing and the blur
        // mask filter run on a software canvas.
        if (buildVersionIsBelowOrAt(Build.VERSION_CODES.N_MR1))
            setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Sets the aspect ratio of the overlay, as an Integer. Since aspect ratios are [Float],
     * convert the values to [Int], then send them in. For example:
     * 2:3 => 200, 300
     * 16:6 => 1600,600
     * ...
     */
    fun setAspectRatio(aspectRatio: Point) {
        // Float division. A y of 0 yields infinity, or NaN when x is also 0, and neither ever
        // matches 1f.
        currentAspectRatio = aspectRatio.x.toFloat() / aspectRatio.y
        this.aspectRatio = aspectRatio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    override fun dispatchDraw(canvas: Canvas) {
        // The children are drawn first, so the erasing and outlines below land on top of them.
        super.dispatchDraw(canvas)
        aspectRatio?.let { dimension ->
            PhotoProcessor
                .getAspectRatioArea(Point(width, height), dimension, isLandscape)
                .run {
                    // Turns left, top, width and height into edges. For a 1080x1920 view with
                    // ratio 200,300 and isLandscape false, the computed height is 1620 and the
                    // height margin is 300, so the rect is 0,150,1080,1770.
                    RectF(left, top, left + width, top + height)
                }.let {
                    // This runs before the insets below, because those insets shrink this same
                    // RectF in place.
                    drawRectangularCaptureArea(canvas, it)
                    when (currentAspectRatio) {
                        // Exact float equality, so only ratios whose x equals y take the oval
                        // branch.
                        1f -> {
                            val hp = context.resources
                                .getDimension(R.dimen.camera_viewport_oval_horizontal_padding)
                            val vp = context.resources
                                .getDimension(R.dimen.camera_viewport_oval_vertical_padding)
                            // The padding is applied to the shared RectF, which later places the
                            // tooltip under the oval.
                            it.left += hp
                            it.right -= hp
                            it.top += vp
                            it.bottom -= vp
                            drawInnerOvalCaptureArea(canvas, it)
                        }
                        else -> {
                            val leftSpace = context.resources
                                .getDimension(R.dimen.space_small)
                            val topSpace = context.resources
                                .getDimension(R.dimen.space_large)
                            val bottomSpace = context.resources
                                .getDimension(R.dimen.space_xlarge)
                            it.left += leftSpace
                            it.right -= leftSpace
                            it.top += topSpace
                            // The bottom inset uses a larger space than the top, so the inner
                            // rectangle sits higher than centre.
                            it.bottom -= bottomSpace
                            drawInnerRectCaptureArea(canvas, it)
                        }
                    }
                    // Gets the inset rect, so the tooltip is placed relative to the inner outline,
                    // not the cleared area.
                    drawText(it, canvas)
                }
        }
    }

    /**
     * Draws a visible oval overlay that fits in the given rectangle.
     */
    private fun drawInnerOvalCaptureArea(canvas: Canvas, it: RectF) {
        with(Path()) {
            addOval(it, Path.Direction.CW)
            canvas.drawPath(this, stroke)
        }
        // The stroke is centred on the path, so clearing the oval afterwards erases the stroke's
        // inner half and leaves only the outer half showing.
        canvas.drawOval(it, eraser)
    }

    /**
     * Draws a visible overlay that fits in a rectangle centered in the middle of the view.
     */
    private fun drawInnerRectCaptureArea(canvas: Canvas, it: RectF) {
        with(Path()) {
            addRect(it, Path.Direction.CW)
            canvas.drawPath(this, stroke)
        }
        canvas.drawRect(it, eraser)
    }

    /**
     * Erases the capture area so that the content below the view shows through.
     */
    private fun drawRectangularCaptureArea(canvas: Canvas, it: RectF) {
        val cornerRadius = context.resources.getDimension(R.dimen.camera_viewport_corner_radius)
        with(Path()) {
            addRect(it, Path.Direction.CW)
            canvas.drawPath(this, eraser)
        }
        canvas.drawRoundRect(it, cornerRadius, cornerRadius, eraser)
    }

    private fun drawText(it: RectF, canvas: Canvas) {
        val iconStart = it.centerX()
        // The icon size in pixels serves both as the icon square's side and as the shift that
        // makes room for the icon before the text.
        val bottomSpace = resources.getDimensionPixelSize(R.dimen.icon_size_xsmall)
        val textSpace = resources.getDimensionPixelSize(R.dimen.space_small)

        val text = Paint().apply {
            color = Color.WHITE
            textSize = resources.getDimensionPixelSize(R.dimen.camera_tooltip_text_size).toFloat()
        }

        val textToDraw = context.getString(
            when (currentAspectRatio) {
                1f -> R.string.camera_position_client_face_tooltip
                else ->
                    when (isDocument) {
                        true -> R.string.camera_position_document_tooltip
                        else -> R.string.camera_position_generic_photo_tooltip
                    }
            }
        )
        // Centres the text on the rect's centre, then moves it right by one icon size so the icon
        // fits to its left.
        val iconStartX = iconStart - (text.measureText(textToDraw) / 2) + bottomSpace
        // The baseline sits one small space plus one text height below the rect's bottom edge.
        val iconStartY = it.bottom + textSpace + text.textSize

        val icon = ContextCompat.getDrawable(
            getContext(),
            R.drawable.ic_info_icon_hollow
        )?.apply {
            val wrapped = DrawableCompat.wrap(this)
            DrawableCompat.setTint(wrapped, Color.WHITE)

            wrapped.apply { mutate() }
        }

        // The icon square ends one small space before the text start and is centred vertically
        // around a point just above the baseline.
        val l = (iconStartX - bottomSpace - textSpace).toInt()
        val t = (iconStartY - (bottomSpace / 2) - (textSpace / 2)).toInt()
        val r = l + bottomSpace
        val b = t + bottomSpace

        // The strip spans the full view width, from one small space above the baseline down to one
        // text height below it.
        val backgroundTopStart = it.bottom + textSpace + text.textSize - (textSpace * 2)
        val backgroundRightEnd = width.toFloat()
        val backgroundBottomStart = backgroundTopStart + textSpace + text.textSize.toInt()

        val background = Paint().apply {
            color = ContextCompat.getColor(context, R.color.camera_tooltip_background)
            // A 40-pixel normal blur softens the strip's edges.
            maskFilter = BlurMaskFilter(40f, BlurMaskFilter.Blur.NORMAL)
        }
        canvas.drawRect(
            0f,
            backgroundTopStart,
            backgroundRightEnd,
            backgroundBottomStart,
            background
        )

        canvas.drawText(
            textToDraw,
            iconStartX,
            iconStartY,
            text
        )

        icon?.let { drawable ->
            drawable.setBounds(l, t, r, b)
            drawable.draw(canvas)
        }
    }

    override fun shouldDelayChildPressedState(): Boolean = false

    companion object {
        /**
         * Starting value of maxDimension.
         */
        private const val DEFAULT_MAX_DIMENSION = 2048
    }
}
