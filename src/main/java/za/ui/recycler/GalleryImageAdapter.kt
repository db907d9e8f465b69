/*
 * Displays a list of photo URIs as image cells in a RecyclerView. Each cell is an ImageHolder
 * sized from the parent's measured width, and tapping a cell sends that photo's URI string to
 * filePathConsumer.
 */
package za.ui.recycler

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import za.PhotoImageLoader

class GalleryImageAdapter(
        private val photoUriList: List<Uri>,
        private val filePathConsumer: (String) -> Unit,
        private val imageLoader: PhotoImageLoader?,
        private val viewMaker: (Int, ViewGroup, Boolean, LayoutInflater) -> View) :
        RecyclerView.Adapter<ImageHolder>() {

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.load(photoUriList[position]) {
            // The URI is looked up by bindingAdapterPosition when the tap happens, not by the
            // position captured at bind time, so the path matches the holder's current place in
            // the list.
            filePathConsumer(photoUriList[holder.bindingAdapterPosition].toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val holder = ImageHolder(
                { layoutId -> viewMaker(layoutId, parent, false, LayoutInflater.from(parent.context)) },
                imageLoader, parent.measuredWidth)

        return holder
    }

    override fun getItemCount(): Int {
        return photoUriList.size
    }

}
