/*
 * Shows one photo in a grid cell, loaded asynchronously by the optional PhotoImageLoader, and
 * forwards taps to a callback.
 */
package za.ui.recycler

import android.graphics.Point
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.zalneren.FileType

class ImageHolder(
        viewMaker: (Int) -> View,
        private val imageLoader: PhotoImageLoader?,
        private val parentWidth: Int) : RecyclerView.ViewHolder(viewMaker(R.layout.grid_holder_image)) {

    private val imageView: ImageView = itemView.findViewById(R.id.image_view)

    fun load(fileUri: Uri, onClick: () -> Unit) {
        // The requested target is a square half the parent's width, so 1080 px gives 540×540. With
        // no loader nothing is drawn, but the click handler is still attached.
        imageLoader?.loadInto(
                Point(parentWidth / 2, parentWidth / 2), FileType.CLIENT_PHOTO, imageView = imageView, uri = fileUri)
        imageView.setOnClickListener { onClick() }
    }
}
