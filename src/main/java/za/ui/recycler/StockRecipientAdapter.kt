/*
 * Adapter over a mixed list in which Agent items become tappable recipient rows and every other
 * item is cast to String and shown as a text row. getItemViewType returns 0 or 1, which selects
 * the holder in onCreateViewHolder and the cast in onBindViewHolder. An item that is neither an
 * Agent nor a String throws ClassCastException.
 */
package za.ui.recycler

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import za.cyvevan.Agent

class StockRecipientAdapter(
  private val list: List<*>,
  private val isRightToLeft: Boolean,
  private val onSelection: (Agent) -> Unit)
: RecyclerView.Adapter<DiverseViewHolderBase>()
{
  companion object {}

  override fun onBindViewHolder(holder: DiverseViewHolderBase, position: Int) {
    if (holder is StockRecipientViewHolder) {
      // The click lambda captures the bind-time position and reads list[position] again when
      // tapped.
      holder.load(list[position] as Agent) { onSelection(list[position] as Agent) }
    } else if (holder is TextViewHolder) {
      val resources = holder.itemView.context.resources
      // The horizontal margin dimension is truncated to whole pixels for the text row.
      val hMargin = resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
      holder.load(hMargin, SpannableString(list[position] as String), true)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
    // attachToRoot is false, so RecyclerView attaches the inflated row itself.
    val li = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    return if(viewType == 0) {
      StockRecipientViewHolder({ id -> li.inflate(id, parent, false) }, isRightToLeft)
    } else {
      TextViewHolder { id -> li.inflate(id, parent, false) }
    }
  }

  override fun getItemCount() = list.size

  override fun getItemViewType(position: Int): Int {
    return if (list[position] is Agent) 0 else 1
  }
}
