/*
 * Adds tap-to-focus to a camera preview. When the finger lifts, the touch becomes a metering
 * point, and a focus action for it goes to the CameraManager. A focus ring can also be animated at
 * that spot, and the second function removes the handler.
 */
package com.rennezo.libcamera.extensions

import android.view.MotionEvent
import android.widget.ImageView
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import com.rennezo.libcamera.camerax.CameraManager

fun PreviewView.enableFocusOnTouch(cameraManager: CameraManager, focusRing: ImageView? = null) {
    setOnTouchListener { _, motionEvent ->
        when (motionEvent.action) {
            // ACTION_DOWN has to be consumed, or the view would not receive the ACTION_UP that
            // follows it.
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_UP -> {
                cameraManager.setManualFocusInProgress(true)
                val point =
                    meteringPointFactory.createPoint(
                        motionEvent.x,
                        motionEvent.y,
                    )
                val action =
                    FocusMeteringAction
                        .Builder(point)
                        .build()

                cameraManager.focusOnTouch(action)
                focusRing?.animateFocusRing(motionEvent.x, motionEvent.y)
                // Reports a click so accessibility services see the tap, since this listener
                // handles the touch itself.
                performClick()
            }
            else -> return@setOnTouchListener false
        }
        return@setOnTouchListener true
    }
}

fun PreviewView.disableTouchToFocus() {
    setOnTouchListener(null)
}
