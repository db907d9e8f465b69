package za.ui.fragment.sync.connection

import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import za.RennezoAgentApp
import za.miratra.getCreationContext
import za.miratra.getProductName
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment

/**
 * Hosts the protocol choice: replacement and stock contexts have their own delegate, every other
 * context (registration, prospect, existing account, payment, order) the base one.
 */
class SyncProtocolSelectionFragment : BaseFragment() {

    override val layoutResource = R.layout.fragment_sync_protocol_selection

    private var delegate: SyncProtocolSelectionBase? = null

    override val handlesBackPress: Boolean
        get() = (delegate as? SyncProtocolSelectionStock)?.handlesBackPress == true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val creationContext = arguments.getCreationContext()
        val persistence = RennezoAgentApp.persistence
        val base = SyncProtocolSelectionBase.Impl(
            creationContext = creationContext,
            entryCard = view.findViewById(R.id.entry_card),
            scanCard = view.findViewById(R.id.scan_card),
            cableCard = view.findViewById(R.id.cable_card),
            stockCard = view.findViewById(R.id.stock_card),
            fragmentArguments = arguments,
            fragmentMaker = FragmentMaker(),
            formCollectionContext = formCollectionContext,
            navigator = navigator,
            persistence = persistence,
            subtitleText = view.findViewById(R.id.subtitle_text_view),
            titleText = view.findViewById(R.id.title_text_view),
            toolbarBuilder = toolbarBuilder,
        )
        delegate = when {
            creationContext?.isReplacement == true -> SyncProtocolSelectionReplacement(
                base, requireContext(), arguments.getProductName(), persistence, persistence.session, view.findViewById(R.id.title_text_view),
            )
            creationContext?.isStock == true -> SyncProtocolSelectionStock(
                arguments, base, persistence.session?.organization?.config?.isNotEmpty() == true, persistence,
                view.findViewById(R.id.subtitle_text_view), view.findViewById(R.id.title_text_view),
            )
            else -> base
        }
    }

    override fun onResume() {
        super.onResume()
        delegate?.renderUi()
    }
}
