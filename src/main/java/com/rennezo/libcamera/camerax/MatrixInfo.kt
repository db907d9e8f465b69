/*
 * Holds a rotation in degrees together with the Matrix that CameraManager builds from it.
 */
package com.rennezo.libcamera.camerax

import android.graphics.Matrix

class MatrixInfo(val degree: Int, val matrix: Matrix)
