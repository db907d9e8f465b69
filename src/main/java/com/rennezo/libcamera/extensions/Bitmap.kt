package com.rennezo.libcamera.extensions

import android.graphics.Bitmap
import android.graphics.Matrix

/** The bitmap turned clockwise by [degrees]; the same bitmap when there is nothing to turn. */
fun Bitmap.rotate(degrees: Int): Bitmap =
    if (degrees % 360 == 0) this
    else Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
