/*
 * Shows a shared list of za.cyvevan.Unit items as trade-in selection rows, building each row
 * through viewMaker and forwarding row taps to onClick.
 */
package za.ui.recycler

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import za.cyvevan.Unit

/**
 * Unit here is za.cyvevan.Unit, so lambda return types spell out kotlin.Unit.
 */
class TradeInUnitSelectionListAdapter(
    private val isRightToLeft: Boolean,
    private val list: MutableList<Unit>,
    private val onClick: (Unit) -> kotlin.Unit,
    private val viewMaker: (Int, ViewGroup?, Boolean) -> View
) : RecyclerView.Adapter<TradeInUnitSelectionViewHolder>() {

    override fun onBindViewHolder(holder: TradeInUnitSelectionViewHolder, position: Int) {
        holder.load(
            list[position],
            isRightToLeft
        ) {
            // The unit the holder passes in is ignored; the item is read from list when clicked,
            // using the position captured at bind time.
            onClick(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TradeInUnitSelectionViewHolder {
        // Only one view type exists, so viewType is unused; parent is passed on to viewMaker.
        return TradeInUnitSelectionViewHolder { layoutId, asTemplate ->
            viewMaker(layoutId, parent, asTemplate)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
