/*
 * Binds a fixed list of StockSummaryRow items into RecyclerView rows. Each holder is built through
 * the injected viewMaker, bound to its parent. Each bind hands the holder its row, the image
 * loader, the RTL flag and two theme-aware color lookups built from the item view's own resources.
 */
package za.ui.recycler

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import za.PhotoImageLoader
import za.cyvevan.StockSummaryRow

class StockSummaryAdapter(
    private val imageLoader: PhotoImageLoader,
    stockSummary: List<StockSummaryRow>,
    private val viewMaker: (Int, ViewGroup, Boolean) -> View,
    private val isRightToLeft: Boolean = false,
    private val shouldNotifyDataSetChanged: Boolean = true,
) : RecyclerView.Adapter<StockSummaryViewHolder>() {
    var stockSummary = stockSummary; private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockSummaryViewHolder =
        StockSummaryViewHolder { resource, attachToParent -> viewMaker(resource, parent, attachToParent) }

    override fun onBindViewHolder(holder: StockSummaryViewHolder, position: Int) {
        val getColor: (Int) -> Int =
            { ResourcesCompat.getColor(holder.itemView.resources, it, holder.itemView.context.theme) }
        holder.load(
            getColor,
            { ColorStateList.valueOf(getColor(it)) },
            imageLoader,
            stockSummary[position],
            isRightToLeft,
        )
    }

    override fun getItemCount() = stockSummary.size

    /**
     * Refreshes every row only when the constructor flag allows it; with
     * shouldNotifyDataSetChanged false, this call does nothing.
     */
    fun doNotifyDataSetChanged() { if (shouldNotifyDataSetChanged) super.notifyDataSetChanged() }
}
