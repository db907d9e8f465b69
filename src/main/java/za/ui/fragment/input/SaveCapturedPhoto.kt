/*
 * Saves the captured bitmap to a file first. Then, on the main thread, it marks the photo as
 * updated, re-enables the capture button and shows the bitmap as the preview.
 */
package za.ui.fragment.input

import android.graphics.Bitmap
import android.view.View

import androidx.lifecycle.LifecycleOwner

suspend fun saveCapturedPhoto(
    photoCapture: PhotoCaptureX,
    photoBitmap: Bitmap,
    owner: LifecycleOwner,
    captureButton: View
) {
    photoCapture.savePhotoToFile(photoBitmap)
    photoCapture.executeOnMainThread(owner) {
        photoCapture.isUpdatedPhoto = true
        captureButton.setEnabled(true)
        photoCapture.renderViewState(PhotoCaptureX.ViewState.HAS_PREVIEW, photoBitmap)
    }
}
