/*
 * Handles a failed capture by re-enabling the capture button and showing an error dialog. When the
 * dialog's callback runs, it returns to the capturing state only if the photo screen is still
 * visible.
 */
package za.ui.fragment.input

import android.view.View

import androidx.camera.core.ImageCaptureException

fun showCaptureError(
    photoCapture: PhotoCaptureX,
    captureButton: View,
    exc: ImageCaptureException
) {
    captureButton.setEnabled(true)

    photoCapture.complexExceptionReporter.errorDialog(
        photoCapture.activity,
        exc
    ) {
        if (photoCapture.isVisible()) {
            photoCapture.renderViewState(
                PhotoCaptureX.ViewState.CAPTURING_PHOTO,
                null
            )
        }
    }
}
