/*
 * Builds the prospect list screen by wiring a tabbed RecyclerView, app services and a factory for
 * ProspectAdapter into a ProspectList delegate that owns the list behaviour. The fragment forwards
 * resume, pause and back-press handling to that delegate. The delegate exists only once
 * onViewCreated has run.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import extensions.orFalse

import za.RennezoAgentApp
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.ProspectAdapter
import za.calnovan.ProspectConversionValidator

class ProspectListFragment : BaseFragment() {
    override val layoutResource: Int = R.layout.fragment_filter_tabs

    private var delegate: ProspectList? = null

    /**
     * This runs each time the view is created, so a new delegate replaces any earlier one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence
        val requestMaker = RennezoAgentApp.requestMaker

        // The adapter producer copies the incoming list with toMutableList, so each adapter gets
        // its own mutable list. Its viewMaker inflates with whatever inflater the caller supplies.
        // Missing arguments are replaced by an empty Bundle. The refresh maker is given the
        // application context rather than the activity.
        delegate = ProspectList(
            activity = requireActivity(),
            adapterProducer = { list, onConversion, onResubmission, onSelection ->
                ProspectAdapter(
                    isRightToLeft = isRightToLeft,
                    list = list.toMutableList(),
                    onConversion = onConversion,
                    onResubmission = onResubmission,
                    onSelection = onSelection,
                    persistence = persistence,
                    viewMaker = { xmlRes, parent, attach, inflater ->
                        inflater.inflate(xmlRes, parent, attach)
                    }

                )
            },
            args = arguments ?: Bundle(),
            asyncFormActor = AsyncFormActor(persistence, PaygClockHourMoneyConsumer()),
            completionObservable = completionObservable,
            complexExceptionReporter = ComplexExceptionReporter(),
            context = requireContext(),
            currentTimeProvider = RennezoAgentApp.currentTimeProvider,
            eventProcessor = RennezoAgentApp.eventProcessor,
            formCollectionContext = formCollectionContext,
            fragmentManagerTransaction = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            hideKeyboard = { this.hideKeyboard() },
            navigator = navigator,
            persistence = persistence,
            prospectConversionValidator = ProspectConversionValidator(context = requireContext(), persistence = persistence, requestMaker = requestMaker),
            recyclerView = view.findViewById(R.id.recycler_view),
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                context = requireContext().applicationContext,
                elapsedTimeMaker = RennezoAgentApp.elapsedTimeMaker,
                persistence = persistence
            ),
            requestMaker = requestMaker,
            tabLayout = view.findViewById(R.id.tabs),
            toolbarBuilder = toolbarBuilder
        )
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    /**
     * On pause this calls clear on the delegate, not an onPause, and does so before the base
     * fragment pauses.
     */
    override fun onPause() {
        delegate?.clear()
        super.onPause()
    }

    /**
     * Reports the delegate's answer. When no delegate exists yet, the null result is passed
     * through orFalse.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()
}
