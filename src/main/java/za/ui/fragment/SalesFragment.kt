/*
 * Builds the sales overview screen by handing its status and registration views, the activity, the
 * completion observable, an exception reporter, clocks, a refresh-service maker, a SpannableString
 * factory and the toolbar to a Sales delegate. setupUi runs once after the view is created. Later
 * lifecycle events are forwarded to the same delegate.
 */
package za.ui.fragment

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import com.privorix.agent.R
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker

/**
 * SalesFragment for creation of [Sales]
 */
class SalesFragment : BaseFragment() {

    private var delegate: Sales? = null

    override val layoutResource: Int = R.layout.fragment_sales

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate = Sales(
            view.findViewById(R.id.accounts_by_status),
            view.findViewById(R.id.accounts_registrations),
            requireActivity(),
            completionObservable,
            ComplexExceptionReporter(),
            RennezoAgentApp.currentTimeProvider,
            FragmentMaker(),
            navigator,
            RennezoAgentApp.persistence,
            view.findViewById(R.id.responsible_user_text_view),
            RefreshIntentServiceMaker(
                requireContext().applicationContext,
                RennezoAgentApp.elapsedTimeMaker,
                RennezoAgentApp.persistence
            ),
            { SpannableString(it) },
            toolbarBuilder,
        ).also {
            it.setupUi()
        }
    }

    override fun onResume() {
        super.onResume()
        // The safe call skips forwarding if no view was ever created, because the delegate is only
        // assigned in onViewCreated.
        delegate?.onResume()
    }

    override fun onDestroyView() {
        // The delegate's cleanup runs before the superclass teardown, the reverse of the order
        // used in onResume.
        delegate?.onDestroyView()
        super.onDestroyView()
    }
}
