/*
 * Binds one Keycode into a row showing time, unit number and credit, and reports taps with the
 * row's position.
 */
package za.ui.recycler

import android.view.View
import android.widget.TextView
import com.privorix.agent.R
import za.cyvevan.presentation.Keycode

/**
 * View holder to present a keycode as a row
 */
class KeycodeViewHolder(viewMaker: (Int) -> View):
        DiverseViewHolderBase(viewMaker(R.layout.row_keycode)) {
    private val time: TextView = itemView.findViewById(R.id.time)
    private val unitNumberView: TextView = itemView.findViewById(R.id.unit_number)
    private val credit: TextView = itemView.findViewById(R.id.credit)

    fun load(keycode: Keycode, isRightToLeft: Boolean, onClick: (Int, Keycode) -> Unit) {
        // A null effectiveWhen makes the time text null, which leaves the field empty.
        time.text = keycode.effectiveWhen?.getLocalizedDateTime("HH:mm")
        unitNumberView.text = keycode.unitNumber
        // In right-to-left layouts the unit number is forced to left-to-right, so its characters
        // keep their order.
        if (isRightToLeft) { unitNumberView.textDirection = View.TEXT_DIRECTION_LTR }
        credit.text = keycode.creditShortValue

        itemView.setOnClickListener {
            // The position is read when the tap happens, so it reflects any moves since the row
            // was bound.
            onClick(bindingAdapterPosition, keycode)
        }
    }
}
