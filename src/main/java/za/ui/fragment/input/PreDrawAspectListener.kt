/*
 * Sets up the camera viewport's framing once layout is ready. Person photos get a square ratio,
 * and other photos use the form field's ratio or a default. ID photos are shown landscape, and
 * both ID and document photos are flagged as documents.
 */
package za.ui.fragment.input

import android.graphics.Point
import android.view.ViewTreeObserver

import com.rennezo.libcamera.camerax.Viewport

import za.cyvevan.registration.fields.PhotoField

class PreDrawAspectListener(
    private val viewport: Viewport,
    private val photoCapture: PhotoCaptureX
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Configure the viewport only once, on the first draw pass.
        viewport.viewTreeObserver.removeOnPreDrawListener(this)
        val aspectRatio: Point = when (photoCapture.photoType) {
            PhotoField.PhotoType.PERSON_PHOTO -> PhotoField.SQUARE_ASPECT_RATIO
            else -> photoCapture.formField?.aspectRatio
                ?: PhotoField.DEFAULT_ASPECT_RATIO
        }
        // Without a form field, the size cap falls back to 2048.
        val maxDimension = photoCapture.formField?.getMaxDimension() ?: 2048

        viewport.isLandscape = photoCapture.photoType == PhotoField.PhotoType.ID_PHOTO

        viewport.isDocument = setOf(
            PhotoField.PhotoType.ID_PHOTO, PhotoField.PhotoType.DOCUMENT_PHOTO
        ).contains(photoCapture.photoType)
        viewport.setAspectRatio(aspectRatio)
        viewport.maxDimension = maxDimension
        // Returning true lets the current draw pass continue.
        return true
    }
}
