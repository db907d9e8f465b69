/*
 * Shows registered accounts mixed with dividers in one list: AccountElement entries become account
 * rows and every other entry is bound as a SpannableString text row. getItemViewType picks the
 * holder type from the element's class, onCreateViewHolder inflates to match, and onBindViewHolder
 * casts by holder type. reload swaps the contents wholesale.
 */
package za.ui.recycler

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.cyvevan.AccountElement

class AccountsAdapter(
    private val accountsListElements: MutableList<Any>,
    private val listener: (AccountElement) -> Unit,
    private val now: Long,
    private val isRightToLeft: Boolean,
) : RecyclerView.Adapter<DiverseViewHolderBase>() {

    /**
     * Clears and refills the list passed to the constructor in place, so a caller holding that
     * list sees the change too, then redraws every row.
     */
    fun reload(elements: List<Any>) {
        accountsListElements.clear()
        accountsListElements.addAll(elements)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
        val inflater =
            parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return when (viewType) {
            TYPE_ACCOUNT -> AccountHolder(
                inflater.inflate(
                    R.layout.row_registered_account, parent, false
                ), isRightToLeft
            )
            else -> TextViewHolder { layout -> inflater.inflate(layout, parent, false) }
        }
    }

    override fun getItemCount(): Int {
        return accountsListElements.size
    }

    override fun onBindViewHolder(holder: DiverseViewHolderBase, position: Int) {
        if (holder is AccountHolder)
            // now is fixed at construction and shared by every account row.
            holder.load(accountsListElements[position] as AccountElement, now, listener) else {
            // The margin dimension is truncated to whole pixels, e.g. 16.75 becomes 16.
            val horizontalPadding = holder.itemView.context.resources.getDimension(
                R.dimen.activity_horizontal_margin
            ).toInt()
            (holder as TextViewHolder).load(
                horizontalPadding,
                accountsListElements[position] as SpannableString,
                small = true
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not an AccountElement counts as a divider, so a non-SpannableString
        // element fails the cast in onBindViewHolder.
        return if (accountsListElements[position] is AccountElement) TYPE_ACCOUNT else TYPE_DIVIDER
    }

    companion object {
        private const val TYPE_ACCOUNT = 0
        const val TYPE_DIVIDER = 1
    }

}
