package za.ui.fragment.input

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.privorix.agent.R
import extensions.orFalse
import io.reactivex.rxjava3.core.Observable
import za.RennezoAgentApp
import za.brilera.FormDriver
import za.ixvito.jobs.HubActionJob
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.getCreationContext
import za.miratra.getSecondaryField
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentMaker
import za.ui.PostUnitSelectionBackHandler
import za.ui.fragment.BaseFragment
import za.ui.recycler.UserAdapter

/**
 * Hosts a SecondaryAgentSelection: one secondary agent of a form, chosen from the recent ones or
 * searched for among the organisation's users.
 */
class SecondaryAgentSelectionFragment : BaseFragment() {

    override val layoutResource: Int = R.layout.fragment_secondary_agent_selection

    private var delegate: SecondaryAgentSelection? = null

    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress().orFalse()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: Bundle()
        val creationContext = arguments.getCreationContext()
        val persistence = RennezoAgentApp.persistence
        val fragmentMaker = FragmentMaker()
        @Suppress("UNCHECKED_CAST")
        delegate = SecondaryAgentSelection(
            activity = requireActivity(),
            root = view.findViewById(R.id.user_selection_container),
            buttonSpacer = view.findViewById(R.id.button_spacer),
            centerText = view.findViewById(R.id.center_text),
            creationContext = creationContext,
            completionObservable = completionObservable as Observable<Pair<HubActionJob, Throwable?>>,
            currentIndex = arguments.getInt("KEY_AGENT_INDEX"),
            editText = view.findViewById(R.id.search_input),
            endButton = view.findViewById(R.id.end_button),
            exceptionReporter = ComplexExceptionReporter(),
            formCollectionContext = formCollectionContext,
            formDriver = FormDriver.Impl(requireContext(), fragmentMaker, navigator, persistence),
            fragmentMaker = fragmentMaker,
            isRightToLeft = isRightToLeft,
            keyboardDismisser = { hideKeyboard() },
            layoutManagerMaker = { LinearLayoutManager(requireContext()) },
            organizationQid = persistence.session?.organizationQid,
            navigator = navigator,
            persistence = persistence,
            postUnitSelectionBackHandler = PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, navigator),
            recentPrompt = view.findViewById(R.id.recent_title_text_view),
            recentResult = view.findViewById(R.id.recent_result),
            secondaryField = arguments.getSecondaryField()!!,
            searchPrompt = view.findViewById(R.id.search_prompt),
            searchResult = view.findViewById(R.id.search_result),
            recyclerAdapterMaker = { agents, onClick ->
                UserAdapter(agents.toMutableList(), isRightToLeft, onClick) { layout, parent, attach ->
                    layoutInflater.inflate(layout, parent, attach)
                }
            },
            refreshIntentServiceMaker = RefreshIntentServiceMaker(
                requireContext().applicationContext, RennezoAgentApp.elapsedTimeMaker, persistence
            ),
            startButton = view.findViewById(R.id.start_button),
            subtitleTextView = view.findViewById(R.id.subtitle_text_view),
            titleTextView = view.findViewById(R.id.title_text_view),
            toolbarBuilder = toolbarBuilder,
        ).apply { setupUi() }
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }
}
