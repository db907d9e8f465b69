/*
 * Shows a flat list of mixed entries as transaction rows, a string footer and date headers, with
 * the current header pinned at the top. getItemViewType sorts each entry by runtime type,
 * onCreateViewHolder builds the matching holder and onBindViewHolder fills it. The
 * StickyHeaderAdapter methods use the same types to find and draw the pinned header.
 */
package za.ui.recycler

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.cyvevan.Iso8601Value
import za.cyvevan.Transaction

class TransactionListAdapter(
    private val isAnyUnsynced: Boolean,
    private val context: Context,
    private val isRightToLeft: Boolean,
    private val onClick: (Int, Transaction) -> Unit,
    private val dpToPx: (Int) -> Number,
    private var list: MutableList<Any?>
) :
    RecyclerView.Adapter<DiverseViewHolderBase>(), StickyHeaderAdapter {

    override fun onCreateHeader(parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The pinned header is its own row_text view, separate from the recycled holders.
        return inflater.inflate(R.layout.row_text, parent, false)
    }

    override fun onBindHeader(header: View, position: Int) {
        // Only null and Iso8601Value entries are drawn here; any other type-0 entry leaves the
        // header view as last bound.
        if (list[position] == null || list[position] is Iso8601Value) {
            val textView = header.findViewById<TextView>(R.id.text_view)

            TextViewHolder.loadIso8601(
                dpToPx(20).toInt(), true, textView, list[position] as Iso8601Value?
            )
            // Only the pinned copy gets the gray_lightest background; header rows bound in
            // onBindViewHolder keep the layout's own.
            textView.setBackgroundColor(
                ResourcesCompat.getColor(
                    textView.resources,
                    R.color.gray_lightest,
                    textView.context.theme
                )
            )
        }
    }

    // Nearest header at or before the given position.
    override fun headerPositionFor(position: Int): Int {
        // Walks back from position: with [date, tx, date, tx], position 3 gives 2 and position 1
        // gives 0. If nothing matches, 0 is returned even when entry 0 is not a header.
        for (pos in position downTo 0) {
            if (isHeader(pos)) {
                return pos
            }
        }
        return 0
    }

    override fun isHeader(position: Int): Boolean {
        // The bounds check returns false for positions outside the list instead of throwing.
        return position in list.indices && getItemViewType(position) == 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiverseViewHolderBase {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Type 1 gets a TransactionViewHolder; footer type 2 and header type 0 both use
        // TextViewHolder.
        return when (viewType) {
            1 -> TransactionViewHolder {
                inflater.inflate(it, parent, false)
            }
            else -> TextViewHolder {
                inflater.inflate(it, parent, false)
            }
        }
    }

    /**
     * Branches mirror getItemViewType, so each holder check matches the holder built for that
     * type; the String footer is centered, small and gets the transactions_footer_text id.
     */
    override fun onBindViewHolder(holder: DiverseViewHolderBase, position: Int) {
        if (list[position] is Transaction) {
            val transaction = list[position] as Transaction

            if (holder is TransactionViewHolder) {
                holder.load(
                    transaction, isRightToLeft, isAnyUnsynced, onClick
                )
            }
        } else if (list[position] is String) {
            (holder as? TextViewHolder)?.load(
                null,
                SpannableString(list[position] as String),
                true,
                true,
                R.id.transactions_footer_text
            )
        } else if (list[position] == null || list[position] is Iso8601Value) {
            (holder as? TextViewHolder)?.loadIso8601(
                dpToPx(20).toInt(), true, list[position] as Iso8601Value?
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Anything that is neither a Transaction nor a String, including null, is type 0 and
            // treated as a header.
            list[position] is Transaction -> 1
            list[position] is String -> 2
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    companion object
}
