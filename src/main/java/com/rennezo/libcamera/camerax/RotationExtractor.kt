package com.rennezo.libcamera.camerax

import androidx.exifinterface.media.ExifInterface

/**
 * Maps the orientation stored in the [ExifInterface] to a rotation in degrees
 */
internal fun rotationExtractor(ei: ExifInterface?): Int =
    ei?.run {
        // A null ExifInterface and a missing tag both end up as 0. Flipped and transposed
        // orientations also map to 0.
        getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
    }.let { orientation ->
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
