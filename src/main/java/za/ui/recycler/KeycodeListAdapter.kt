/*
 * Presents a mixed list as rows. Keycode entries become KeycodeViewHolder rows, String entries
 * become small text rows, and Iso8601Value or null entries become date rows that also act as
 * sticky headers. getItemViewType maps entries to 1, 2 or 0, and onCreateViewHolder builds a
 * holder from that code. The StickyHeaderAdapter methods work out which header covers a given
 * position.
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
import za.cyvevan.presentation.Keycode

class KeycodeListAdapter(
        private val context: Context,
        private val isRightToLeft: Boolean,
        private val onClick: (Int, Keycode) -> Unit,
        private val dpToPx: (Int) -> Number,
        var list: List<Any?>) :
        RecyclerView.Adapter<DiverseViewHolderBase>(), StickyHeaderAdapter {

    /**
     * Each branch checks the entry's type, and the safe casts skip binding if the holder type does
     * not match. An entry that fits none of these types is left unbound.
     */
    override fun onBindViewHolder(holder: DiverseViewHolderBase, i: Int) {
        if (list[i] is Keycode) {
            (list[i] as Keycode).apply {
                (holder as? KeycodeViewHolder)?.load(this, isRightToLeft, onClick)
            }
        } else if (list[i] is String) {
            (list[i] as String).apply {
                (holder as? TextViewHolder)?.load(
                        value = SpannableString(this), small = true)
            }
        } else if ((list[i] is Iso8601Value) || (null == list[i])) {
            (holder as? TextViewHolder)?.loadIso8601(dpToPx(20).toInt(), true, list[i] as? Iso8601Value)
        }
    }

    override fun onCreateHeader(parent: ViewGroup): View {
        val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.row_text, parent, false)
    }

    override fun onBindHeader(header: View, i: Int) {
        header.apply {
            // Only date or null entries are drawn as headers, and they get a light grey background
            // so they stand out above the scrolled rows.
            if ((list[i] is Iso8601Value) || (null == list[i])) {
                (findViewById<TextView>(R.id.text_view)).apply {
                    TextViewHolder.loadIso8601(dpToPx(20).toInt(), true, this, list[i] as? Iso8601Value)
                    setBackgroundColor(
                            ResourcesCompat.getColor(resources, R.color.gray_lightest, context.theme))
                }
            }
        }
    }

    override fun headerPositionFor(i: Int): Int {
        // Scans backwards for the closest header. For example, in [date, keycode, keycode, date,
        // keycode], position 4 resolves to 3 and position 2 resolves to 0. If no header is found
        // it falls back to position 0.
        for (j in i downTo 0) if (isHeader(j)) return j
        return 0
    }

    /**
     * The bounds check is needed because callers may ask about positions outside the list. Type 0
     * means any entry that is neither a Keycode nor a String.
     */
    override fun isHeader(i: Int): Boolean =
            i in 0 until list.size && getItemViewType(i) == 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): DiverseViewHolderBase {
        val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /** lambda to inflate the views for the view holders */
        val viewMaker = { layoutId: Int -> inflater.inflate(layoutId, parent, false) }

        // Type 1 is the only code with its own holder. Types 0 and 2 both use TextViewHolder, and
        // the bind step tells them apart.
        return when (i) {
            1 -> KeycodeViewHolder(viewMaker)
            else -> TextViewHolder(viewMaker)
        }
    }

    /**
     * These codes must match the when branches in onCreateViewHolder and isHeader. Since list is a
     * var, assigning a new list does not refresh the view on its own.
     */
    override fun getItemViewType(i: Int) =
            when (list[i]) {
                is Keycode -> 1
                is String -> 2
                else -> 0
            }

    override fun getItemCount() =
            list.size

    companion object
}
