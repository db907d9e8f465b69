/*
 * Shows one agent's full name and username in a recipient row and forwards taps on the whole row
 * to the given listener.
 */
package za.ui.recycler

import android.view.View
import android.widget.TextView
import com.privorix.agent.R
import za.cyvevan.Agent

class StockRecipientViewHolder(viewMaker: (Int) -> View, private val isRightToLeft: Boolean)
  : DiverseViewHolderBase(viewMaker(R.layout.view_holder_stock_recipient))
{
  private val nameText = itemView.findViewById<View>(R.id.agent_first_last_name) as TextView
  private val usernameText = itemView.findViewById<View>(R.id.agent_username) as TextView

  fun load(selection: Agent, onClickListener: View.OnClickListener) {
    nameText.text = selection.fullName
    usernameText.text = selection.username
    // When right-to-left is set, both texts align to view-start. Nothing sets them back, so the
    // alignment persists on reuse.
    if (isRightToLeft) {
      nameText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
      usernameText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }
    itemView.setOnClickListener(onClickListener)
  }
}
