/*
 * Hosts a list-choice input screen: once the view exists it builds a ListInput from the layout's
 * recycler view, buttons and title view plus app-wide services, sets it up, and keeps it as a
 * delegate. Back-press handling, resume and pause are then forwarded to that delegate. Until
 * onViewCreated finishes, the delegate is null, so back press reports false and lifecycle calls do
 * nothing.
 */
package za.ui.fragment.list_input

import android.os.Build
import android.os.Bundle
import android.view.View
import com.privorix.agent.R
import extensions.orFalse
import io.sentry.instrumentation.file.SentryFileReader
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.welrerex.AsyncFormActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment
import za.ui.fragment.sync.ToolbarTitleMaker
import za.ui.recycler.ChoiceListAdapter

class ListInputFragment : BaseFragment(), ToolbarTitleMaker {
  override val layoutResource = R.layout.fragment_list_input
  private var delegate: ListInput? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // On API 33 and later the typed getSerializable is used; older versions cast the untyped
    // result, so a missing key, missing arguments or a wrong type all give null.
    val creationContext = arguments?.let {
      if (buildVersionIsAtLeast(Build.VERSION_CODES.TIRAMISU)) {
        it.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
      } else {
        @Suppress("DEPRECATION")
        (it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext)
      }
    }

    val persistence = RennezoAgentApp.persistence

    // The lambda lets ListInput build its adapter later from its own list and row and group-icon
    // handlers; formCollectionContext must be non-null here or the assertion throws.
    val input = ListInput(
      requireActivity(),
      { list, rowClick, iconClick ->
        ChoiceListAdapter(
          view.context,
          list = list,
          onSelection = rowClick,
          onGroupIconClick = iconClick
        )
        },
        arguments ?: Bundle(),
        AsyncFormActor(
                persistence,
                PaygClockHourMoneyConsumer()
        ),
        okButton = view.findViewById(R.id.dialog_ok_button),
        reporter = ComplexExceptionReporter(),
        completionObservable,
        dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor),
        formCollectionContext = formCollectionContext!!,
        fragmentMaker = FragmentMaker(),
        hideKeyboard = { hideKeyboard() },
        navigator = navigator,
        persistence = persistence,
        externalFileProvider = { file -> SentryFileReader(file) },
        requestMaker = RennezoAgentApp.requestMaker,
        recyclerView = view.findViewById(R.id.dialog_choices_recycler_view),
        refreshIntentServiceMaker = RefreshIntentServiceMaker(
            requireContext().applicationContext,
            RennezoAgentApp.elapsedTimeMaker,
            persistence
        ),
        skipButton = view.findViewById(R.id.dialog_skip_button),
        titleTextView = view.findViewById(R.id.title_text_view),
        toolbarBuilder = toolbarBuilder,
        toolbarTitle = when {
            // The checks run in order, so a prospect resubmission overrides any creation context;
            // for example TASK_CLOSE with task number 42 yields the close-task string formatted
            // with 42.
            formCollectionContext?.isProspectResubmission == true -> context?.getString(R.string.resubmit_prospect).orEmpty()
            creationContext == FragmentCreationContext.TASK || creationContext == FragmentCreationContext.TASK_CONFIRM -> getString(
                R.string.new_task,
            )
            creationContext == FragmentCreationContext.TASK_CLOSE -> getString(
                R.string.close_task_with_id,
                formCollectionContext?.taskNumber,
            )
            creationContext == FragmentCreationContext.TASK_EDIT -> getString(
                R.string.edit_task,
                formCollectionContext?.taskNumber,
            )
            else -> getString(getTitle(creationContext))
        },
        networkMonitor = RennezoAgentApp.networkMonitor,
      )

    // The delegate is stored only after setupUi returns, so a failure in setup leaves it null.
    input.setupUi()
    delegate = input
  }

  override val handlesBackPress: Boolean
    get() = delegate?.handlesBackPress.orFalse()

  override fun onResume() {
    super.onResume()
    delegate?.onResume()
  }

  override fun onPause() {
    super.onPause()
    delegate?.onPause()
  }
}
