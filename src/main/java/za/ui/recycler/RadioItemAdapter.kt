package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Selection is held as a view holder, not a position. Its position is read through
 * bindingAdapterPosition each time it is needed.
 */
class RadioItemAdapter(private val context: Context, private val isRightToLeft: Boolean, private var list: List<String>) :
    RecyclerView.Adapter<RadioItemViewHolder>() {

    private var selectedViewHolder: RadioItemViewHolder? = null

    fun getSelection(): String? {
        val viewHolder = selectedViewHolder ?: return null

        return list[viewHolder.bindingAdapterPosition]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioItemViewHolder {
        return RadioItemViewHolder { res, attachToRoot ->
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                (it as LayoutInflater).inflate(res, parent, attachToRoot)
            }
        }
    }

    override fun onBindViewHolder(holder: RadioItemViewHolder, position: Int) {
        holder.load(
            isRightToLeft,
            selectedViewHolder != null && selectedViewHolder?.bindingAdapterPosition == position,
            { v ->
                if (selectedViewHolder?.bindingAdapterPosition.let { it != null && it != -1 }) {
                    selectedViewHolder!!.updateRadioButton(selectedViewHolder?.bindingAdapterPosition == position)
                }
                // Tapping the selected row clears the selection, and tapping any other row selects
                // it, so at most one row is checked.
                selectedViewHolder = if (selectedViewHolder?.bindingAdapterPosition == position) null else holder
                holder.updateRadioButton(selectedViewHolder?.bindingAdapterPosition == position)
            },
            list[position]
        )
    }

    override fun getItemCount(): Int {
        return list.count()
    }
}
