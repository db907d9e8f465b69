/*
 * Shows stock transfer entries in a RecyclerView where each row can be toggled on or off, keeping
 * the selection in a boolean array that runs parallel to the list. setList swaps in new entries
 * and clears every selection. On each bind, the holder gets the list, the shared array and a
 * callback. The callback records the toggle and reports the entry, its new state and the running
 * selected count to the owner.
 */
package za.ui.fragment.stock

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import za.PhotoImageLoader
import za.cyvevan.StockTransferEntry
import za.ui.recycler.StockListViewHolder

class MultiSelectStockAdapter(
    private val imageLoader: PhotoImageLoader,
    private val isRightToLeft: Boolean,
    private val onSelectCountChange: (StockTransferEntry, Boolean, Int) -> Unit,
    private val viewMaker: (Int, ViewGroup) -> View
) : RecyclerView.Adapter<StockListViewHolder>() {

    private var list: List<StockTransferEntry> = listOf()

    /**
     * Indexed by adapter position. Only setList replaces it, which sizes it to the new list, so
     * indices line up after every setList.
     */
    var selectionArray: BooleanArray = booleanArrayOf()
        private set

    fun setList(value: List<StockTransferEntry>) {
        list = value
        selectionArray = BooleanArray(value.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockListViewHolder {

        return StockListViewHolder { viewMaker(it, parent) }
    }

    override fun onBindViewHolder(holder: StockListViewHolder, position: Int) {
        val getColorCompat = { colorResource: Int ->
            ResourcesCompat.getColor(
                holder.itemView.resources,
                colorResource,
                holder.itemView.context.theme
            )
        }

        holder.getColorStateList = {
            ColorStateList.valueOf(getColorCompat(it))
        }
        // Position is captured at bind time. The count comes from rescanning the whole array: with
        // one row already on, switching a second row on reports 2.
        val onSelect = { isSelected: Boolean ->
            selectionArray[position] = isSelected
            val transferEntry = list[position]
            val numberSelected = selectionArray.count { it }

            onSelectCountChange(transferEntry, isSelected, numberSelected)
        }
        holder.loadForMultiSelect(
            imageLoader,
            isRightToLeft,
            list,
            selectionArray,
            onSelect,
            position,
            getColorCompat
        )
    }

    override fun getItemCount(): Int = list.size
}
