/*
 * Binds one text row, either with caller-styled text through load or with a due-date label through
 * loadIso8601. The date logic sits in the companion so it can also fill a bare TextView that has
 * no holder, as TransactionListAdapter does for its sticky header.
 */
package za.ui.recycler

import android.graphics.Typeface
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.privorix.agent.R

import org.joda.time.DateTime

import za.cyvevan.Iso8601Value

class TextViewHolder(viewMaker: (Int) -> View) : DiverseViewHolderBase(viewMaker(R.layout.row_text)) {
    private val text = itemView.findViewById<View>(R.id.text_view) as TextView

    fun load(
        paddingDp: Int? = null,
        value: SpannableString?,
        centered: Boolean = false,
        small: Boolean = false,
        rowId: Int? = null
    ) {
        text.text = value

        text.gravity = if (centered) Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL else Gravity.NO_GRAVITY
        // getDimension already returns pixels for the current density, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it twice; small picks small_text_size, otherwise
        // smaller_text_size.
        text.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            text.resources.getDimension(if (small) R.dimen.small_text_size else R.dimen.smaller_text_size)
        )

        // A null rowId keeps whatever id the view already has, including one from an earlier bind
        // of this reused holder.
        rowId?.let {
            text.id = it
        }

        paddingDp?.let {
            // setPadding takes pixels, so callers pass a converted value, as
            // TransactionListAdapter does with dpToPx(20); only left and right change.
            text.setPadding(it, text.paddingTop, it, text.paddingBottom)
        }
    }

    fun loadIso8601(paddingDp: Int, small: Boolean, value: Iso8601Value?) {
        TextViewHolder.loadIso8601(paddingDp, small, text, value)
    }

    companion object {
        fun loadIso8601(paddingDp: Int, small: Boolean, text: TextView, value: Iso8601Value?) {
            text.setPadding(paddingDp, text.paddingTop, paddingDp, text.paddingBottom)
            text.setTypeface(null, if (small) Typeface.BOLD else Typeface.NORMAL)

            if (value == null) {
                text.text = text.context.getString(R.string.no_due_date)
            } else {
                // Days are matched by their formatted strings, so the time of day is ignored; a
                // value on the current day equals today and shows dash_format filled with today's
                // date and the today string.
                val yesterday = Iso8601Value(DateTime.now().minusDays(1)).getLocalizedDateTime("dd MMMM yyyy")
                val today = Iso8601Value(DateTime.now()).getLocalizedDateTime("dd MMMM yyyy")
                val tomorrow = Iso8601Value(DateTime.now().plusDays(1)).getLocalizedDateTime("dd MMMM yyyy")
                val thisDay = value.getLocalizedDateTime("dd MMMM yyyy")

                if (thisDay == yesterday) {
                    text.text = text.context.getString(R.string.dash_format, yesterday, text.context.getString(R.string.yesterday))
                } else if (thisDay == today) {
                    text.text = text.context.getString(R.string.dash_format, today, text.context.getString(R.string.today))
                } else if (thisDay == tomorrow) {
                    text.text = text.context.getString(R.string.dash_format, tomorrow, text.context.getString(R.string.tomorrow))
                } else {
                    text.text = thisDay
                }
            }
        }
    }
}
