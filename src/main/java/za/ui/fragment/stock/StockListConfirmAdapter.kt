/*
 * Lists stock transfer entries for confirmation, with each row offering removal through a callback
 * to the owner.
 */
package za.ui.fragment.stock

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import za.PhotoImageLoader
import za.cyvevan.StockTransferEntry
import za.ui.recycler.StockListViewHolder

class StockListConfirmAdapter(
    val list: List<StockTransferEntry>,
    private val imageLoader: PhotoImageLoader,
    private val isRightToLeft: Boolean,
    private val onRemoval: (StockTransferEntry, Int) -> Unit,
    private val viewMaker: (Int, ViewGroup) -> View
) : RecyclerView.Adapter<StockListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockListViewHolder {

        return StockListViewHolder { viewMaker(it, parent) }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: StockListViewHolder, position: Int) {

        // The holder passes back the row position. onRemoval gets that entry plus list.size - 1,
        // the count once it is gone: with 4 entries it gets 3. The adapter never removes from list
        // itself, so list.size must have dropped by one before RecyclerView processes
        // notifyItemRemoved.
        holder.loadForConfirmation(imageLoader, isRightToLeft, {
            onRemoval(list[it], list.size - 1)
            notifyItemRemoved(it)
        }, list[position])
    }
}
