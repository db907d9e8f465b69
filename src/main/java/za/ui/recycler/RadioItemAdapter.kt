/*
 * Shows a list of strings as radio-button rows where at most one row is selected, and tapping the
 * selected row clears it. RadioItemViewHolder builds and fills each row, while this adapter tracks
 * the chosen position, which getSelection turns back into its string.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Selection is held as a position. The view holder currently showing that position is
 * kept alongside it so its radio button can be updated in place.
 */
class RadioItemAdapter(private val context: Context, private val isRightToLeft: Boolean, private var list: List<String>) :
    RecyclerView.Adapter<RadioItemViewHolder>() {

    /**
     * Holder last seen showing selectedPosition; null when nothing is selected.
     */
    private var selectedViewHolder: RadioItemViewHolder? = null
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    fun getSelection(): String? {
        // Null means no row is chosen.
        if (selectedPosition == RecyclerView.NO_POSITION) return null

        return list[selectedPosition]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioItemViewHolder {
        // The holder supplies the layout and false for attachToRoot, since RecyclerView attaches
        // rows itself.
        return RadioItemViewHolder { res, attachToRoot ->
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                (it as LayoutInflater).inflate(res, parent, attachToRoot)
            }
        }
    }

    override fun onBindViewHolder(holder: RadioItemViewHolder, position: Int) {
        // Re-captures the selected holder after scrolling rebinds that position to a new holder.
        if (position == selectedPosition) selectedViewHolder = holder
        holder.load(
            isRightToLeft,
            selectedPosition == position,
            { v ->
                if (selectedViewHolder?.bindingAdapterPosition.let { it != null && it != -1 && it == selectedPosition }) {
                    // Unchecks the previous row only if its holder still shows selectedPosition
                    // and wasn't recycled elsewhere.
                    selectedViewHolder!!.updateRadioButton(selectedPosition == position)
                }
                // Example: with 2 selected, tapping 5 makes 5 selected, while tapping 2 again
                // gives NO_POSITION.
                selectedPosition = if (selectedPosition == position) RecyclerView.NO_POSITION else position
                selectedViewHolder = if (selectedPosition == RecyclerView.NO_POSITION) null else holder
                holder.updateRadioButton(selectedPosition == position)
            },
            list[position]
        )
    }

    override fun getItemCount(): Int {
        return list.count()
    }
}
