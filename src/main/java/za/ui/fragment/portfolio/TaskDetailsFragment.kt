/*
 * Builds the task details screen, with details and history tabs, a task update list and start and
 * end buttons. It does this by passing app services, arguments and the layout's views into a
 * TaskDetails delegate. The fragment only forwards resume and pause to that delegate, and before
 * onViewCreated the safe calls skip it.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View

import com.privorix.agent.R

import za.RennezoAgentApp
import za.brilera.AttributePersist
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.TaskUpdateListAdapter

class TaskDetailsFragment : BaseFragment() {
    override val layoutResource: Int = R.layout.fragment_task_details

    /**
     * Null until onViewCreated builds it.
     */
    private var delegate: TaskDetails? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence
        val requestMaker = RennezoAgentApp.requestMaker

        // Missing arguments become an empty Bundle, and the refresh maker gets the application
        // context. The attribute persister shares the delegate's request maker and persistence.
        // Each call of the adapter producer reads System.currentTimeMillis afresh, so every
        // adapter carries the time at which it was built. Its viewMaker inflates from a
        // LayoutInflater taken from the fragment's context at that moment.
        delegate = TaskDetails(
            accountDetailsCard = view.findViewById(R.id.account_details_card),
            activity = requireActivity(),
            attributePersist = AttributePersist(requireContext(), requestMaker, persistence),
            context = requireContext(),
            arguments = arguments ?: Bundle(),
            detailsViewHost = view.findViewById(R.id.details_tab),
            completionObservable = completionObservable,
            complexExceptionReporter = ComplexExceptionReporter(),
            formCollectionContext = formCollectionContext,
            fragmentManagerTransaction = FragmentMaker(),
            gson = RennezoAgentApp.gson,
            historyViewHost = view.findViewById(R.id.history_tab),
            isRightToLeft = isRightToLeft,
            navigator = navigator,
            networkMonitor = RennezoAgentApp.networkMonitor,
            noHistoryView = view.findViewById(R.id.no_history_text),
            persistence = persistence,
            refreshIntentServiceMaker = RefreshIntentServiceMaker(requireContext().applicationContext, RennezoAgentApp.elapsedTimeMaker, persistence),
            requestMaker = requestMaker,
            formatBoldText = { SpannableStringBuilder(it) },
            statusCard = view.findViewById(R.id.status_card),
            tabLayout = view.findViewById(R.id.tabs),
            taskDetailsCard = view.findViewById(R.id.task_details_card),
            taskUpdateListAdapterProducer = { taskUpdateList ->
                TaskUpdateListAdapter(
                    context = requireContext(),
                    currentClockTime = System.currentTimeMillis(),
                    isRightToLeft = isRightToLeft,
                    taskUpdateList = taskUpdateList,
                    viewMaker = { layoutRes, parent, attachToRoot ->
                        LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)
                    }
                )
            },
            taskUpdateRecycler = view.findViewById(R.id.task_update_recycler),
            toolbarBuilder = toolbarBuilder,
            twoButtonComponent = view.findViewById(R.id.component_two_buttons),
            endTaskButtonHost = view.findViewById(R.id.end_button),
            startTaskButtonHost = view.findViewById(R.id.start_button)

        )
    }

    /**
     * The delegate resumes only after the base fragment has resumed.
     */
    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    /**
     * Here the base fragment pauses first and the delegate pauses after it, unlike
     * ProspectDetailsFragment, where the delegate pauses first.
     */
    override fun onPause() {
        super.onPause()
        delegate?.onPause()
    }


}
