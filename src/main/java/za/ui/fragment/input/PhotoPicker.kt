package za.ui.fragment.input

import android.content.Context
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import com.privorix.agent.R
import za.miratra.isValid
import za.calnovan.ContentUriUtils

class PhotoPicker(
    adapterMaker: (List<Uri>) -> Adapter<*>,
    context: Context,
    layoutManagerMaker: () -> LayoutManager,
    recyclerView: RecyclerView?,
    textView: TextView?,
    private val contentUris: ContentUriUtils = ContentUriUtils(),
) {

    private val context = context

    /**
     * Runs the media query once, at construction. With no usable photos, the text view shows a
     * message and the grid is hidden; otherwise the reverse. Null views are skipped.
     */
    init {
        getFileUriList().apply {
            if (isNotEmpty()) {
                recyclerView?.layoutManager = layoutManagerMaker()
                recyclerView?.adapter = adapterMaker(this)
                recyclerView?.visibility = VISIBLE
                textView?.visibility = GONE
            } else {
                textView?.setText(R.string.no_recent_photos)
                textView?.visibility = VISIBLE
                recyclerView?.visibility = GONE
            }
        }
    }

    /**
     * Returns up to 100 image URIs, newest id first. A null cursor yields an empty list.
     */
    fun getFileUriList(): MutableList<Uri> {
        val list = mutableListOf<Uri>()

        // Build a projection list from the information required:
        val projection = arrayOf(BaseColumns._ID)

        // Sort all photos from new to old:
        val sortOrder = "${BaseColumns._ID} DESC"

        // The cursor is Closeable, so use closes it when done:
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder).use { cursor ->
            // Take at most 100 photos:
            while (cursor?.moveToNext() == true && list.size < 100) {
                // Get the id of the image:
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                // Append a representation of the resource so we can load the image:
                val contentUri = contentUris.withAppendedId(id)
                // Entries failing isValid are dropped and do not count toward the 100-photo cap.
                if (contentUri.isValid(context)) {
                    list.add(contentUri)
                }
            }
        }

        return list
    }
}
