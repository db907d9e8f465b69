/*
 * Binds a list of StockUnitStatus entries into rows drawn by StockListViewHolder. Each bind builds
 * theme-aware colour lookups from the row's own resources and passes them to the holder with the
 * adapter's shared settings, callbacks and threshold map. The row's async-job flag is looked up by
 * qid. Refreshes go through doNotifyDataSetChanged, which a constructor flag can switch off.
 */
package za.ui.recycler

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import za.PhotoImageLoader
import za.cyvevan.StockUnitStatus

class StockListAdapter(
    private val hasAcceptStockPermission: Boolean,
    private val imageLoader: PhotoImageLoader,
    private val isRightToLeft: Boolean = false,
    var list: List<StockUnitStatus>,
    var hasAsyncJobMap: Map<String, Boolean>? = null,
    private val onRowAccept: ((StockUnitStatus) -> Unit)?,
    private val onRowClick: ((StockUnitStatus) -> Unit)?,
    private val thresholdMap: MutableMap<String, Long>?,
    private val loggedInUserQid: String,
    private val viewMaker: (Int, ViewGroup) -> View,
    private val shouldNotifyDataSetChanged: Boolean = true
) : RecyclerView.Adapter<StockListViewHolder>() {

    /**
     * Layout creation is delegated to viewMaker, with the parent kept for inflation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockListViewHolder {
        return StockListViewHolder { res ->
            viewMaker(res, parent)
        }
    }

    override fun onBindViewHolder(holder: StockListViewHolder, position: Int) {
        // Colours are resolved against the row context's theme, so themed resources follow it.
        val getColor: (Int) -> Int = {
            ResourcesCompat.getColor(holder.itemView.resources, it, holder.itemView.context.theme)
        }
        val getColorStateList: (Int) -> ColorStateList = {
            ColorStateList.valueOf(getColor(it))
        }
        // The holder also keeps the lookup for use outside load.
        holder.getColorStateList = getColorStateList
        // A qid missing from hasAsyncJobMap, or a null map, counts as no async job.
        holder.load(
            getColor, getColorStateList, hasAcceptStockPermission, imageLoader, isRightToLeft, onRowAccept, onRowClick, thresholdMap,
            list[position], loggedInUserQid, hasAsyncJobMap?.get(list[position].qid) ?: false
        )
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    /**
     * Does nothing when shouldNotifyDataSetChanged is false, so assigning list alone won't redraw.
     */
    fun doNotifyDataSetChanged() {
        if (shouldNotifyDataSetChanged) {
            super.notifyDataSetChanged()
        }
    }

}
