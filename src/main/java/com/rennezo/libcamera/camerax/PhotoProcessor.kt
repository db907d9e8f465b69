package com.rennezo.libcamera.camerax

import android.graphics.Bitmap
import android.graphics.Point
import androidx.annotation.VisibleForTesting
import extensions.orFalse
import kotlin.math.roundToInt

/**
 * Class responsible for processing photo data extracted from some imaging chain (photo of photo /
 * photo of document). Allows definition of extraction process form the photo chain, cropping data
 * and downscaling the resulting bitmap to reduce photo data size. Use the [transform] method to
 * kick off the transformation pipeline.
 */
class PhotoProcessor(
    internal var maxDimension: Int = 1024,
    /**
     * Defines the aspect ratio of the selected photo to crop the original photo taken to. If NULL,
     * the photo original photo proportion will be used
     */
    internal var aspectRatio: Point? = null,
    // Outlines a factory function that creates matrix info POJO
    internal var matrixFactory: (() -> MatrixInfo)? = null,
    /**
     * Function that extracts a bitmap from a photo source based on camera API (CameraX, Camera2
     * etc). This is dependent on the API used and extracts a bitmap that will be used throughout
     * the transformation
     */
    internal var bitmapExtractor: (() -> Bitmap)? = null,
    /**
     * Function that scales the source bitmap down. This makes use of the previously set
     * [maxDimension], scaling the bitmap down until its max dimension is [maxDimension]. Must
     * return the scaled bitmap
     */
    internal var bitmapScalar: ((
        src: Bitmap,
        scaledWidth: Int,
        scaledHeight: Int
    ) -> Bitmap?)? = null,
    /**
     * Function that crops the source bitmap, giving it the left, top, drawImgWidth, drawImgHeight
     * coordinates. It uses the matrixInfo object provided to help support for scaling and rotation.
     * returns the cropped bitmap object
     */
    internal var bitmapCropper: ((
        src: Bitmap,
        left: Float,
        top: Float,
        drawImgWidth: Int,
        drawImgHeight: Int,
        matrixInfo: MatrixInfo
    ) -> Bitmap?)? = null,
    internal var isLandscape: Boolean = false
) {
    // This method does the heavy lifting. It extracts the bitmap from the source, crops it based on
    // the provided ratio and scales it based on the maximum resolution
    fun transform(): Bitmap? = bitmapExtractor?.let { it.invoke().crop().scale() }

    private fun Bitmap.crop(): Bitmap {
        val bitmap = this
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height
        val matrixInfo: MatrixInfo? = matrixFactory?.invoke()
        val rotationAngle = matrixInfo
            ?.let { (it.degree == 90 || it.degree == 270) }
            .orFalse()
        // True when exactly one of a 90/270 degree matrix rotation and isLandscape holds. Without
        // a matrixFactory the rotation counts as false, so isRotated then equals isLandscape.
        val isRotated = !((rotationAngle && isLandscape) || (!rotationAngle && !isLandscape))
        val aspectRatioArea: AspectRatioArea? = aspectRatio
            ?.let {
                getAspectRatioArea(Point(srcWidth, srcHeight), it, isRotated)
            }
        // Falls back to the uncropped bitmap when no aspect ratio, matrixFactory or cropper is
        // set, or when the cropper returns null.
        val croppedBitmap = aspectRatioArea
            ?.run {
                matrixInfo?.let {
                    bitmapCropper?.invoke(
                        bitmap,
                        left,
                        top,
                        width,
                        height,
                        it
                    )
                }
            }
            ?: bitmap
        return croppedBitmap
    }

    private fun Bitmap.scale(): Bitmap {
        val bitmap = this
        val bitmapMaxDimension = Math.max(bitmap.width, bitmap.height)
        // Only downscales; an image already within maxDimension is returned as is. For 4000x3000
        // with maxDimension 1024 the factor is 0.256, giving 1024x768.
        val scaledBitmap = if (bitmapMaxDimension > maxDimension) {
            val scaleFactor = maxDimension.toFloat() / bitmapMaxDimension
            val scaledWidth = (bitmap.width * scaleFactor).roundToInt()
            val scaledHeight = (bitmap.height * scaleFactor).roundToInt()

            // A missing scalar or a null result keeps the unscaled bitmap.
            bitmapScalar
                ?.invoke(bitmap, scaledWidth, scaledHeight) ?: bitmap
        } else bitmap
        return scaledBitmap
    }

    class AspectRatioArea constructor(val left: Float, val top: Float, val width: Int, val height: Int)
    companion object {
        /**
         * Converts an aspect ratio point, [aspectRatio], to an aspect ratio area object, using the
         * source [sourceSize] to calculate the area's left, top, width and height.
         *
         * Left and top are kept as [Float] so that half-pixel offsets are not lost when the
         * margin around the area is split between both sides.
         */
        @VisibleForTesting
        internal fun getAspectRatioArea(sourceSize: Point, aspectRatio: Point, isRotated: Boolean): AspectRatioArea {
            val left: Float
            val width: Int

            val top: Float
            val height: Int

            with(sourceSize) {
                val srcWidth: Int
                val srcHeight: Int

                // With isRotated the ratio is taken against the swapped sides. For a 4000x3000
                // source and ratio 3:4 the area stays 4000x3000, while unrotated it becomes
                // 2250x3000.
                if (isRotated) {
                    srcWidth = y
                    srcHeight = x
                } else {
                    srcWidth = x
                    srcHeight = y
                }

                // Height the ratio needs at full width, and width it needs at full height. For
                // 4000x3000 at 1:1 these are 4000 and 3000. aspectRatio.x and y must be nonzero.
                val calculatedHeight = aspectRatio.y * (srcWidth.toDouble() / aspectRatio.x)
                val calculatedWidth = aspectRatio.x * (srcHeight.toDouble() / aspectRatio.y)

                var widthMargin = 0
                var heightMargin = 0
                // At most one margin is set, so the area always keeps one full side of the source.
                // Margins are truncated to whole pixels. With a 4000x3000 source and ratio 1:1,
                // widthMargin is 1000, giving left 500, top 0 and a 3000x3000 area.
                when {
                    srcWidth >= calculatedWidth -> widthMargin = (srcWidth - calculatedWidth).toInt()
                    srcHeight >= calculatedHeight -> heightMargin = (srcHeight - calculatedHeight).toInt()
                }

                // Margins were measured on the possibly rotated source; map them back onto x and y
                val horizontalMargin = if (isRotated) heightMargin else widthMargin
                val verticalMargin = if (isRotated) widthMargin else heightMargin

                left = horizontalMargin / 2f
                top = verticalMargin / 2f
                width = x - horizontalMargin
                height = y - verticalMargin
            }

            return AspectRatioArea(left, top, width, height)
        }
    }
}
