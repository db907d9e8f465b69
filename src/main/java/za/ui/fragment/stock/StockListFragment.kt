/*
 * Hosts the stock list screen and hands its behaviour to a StockList delegate built in
 * onViewCreated. The delegate gets layout views, app singletons and two factory lambdas: one
 * creates the list adapter, the other the summary adapter. Both adapters share one
 * PhotoImageLoader. Resume, pause and the back-press decision are forwarded to the delegate.
 */
package za.ui.fragment.stock

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View

import com.privorix.agent.R

import extensions.orFalse

import za.RennezoAgentApp
import za.PhotoImageLoader
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.FileHandler
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.ui.recycler.StockListAdapter
import za.ui.recycler.StockSummaryAdapter

class StockListFragment : BaseFragment() {

    /**
     * Before onViewCreated the delegate is null, so the value passed to orFalse is null.
     */
    override val handlesBackPress: Boolean get() = delegate?.handlesBackPress.orFalse()

    override val layoutResource: Int = R.layout.fragment_stock_list

    private var delegate: StockList? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        val persistence = RennezoAgentApp.persistence
        // Built once, so both adapter factories below use the same loader instance.
        val imageLoader = PhotoImageLoader(
            fileHandler = FileHandler(),
            persistence = persistence,
            coil = coil
        )

        // requireActivity and toolbarBuilder!! throw if the fragment is detached or has no toolbar
        // builder. The cast to MainActivity throws under any other host. The stockListMaker body
        // runs each time the delegate calls it, so the session flag, the stock holding threshold
        // and the logged-in user are read at that moment. A null session makes
        // hasAdditionalActions false, and a null loggedInUserQid throws. Rows are inflated through
        // the fragment's context without attaching to the parent, which leaves attaching to
        // RecyclerView. The summary factory instead passes its attachToRoot flag through
        // unchanged.
        delegate = StockList(
            activity = requireActivity(),
            startButton = view.findViewById(R.id.start_button),
            bundle = arguments,
            centerText = view.findViewById(R.id.center_text),
            completionObservable = completionObservable,
            exceptionHandler = ComplexExceptionReporter(),
            context = requireContext(),
            dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
            eventProcessor = RennezoAgentApp.eventProcessor,
            fragmentMaker = FragmentMaker(),
            dailyStockLimitText = view.findViewById(R.id.stock_limit_text),
            navigator = (activity as MainActivity).navigator,
            persistence = persistence,
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                requireContext().applicationContext,
                RennezoAgentApp.elapsedTimeMaker,
                persistence
            ),
            endButton = view.findViewById(R.id.end_button),
            recycler = view.findViewById(R.id.recycler),
            requestMaker = RennezoAgentApp.requestMaker,
            tabs = view.findViewById(R.id.tabs),
            buttonsHolder = view.findViewById(R.id.buttonsHolder),
            toolbarBuilder = toolbarBuilder!!,
            totalUnits = view.findViewById(R.id.total_units_text),
            spannableStringMaker = { SpannableString(it) },
            stockListMaker = { layoutManager, onStartActions, output ->

                val hasAdditionalActions =
                    persistence.session?.isStockAcceptAllowed == true //null safe

                StockListAdapter(
                    hasAdditionalActions,
                    imageLoader,
                    isRightToLeft,
                    layoutManager,
                    null,
                    onStartActions,
                    output,
                    persistence.getStockHoldingThreshold(),
                    persistence.loggedInUserQid!!,
                    { viewResource, parent ->
                        LayoutInflater.from(context)
                            .inflate(viewResource, parent, false)
                    }
                )
            },
            summaryAdapterMaker = {
                StockSummaryAdapter(
                    imageLoader,
                    it,
                    { viewRes, viewGroup, attachToRoot ->
                        LayoutInflater.from(context)
                            .inflate(viewRes, viewGroup, attachToRoot)
                    },
                    isRightToLeft
                )
            }
        )
    }

    /**
     * The delegate resumes after the base fragment's resume work.
     */
    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before super.onPause, mirroring the order in onResume.
        delegate?.onPause()
        super.onPause()
    }
}
