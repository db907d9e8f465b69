/*
 * Fills a prospect row from a PortfolioProspect, showing the name, up to two product names with a
 * count of the rest, transfer and trade-in flags, an action button, a status time string and
 * resubmission markers. Each load resets the holder to enabled and rebinds every listener. A tap
 * on the Sell or Resubmit button calls the shared callback to disable all visible prospect
 * holders. It then passes that same callback to the conversion or resubmission handler, which
 * re-enables the rows by calling it with true. The enabled flag is read when a click happens, so
 * it gates both the row tap and the button's disabling step.
 */
package za.ui.recycler

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import za.StaticWrapper
import za.miratra.ellipsizeList
import za.miratra.reverseForRightToLeft
import za.cyvevan.Iso8601Value
import za.cyvevan.TimeStringType
import za.cyvevan.presentation.PortfolioProspect
import za.cyvevan.registration.Prospect

/**
 * A portfolio prospect row.
 */
class ProspectHolder(viewMaker: (Int) -> View)
    : DiverseViewHolderBase(viewMaker(R.layout.row_prospect)) {

    private val nameTextView = itemView.findViewById<TextView>(R.id.name_text_view)!!
    private val unitTextView = itemView.findViewById<TextView>(R.id.unit_text_view)!!
    private val unitAdditionalTextView =
        itemView.findViewById<TextView>(R.id.unit_additional_text_view)!!
    private val requiresTransferRemeteringTextView =
        itemView.findViewById<TextView>(R.id.requires_transfer_text_view)!!
    private val requiresTradeInTextView =
        itemView.findViewById<TextView>(R.id.requires_trade_in_text_view)!!
    private val resubmitChildIcon = itemView.findViewById<ImageView>(
        R.id.resubmit_child_icon)!!
    private val resubmitParentText = itemView.findViewById<TextView>(
        R.id.resubmit_parent_text)!!
    private val statusTextView = itemView.findViewById<TextView>(R.id.status_text_view)!!
    private val unsyncedIcon: ImageView = itemView.findViewById(R.id.unsynced_icon)!!
    private val button: Button = itemView.findViewById(R.id.button)!!
    /**
     * Read at click time by both listeners and written only by setEnabled.
     */
    private var enabled = true


    /**
     * Enables or disables the holder.
     *
     * @param enabled Enable/disable.
     */
    fun setEnabled(enabled: Boolean) {
        // Only the button's own enabled state changes here. The row keeps its click listener, but
        // that listener does nothing while the flag is false.
        this.enabled = enabled

        button.isEnabled = enabled
    }

    @SuppressLint("SetTextI18n")
    fun load(
        isProspectCreateAllowed: Boolean,
        isRegistrationAllowed: Boolean,
        isRightToLeft: Boolean,
        onConversion: (PortfolioProspect, (Boolean) -> Unit) -> Unit,
        onResubmission: (PortfolioProspect, (Boolean) -> Unit) -> Unit,
        onSelection: (PortfolioProspect) -> Unit,
        prospect: PortfolioProspect,
        setAllProspectHoldersEnabled: (Boolean) -> Unit) {

        val resources = itemView.context.resources
        val unitCount = prospect.group.productNameList.size

        nameTextView.text = prospect.prospectName

        unitTextView.ellipsizeList(prospect.group.productNameList.filterNotNull(), 2)
        // Five product names show the first two plus a subtitle built with a count of 3; two or
        // fewer leave the subtitle empty.
        unitAdditionalTextView.text =
            if (unitCount > 2)
                resources.getString(R.string.product_subtitle_list_count, unitCount - 2)
            else
                ""

        requiresTransferRemeteringTextView.visibility =
            if (prospect.group.isTransfer)
                View.VISIBLE
            else
                View.GONE

        requiresTradeInTextView.visibility =
            if (prospect.group.isTradeIn)
                View.VISIBLE
            else
                View.GONE

        /* Selection */

        setEnabled(true)

        // The reset just before this gives a recycled holder that was disabled by an earlier
        // action a working row tap again.
        itemView.setOnClickListener { if (enabled) onSelection(prospect) }

        /* Button */

        if (prospect.isAsyncJobPresent == true) {
            // A pending async job replaces any action with the unsynced icon; a null flag counts
            // as no job.
            unsyncedIcon.visibility = View.VISIBLE
            button.visibility = View.GONE
        } else {
            unsyncedIcon.visibility = View.GONE

            if (isRegistrationAllowed && prospect.status.canRegister) {
                // The id is reassigned on every bind, so one Button instance carries the sell id
                // or the resubmit id depending on what it offers.
                button.id = R.id.prospect_sell_button

                button.setText(R.string.sell)
                button.visibility = View.VISIBLE
                button.setOnClickListener {
                    // The disable step is skipped if this row is already disabled, but the handler
                    // is still called.
                    if (enabled)
                        setAllProspectHoldersEnabled(false)

                    onConversion(prospect) { setAllProspectHoldersEnabled(it) }
                }
            } else {
                if (isProspectCreateAllowed) {
                    // Resubmit is offered only for rejected prospects whose hasBeenResubmitted is
                    // exactly false; a null value hides the button.
                    if (prospect.status == Prospect.Status.REJECTED &&
                        prospect.hasBeenResubmitted == false) {

                        button.id = R.id.prospect_resubmit_button
                        button.setText(R.string.resubmit)
                        button.visibility = View.VISIBLE
                        button.setOnClickListener {
                            if (enabled)
                                setAllProspectHoldersEnabled(false)

                            onResubmission(prospect) { setAllProspectHoldersEnabled(it) }
                        }
                    } else {
                        button.visibility = View.GONE
                    }
                } else {
                    button.visibility = View.GONE
                }
            }
        }

        /* Status and "When" */

        var statusString = ""
        val context = statusTextView.context

        // With a job pending, the creation time is shown instead of a status time, is empty when
        // formCompletedWhen is null, and is not reversed for right-to-left.
        if (prospect.isAsyncJobPresent == true)
            statusString = prospect.formCompletedWhen?.getTimeString(
                context, TimeStringType.CREATED_WHEN) ?: ""
        else {
            var whenValue: Iso8601Value? = null
            var whenType: TimeStringType? = null

            // Pending and approval-unnecessary prospects show their submitted time, while approved
            // and rejected ones show their confirmation time under a matching label. Any other
            // status leaves the string empty.
            when (prospect.status) {
                Prospect.Status.APPROVAL_UNNECESSARY,
                Prospect.Status.APPROVAL_PENDING -> {
                    whenValue = prospect.submittedWhen
                    whenType = TimeStringType.SUBMITTED_WHEN
                }
                Prospect.Status.APPROVED -> {
                    whenValue = prospect.confirmationWhen
                    whenType = TimeStringType.APPROVED_WHEN
                }
                Prospect.Status.REJECTED -> {
                    whenValue = prospect.confirmationWhen
                    whenType = TimeStringType.REJECTED_WHEN
                }
                else -> {}
            }

            if (whenValue != null) {
                // whenType is always set together with whenValue in the branch above, so it is
                // non-null here.
                statusString = whenValue.getTimeString(context, whenType!!)

                if (isRightToLeft)
                    statusString = statusString.reverseForRightToLeft()
            }
        }

        statusTextView.text = statusString

        /* Resubmission */

        if (prospect.isResubmitChild == true) {
            val wrapper = StaticWrapper()
            // The icon is fetched and tinted black again on each bind.
            val icon = wrapper.compatDrawable(context, R.drawable.ic_resubmit)!!

            wrapper.drawableTint(icon, wrapper.compatColor(context, R.color.black_default))
            resubmitChildIcon.setImageDrawable(icon)
            resubmitChildIcon.visibility = View.VISIBLE
        } else {
            resubmitChildIcon.visibility = View.GONE
        }

        // Only an explicit true shows the parent marker; null hides it.
        if (prospect.isResubmitParent == true)
            resubmitParentText.visibility = View.VISIBLE
        else
            resubmitParentText.visibility = View.GONE
    }

}
