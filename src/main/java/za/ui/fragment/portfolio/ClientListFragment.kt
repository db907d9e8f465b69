/*
 * Hosts the client list screen, building a ClientList once the view exists. It wires that
 * ClientList to the app-wide event processor and persistence, a fresh refresh maker and this
 * fragment's toolbar, navigator and completion stream. Pause, resume and back-press handling are
 * forwarded to it.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.PortfolioClientAdapter

class ClientListFragment : BaseFragment() {

    /**
     * Stays null until onViewCreated runs; until then lifecycle forwarding does nothing and back
     * presses are not handled.
     */
    private var delegate: ClientList ? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val eventProcessor = RennezoAgentApp.eventProcessor
        val persistence = RennezoAgentApp.persistence

        val activity = requireActivity()
        val fragmentMaker = FragmentMaker()
        delegate = ClientList(
            activity = activity,
            reporter = ComplexExceptionReporter(),
            adapterMaker = { PortfolioClientAdapter(it, isRightToLeft) },
            completionObservable = completionObservable,
            recycler = view.findViewById(R.id.item_recycler),
            eventProcessor = eventProcessor,
            fragmentMaker = fragmentMaker,
            hideKeyboard = ::hideKeyboard,
            navigator = navigator,
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                context = requireContext().applicationContext,
                elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                persistence = persistence
            ),
            persistence = persistence,
            toolbarBuilder = toolbarBuilder
        )
    }

    /**
     * The delegate pauses before the base fragment does, the reverse of the order in onResume.
     */
    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override val layoutResource = R.layout.fragment_recycler

    /**
     * Falls back to false when no delegate exists, leaving the back press to the default handling.
     */
    override val handlesBackPress: Boolean get() = delegate?.handlesBackPress ?: false
}
