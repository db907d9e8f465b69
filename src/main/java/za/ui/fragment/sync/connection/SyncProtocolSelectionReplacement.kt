/*
 * Shows the connect-method screen for unit replacement, delegating every member except two to
 * baseImpl. renderUi sets the toolbar and a product-named title, then shows the cards and wires
 * their listeners, the entry card opening unit number entry.
 */
package za.ui.fragment.sync.connection

import android.content.Context
import android.widget.TextView

import com.privorix.agent.R

import za.cyvevan.Session
import za.zalneren.Persistence

class SyncProtocolSelectionReplacement(
    baseImpl: SyncProtocolSelectionBase,
    private val context: Context?,
    private val productName: String?,
    private val persistence: Persistence,
    private val session: Session?,
    private val titleText: TextView,
) : SyncProtocolSelectionBase by baseImpl {

    override fun renderUi() {
        setToolbar(creationContext, persistence)

        // A null productName or context sets the title to null, clearing it.
        titleText.text = productName?.let {
            context?.getString(R.string.fragment_replace_connect_title_new, it)
        }
        setCardVisibility()
        setNonEntryCardListener()
        setEntryCardListener()
    }

    override fun setEntryCardListener() = entryCard.setOnClickListener {
        navigator?.showScreen(fragmentMaker.unitNumberEntry(fragmentArguments))
    }

}
