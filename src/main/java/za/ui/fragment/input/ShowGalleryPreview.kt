/*
 * Switches the view to the preview state, showing the given bitmap.
 */
package za.ui.fragment.input

import android.graphics.Bitmap

fun showGalleryPreview(photoCapture: PhotoCaptureX, bitmap: Bitmap) {
    photoCapture.renderViewState(PhotoCaptureX.ViewState.HAS_PREVIEW, bitmap)
}
