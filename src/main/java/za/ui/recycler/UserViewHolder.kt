package za.ui.recycler

import android.view.View
import android.widget.TextView
import com.privorix.agent.R
import za.cyvevan.SecondaryAgent

/**
 * Row showing one agent who can be picked as a secondary agent: full name and e-mail; a picked
 * agent's row shows as selected.
 */
class UserViewHolder(viewMaker: (Int, Boolean) -> View, private val isRightToLeft: Boolean) :
    DiverseViewHolderBase(viewMaker(R.layout.view_holder_stock_recipient, false)) {
    private val nameText = itemView.findViewById<TextView>(R.id.agent_first_last_name)
    private val emailText = itemView.findViewById<TextView>(R.id.agent_username)

    fun load(agent: SecondaryAgent, onClick: () -> Unit) {
        nameText.text = agent.fullName
        emailText.text = agent.email
        if (isRightToLeft) {
            nameText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            emailText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        itemView.isSelected = agent.isSelected
        itemView.setOnClickListener { onClick() }
    }
}
