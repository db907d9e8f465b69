/*
 * Shows a shared list of secondary agents as UserViewHolder rows, giving each holder the
 * right-to-left flag when created and an optional click callback on each bind.
 */
package za.ui.recycler

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import za.cyvevan.SecondaryAgent

class UserAdapter(
    private val list: MutableList<SecondaryAgent>,
    private val isRightToLeft: Boolean,
    private val onRowClick: ((item: SecondaryAgent) -> Unit)?,
    private val viewMaker: (Int, ViewGroup?, Boolean) -> View
) :
    RecyclerView.Adapter<UserViewHolder>() {

    override fun onBindViewHolder(
        holder: UserViewHolder,
        position: Int
    ) {
        holder.load(list[position]) {
            // Without onRowClick, taps do nothing; otherwise the agent is read from list at click
            // time with the bound position.
            onRowClick?.invoke(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // viewType is unused; parent is passed on to viewMaker.
        return UserViewHolder({ layout, asTemplate ->
            viewMaker(layout, parent, asTemplate)
        }, isRightToLeft)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
