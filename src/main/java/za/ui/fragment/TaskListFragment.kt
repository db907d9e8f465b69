/*
 * Shows a tabbed task list by building a TaskList delegate once the view exists and routing
 * lifecycle and back-press calls to it. onViewCreated gathers the tab layout, recycler, new-task
 * button and shared app services. It also supplies factories for the list adapter and for child
 * measure specs, then calls setupUi. Tapping a task in the adapter hides the keyboard and
 * navigates to that task's details through the same FragmentMaker given to the delegate.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import com.google.android.material.tabs.TabLayout
import extensions.orFalse
import za.RennezoAgentApp
import za.brilera.AttributePersist
import za.renlenix.ComplexExceptionReporter
import za.miratra.IntUtils
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker
import za.ui.recycler.TaskListAdapter

class TaskListFragment : BaseFragment() {

    /**
     * The TaskList class will handle the logic of this fragment.
     *
     * It is nullable, and not set from the start but instead in onViewCreated when we are sure that
     * we have a View that the TaskList will require as an argument.
     */
    private var delegate: TaskList? = null

    override val layoutResource: Int = R.layout.fragment_filter_tabs

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence
        // One instance is shared by the delegate and the adapter's tap listener.
        val fragmentMaker = FragmentMaker()

        // specMaker wraps ViewGroup.getChildMeasureSpec: it first builds a parent spec from size
        // and mode, then takes padding into account when sizing the child. For example, size 500
        // in EXACTLY mode with padding 20 and a MATCH_PARENT child yields an EXACTLY spec of 480.
        delegate = TaskList(
            activity = requireActivity(),
            arguments = arguments ?: Bundle(),
            attributePersist = AttributePersist(
                context = requireActivity(),
                requestMaker = RennezoAgentApp.requestMaker,
                persistence = persistence
            ),
            buttonNewTask = view.findViewById<Button>(R.id.bottom_action_button),
            completionObservable = completionObservable,
            complexExceptionReporter = ComplexExceptionReporter(),
            formCollectionContext = formCollectionContext,
            fragmentMaker = fragmentMaker,
            hideKeyboard = {
                hideKeyboard()
            },
            navigator = navigator,
            persistence = persistence,
            recycler = view.findViewById<RecyclerView>(R.id.recycler_view),
            refreshIntentServiceMaker = RefreshIntentServiceMaker(requireContext().applicationContext, RennezoAgentApp.elapsedTimeMaker, persistence),
            specMaker = { size, mode, padding, childDimension ->
                ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(size, mode), padding, childDimension)
            },
            tabLayout = view.findViewById<TabLayout>(R.id.tabs),
            toolbarBuilder = toolbarBuilder,
            adapterMaker = { tasks, sendPhoneHomeBeforeOpening ->
                TaskListAdapter(
                    context = view.context,
                    list = tasks,
                    listener = { taskQid ->
                        hideKeyboard()
                        navigator.showScreen(fragmentMaker.taskDetails(taskQid))
                    },
                    isJustDueTime = sendPhoneHomeBeforeOpening,
                    dpToPx = { value -> IntUtils.getDpToPx(value) }
                )
            }
        ).apply {
            // Called once during onViewCreated, before any forwarded onResume.
            setupUi()
        }
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    /**
     * Reports the delegate's answer; orFalse covers a null delegate before onViewCreated has run.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()

    override fun onPause() {
        // Here the base class pauses first and the delegate second, the reverse of the order in
        // SimpleListSelectFragment.
        super.onPause()
        delegate?.onPause()
    }
}
