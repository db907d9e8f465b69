/*
 * Binds a list of notes into RecyclerView rows, with each holder inflating its layout through
 * viewMaker and showing one note.
 */
package za.ui.recycler

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import za.cyvevan.Note

class AccountNotesAdapter(
    private val isRightToLeft: Boolean,
    var list: List<Any>,
    private val onRowClick: ((Note) -> Unit)?,
    private val viewMaker: (Int, ViewGroup, Boolean) -> View

) : RecyclerView.Adapter<AccountNotesViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AccountNotesViewHolder = AccountNotesViewHolder { layout, attachToParent ->
        return@AccountNotesViewHolder viewMaker.invoke(layout, parent, attachToParent)
    }

    override fun onBindViewHolder(holder: AccountNotesViewHolder, position: Int) {
        // Every list element must be a Note; any other type throws ClassCastException here.
        val note = list[position] as Note
        holder.load(isRightToLeft, onRowClick, note)
    }

    override fun getItemCount(): Int = list.size
}
