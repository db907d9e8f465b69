/*
 * Fills one trade-in selection row with a unit's default account number and product name, and
 * makes the whole row call onClick with that unit.
 */
package za.ui.recycler

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.cyvevan.Unit

class TradeInUnitSelectionViewHolder(viewMaker: (Int, Boolean) -> View) : RecyclerView.ViewHolder(viewMaker(R.layout.row_trade_in_unit_selection, false)) {
    private val unitNumberText = itemView.findViewById<TextView>(R.id.unit_number_text_view)
    private val productNameText = itemView.findViewById<TextView>(R.id.product_name_text_view)

    fun load(unit: Unit, rightToLeft: Boolean, onClick: (Unit) -> kotlin.Unit) {
        unitNumberText.text = unit.defaultAccountNumber
        if (rightToLeft) {
            // Alignment is only changed in right-to-left mode; the adapter passes the same flag to
            // every bind, so a reused row never needs it reset.
            unitNumberText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }

        // A null embedded or product leaves the name empty.
        productNameText.text = unit.embedded?.product?.name
        if (rightToLeft) {
            productNameText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }

        itemView.setOnClickListener {
            onClick(unit)
        }
    }
}
