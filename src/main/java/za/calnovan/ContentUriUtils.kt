/*
 * Appends a row id to MediaStore's external images content URI, giving that image's URI.
 */
package za.calnovan

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

class ContentUriUtils {
    fun withAppendedId(id: Long): Uri {
        return ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            id
        )
    }
}
