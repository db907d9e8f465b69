/*
 * Shows one note row: body text, a formatted timestamp with the recorder's full name, and a click
 * that hands the note back.
 */
package za.ui.recycler

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.cyvevan.Note

class AccountNotesViewHolder(viewMaker: (Int, Boolean) -> View) :
    RecyclerView.ViewHolder(viewMaker(R.layout.row_account_note, false)) {

    private val bodyView: TextView = itemView.findViewById(R.id.body)
    private val recordedWhenView: TextView = itemView.findViewById(R.id.recorded_when)
    private val rootView: View = itemView.findViewById(R.id.note_root)

    fun load(isRightToLeft: Boolean, onRowClick: ((Note) -> Unit)?, note: Note) {
        rootView.setOnClickListener {
            // With no callback the row ignores taps.
            onRowClick?.invoke(note)
        }
        bodyView.text = note.body

        if (isRightToLeft) {
            // Set only for right-to-left layouts; otherwise the layout's own alignment stays.
            bodyView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }

        recordedWhenView.text = recordedWhenView.context.getString(
            R.string.time_by_user, note.recordedWhen.getLocalizedDateTime("yyyy-MM-dd HH:mm"),
            note.recorderStub.fullName
        )
    }
}
