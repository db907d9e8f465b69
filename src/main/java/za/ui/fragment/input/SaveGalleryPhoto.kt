/*
 * Opens the gallery content URI, decodes it into a bitmap, saves it to file through the given
 * PhotoCaptureX, then hands it to galleryBitmapOnMain on the main thread. A null stream returns
 * quietly, and any exception is only printed.
 */
package za.ui.fragment.input

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LifecycleOwner

internal suspend fun saveGalleryPhoto(x: PhotoCaptureX, uri: String, owner: LifecycleOwner) {
    try {
        val inputStream = x.context.contentResolver.openInputStream(Uri.parse(uri)) ?: return
        inputStream.use {
            val bitmap: Bitmap = BitmapFactory.decodeStream(it)!!
            x.savePhotoToFile(bitmap)
            x.executeOnMainThread(owner, galleryBitmapOnMain(x, bitmap))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
