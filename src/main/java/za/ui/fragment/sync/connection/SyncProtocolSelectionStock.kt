/*
 * Shows the identify-unit screen for stock flows, delegating all other base members to baseImpl.
 * renderUi sets texts, toolbar and cards; the entry card opens text input carrying the stock
 * transfer payload and recipient read from fragmentArguments.
 */
package za.ui.fragment.sync.connection

import android.os.Bundle
import android.view.View.VISIBLE
import android.widget.TextView

import androidx.core.os.bundleOf

import com.privorix.agent.R

import za.miratra.getParcelableArrayListCompat
import za.miratra.getRecipient
import za.cyvevan.StockTransferEntry
import za.zalneren.Persistence
import za.ui.FragmentCreationContext

class SyncProtocolSelectionStock(
    private val arguments: Bundle?,
    baseImpl: SyncProtocolSelectionBase,
    private val isImeiIncluded: Boolean,
    private val persistence: Persistence,
    private val subtitleText: TextView,
    private val titleText: TextView,
) : SyncProtocolSelectionBase by baseImpl {

    override fun renderUi() {
        titleText.text = titleText.context?.getString(R.string.identify_unit_using)

        // The first-IMEI prompt is shown only when adding stock; in other contexts the subtitle is
        // left untouched.
        if (creationContext == FragmentCreationContext.ADD_STOCK) {
            subtitleText.text =
                subtitleText.context?.getString(R.string.input_or_scan_first_imei_prompt)
            subtitleText.visibility = VISIBLE
        }

        setToolbar(creationContext, persistence)
        setCardVisibility()
        setNonEntryCardListener()
        setEntryCardListener()
    }

    /**
     * apply returns the card itself, so the retitled card is the one that gets the click listener.
     */
    override fun setEntryCardListener() = entryCard.apply {
        if (isImeiIncluded)
            setTitle(context.getString(R.string.unit_number_or_imei))
    }.setOnClickListener {
        navigator?.showScreen(
            fragmentMaker.textInput(
                arguments ?: bundleOf(),
                creationContext,
                stockPayload = ArrayList(fragmentArguments.getParcelableArrayListCompat<StockTransferEntry>(
                    "KEY_STOCK_TRANSFER_PAYLOAD"
                ) ?: arrayListOf()),
                stockTransferRecipient = fragmentArguments.getRecipient()
            )
        )
    }

    /**
     * Every read of this property navigates back with arguments and reports the press as handled.
     */
    val handlesBackPress: Boolean
        get() {
            navigator?.backtrack(arguments)

            return true
        }

}
