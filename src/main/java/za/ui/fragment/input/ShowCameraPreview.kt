/*
 * Shows the camera preview through the camera manager, or does nothing if there is none.
 */
package za.ui.fragment.input

fun showCameraPreview(photoCapture: PhotoCaptureX, shouldStart: Boolean) {
    photoCapture.cameraManager?.showCamera(photoCapture.cameraPreview, shouldStart)
}
