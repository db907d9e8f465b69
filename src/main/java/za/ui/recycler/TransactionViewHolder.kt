/*
 * Fills one transaction summary row with its time, type and modifier icons, signed amount, running
 * balance and an unsynced marker, and sets the click handler. Holders are reused, so colors,
 * balance text and icon visibility are set on both branches and never carry over from an earlier
 * transaction.
 */
package za.ui.recycler

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.privorix.agent.R

import za.miratra.orZero
import za.cyvevan.Transaction

class TransactionViewHolder(viewMaker: (Int) -> View) :
    DiverseViewHolderBase(viewMaker(R.layout.row_transaction_summary)) {
    private val time: TextView = itemView.findViewById(R.id.transaction_time)
    private val typeIcon: ImageView = itemView.findViewById(R.id.transaction_type_icon)
    private val modifierIcon: ImageView = itemView.findViewById(R.id.transaction_modifier_icon)
    private val amount: TextView = itemView.findViewById(R.id.transaction_amount)
    private val balance: TextView = itemView.findViewById(R.id.transaction_balance)
    /**
     * Read at construction, before any bind recolors the views, so load can restore them.
     */
    private val defaultAmountColors = amount.textColors
    private val defaultBalanceColors = balance.textColors
    private val unsyncedIcon: ImageView = itemView.findViewById(R.id.unsynced_icon)
    private val dummyUnsyncedIcon: TextView = itemView.findViewById(R.id.dummy_unsynced_icon)
    private val chevronIcon: TextView = itemView.findViewById(R.id.chevron_icon)

    fun load(
        transaction: Transaction,
        rightToLeft: Boolean,
        anyUnsynced: Boolean,
        onClick: (Int, Transaction) -> Unit
    ) {
        // The two patterns differ only by a trailing asterisk for visibly async transactions; a
        // null createdWhen leaves the time empty.
        time.text = transaction.createdWhen?.getLocalizedDateTime(
            if (transaction.isVisiblyAsync) {
                "HH:mm*"
            } else {
                "HH:mm"
            }
        )

        typeIcon.setImageDrawable(transaction.getTypeDrawable(typeIcon.context))
        modifierIcon.setImageDrawable(transaction.getModifierDrawable(modifierIcon.context, rightToLeft))

        // A null userBalanceDelta is formatted as zero.
        amount.text = transaction.currency?.formatValue(transaction.userBalanceDelta?.asDouble.orZero())?.toString()
        // Forced left-to-right so the signed amount keeps its order in right-to-left layouts.
        if (rightToLeft) {
            amount.textDirection = View.TEXT_DIRECTION_LTR
        }
        // Negative amounts turn red; zero and positive ones get the saved colors back.
        if (transaction.userBalanceDelta?.asDouble.orZero() < 0) {
            amount.setTextColor(Color.RED)
        } else {
            amount.setTextColor(defaultAmountColors)
        }

        // The balance view is cleared when runningBalance is null.
        transaction.runningBalance?.let {
            balance.text = it.currency.formatValue(it.amount?.asDouble.orZero())
            if (it.amount?.asDouble.orZero() < 0) {
                balance.setTextColor(Color.RED)
            } else {
                balance.setTextColor(defaultBalanceColors)
            }
            if (rightToLeft) {
                balance.textDirection = View.TEXT_DIRECTION_LTR
            }
        }
        if (transaction.runningBalance == null) {
            balance.text = null
            // The default colors are restored as well, so a red balance from a previous bind does
            // not remain.
            balance.setTextColor(defaultBalanceColors)
        }


        if (anyUnsynced) {
            // The chevron gets weight 0.5 when the unsynced icon slot is in use and 0.75
            // otherwise; width 0 lets the weight size it, and 50 is in pixels.
            chevronIcon.layoutParams = LinearLayout.LayoutParams(
                0,
                50,
                0.5f
            )
            // With anyUnsynced, each row shows exactly one of the real or dummy icon, so every row
            // in the list fills that slot.
            if (transaction.isUnsynced) {
                unsyncedIcon.visibility = View.VISIBLE
                dummyUnsyncedIcon.visibility = View.GONE
            } else {
                unsyncedIcon.visibility = View.GONE
                dummyUnsyncedIcon.visibility = View.VISIBLE
            }
        } else {
            chevronIcon.layoutParams = LinearLayout.LayoutParams(
                0,
                50,
                0.75f
            )
            unsyncedIcon.visibility = View.GONE
            dummyUnsyncedIcon.visibility = View.GONE
        }

        itemView.setOnClickListener {
            // The position is read at click time, not at bind time, so it follows later moves and
            // is RecyclerView.NO_POSITION if the row is no longer bound.
            onClick(bindingAdapterPosition, transaction)
        }
    }
}
