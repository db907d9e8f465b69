/*
 * Turns an upload response into the next observable step. The response itself is ignored, and the
 * stored order and photo URL are passed on.
 */
package za.ui.fragment.input

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

import okhttp3.Response

import za.cyvevan.Order
import za.cyvevan.photo.PhotoUrl

class UploadResultMapper(
    private val photoCapture: PhotoCaptureX,
    private val order: Order,
    private val photoUrl: PhotoUrl?
) : Function<Response, ObservableSource<*>> {
    /**
     * photoUrl must be non-null by now, or `!!` throws.
     */
    override fun apply(response: Response): ObservableSource<*> =
        photoCapture.onUploadOrderPhotoResult(order, photoUrl!!)
}
