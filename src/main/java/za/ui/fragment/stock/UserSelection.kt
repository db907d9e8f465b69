/*
 * Lets the user pick an agent, either as the recipient of a stock transfer or as the assignee of a
 * task, and moves between two screen states. The input state shows recent agents plus a search
 * box, and the result state shows colleagues matching a query. The screen's owner calls setupUi
 * first, then onResume, which subscribes to job completions and loads recents, and onPause, which
 * disposes those subscriptions. Whether searchButton is visible is the shared state that says
 * which screen state is showing; onResume's reload and handlesBackPress both read it. Data is read
 * through persistence.observe on an io thread and rendered on the main thread, and proceed records
 * the chosen agent and navigates onward.
 */
package za.ui.fragment.stock

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import util.buildVersionIsAtLeast
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.Agent
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.DateField
import za.cyvevan.registration.fields.FormType
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.fragment.form_confirm.TaskConfirmation

/**
 * Every view and collaborator is injected. The disposables container comes from
 * DisposableHolder.Impl by delegation, so the clear() in onPause disposes every subscription added
 * here. Both complexExceptionReporter and exceptionReporter are used to show error dialogs.
 */
class UserSelection(
    internal val activity: Activity,
    private val arguments: Bundle,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val editText: EditText,
    internal val exceptionReporter: ComplexExceptionReporter,
    private val formCollectionContext: FormCollectionContext?,
    private val fragmentMaker: FragmentMaker,
    private val isRightToLeft: Boolean,
    private val keyboardDismisser: () -> Unit,
    private val layoutManagerMaker: () -> RecyclerView.LayoutManager,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    private val recentResult: RecyclerView,
    private val recentTitle: TextView,
    private val recyclerAdapterMaker: (List<Any?>, (Agent) -> Unit) -> RecyclerView.Adapter<*>,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val searchButton: Button,
    private val searchResult: RecyclerView,
    private val titleText: TextView,
    private val toolbarBuilder: ToolbarBuilder?,
    private val userSelectionContainer: ViewGroup
) : DisposableHolder by DisposableHolder.Impl() {
    /**
     * The query captured when the search button was last pressed. A USER_GET reload in onResume
     * reruns the same search with it, and null is treated as an empty query.
     */
    var searchText: String? = null
        private set

    /**
     * On API 33 and above this uses the typed getSerializable, and on older versions a safe cast.
     * A missing or wrong-typed value gives null, and every check below then takes the stock branch
     * because isTask == true is false.
     */
    val creationContext: FragmentCreationContext? =
        if (buildVersionIsAtLeast(33)) {
            arguments.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
        } else {
            arguments.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
        }

    /**
     * Passed as the click callback to every adapter. In task contexts it sets the form's assignee
     * and writes the agent's fullName as the transient value of the ASSIGNEE field when that field
     * exists.
     */
    fun proceed(selection: Agent) {
        if (creationContext?.isTask == true) {
            formCollectionContext?.taskAssignee = selection
            formCollectionContext?.nextField(name = TaskConfirmation.ASSIGNEE)?.let {
                formCollectionContext.updateField(
                    it.withTransientValue(selection.fullName)
                )
            }

            // The key matches the one getRecentRecipients reads for task contexts, so this agent
            // appears among the recents next time; qid must be non-null.
            persistence.saveRecentAgent(selection.qid!!, "TASK_RECENT")
            // The confirm and edit contexts return to the confirmation screen. Any other task
            // context moves on to entering a due date.
            when (creationContext) {
                FragmentCreationContext.TASK_CONFIRM, FragmentCreationContext.TASK_EDIT ->
                    navigator?.showScreens(true, fragmentMaker.formConfirmation(creationContext))
                else -> {
                    val dueDateField = DateField(
                        type = FormType.DATE,
                        displayName = activity.getString(R.string.due_date),
                        name = TaskConfirmation.DUE_DATE
                    )
                    // Append the due date field only if the form does not have one yet
                    if (formCollectionContext?.nextField(name = TaskConfirmation.DUE_DATE) == null) {
                        // Requires a non-null form context. The appended field becomes the last
                        // one, so for a form with four fields it lands at index 4, the same value
                        // that fieldList.size - 1 passes to dateInput.
                        formCollectionContext!!.fieldList = formCollectionContext.fieldList + dueDateField
                    }
                    navigator?.showScreen(
                        fragmentMaker.dateInput(
                            FragmentCreationContext.TASK,
                            formCollectionContext!!.fieldList.size - 1,
                            true
                        )
                    )
                }
            }
        } else {
            // Stock path: the transfer payload is read with the API-specific
            // getParcelableArrayList and must be present, or the non-null assertion throws.
            persistence.saveRecentAgent(selection.qid!!, "STOCK_RECENT")
            navigator?.showScreens(
                true,
                fragmentMaker.stockConfirmation(
                    if (buildVersionIsAtLeast(33)) {
                        arguments.getParcelableArrayList(
                            "KEY_STOCK_TRANSFER_PAYLOAD",
                            Parcelable::class.java
                        )
                    } else {
                        arguments.getParcelableArrayList<Parcelable>("KEY_STOCK_TRANSFER_PAYLOAD")
                    }!!,
                    selection
                )
            )
        }
    }

    /**
     * The container stays hidden until a render call makes it visible, which happens once recents
     * or search results arrive.
     */
    fun setupUi() {
        setupToolbar()
        userSelectionContainer.visibility = View.GONE
    }

    /**
     * Asks for a one-time agent refresh only as needed; when the USER_GET job finishes, the
     * subscription below reloads the data.
     */
    fun onResume() {
        refreshIntentServiceMaker.agentRefresh(
            RefreshIntentServiceMaker.Mode.ONE_TIME,
            RefreshIntentServiceMaker.Urgency.AS_NEEDED
        )

        disposables.add(
            completionObservable
                .filter { it.first.jobType == JobType.USER_GET }
                // A failed job is shown in an error dialog and skipped, so later completions still
                // reload the list
                .filter { job ->
                    job.second?.let { error ->
                        activity.runOnUiThread { complexExceptionReporter.errorDialog(activity, error) }
                    } == null
                }
                .flatMapSingle {
                    // A hidden search button means results are on screen, so the colleague search
                    // is rerun with the last query; otherwise the recents for the current context
                    // are reloaded.
                    persistence.observe {
                        if (searchButton.visibility != View.VISIBLE) {
                            getColleagues(searchText ?: "")
                        } else {
                            getRecentAgentList(
                                recentList = listOf(),
                                agentListContext = when {
                                    creationContext?.isTask == true -> "TASK_RECENT"
                                    else -> "STOCK_RECENT"
                                }
                            )
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        toolbarBuilder?.userListSyncedWhenSubtitle(persistence.agentListCacheTime)
                        // The same visibility test chooses the renderer, so a refresh keeps
                        // whichever state the user was in.
                        if (searchButton.visibility != View.VISIBLE) {
                            renderSearchResult(result)
                        } else {
                            renderSearchInput(result)
                        }
                    },
                    { complexExceptionReporter.errorDialog(activity, it) }
                )
        )

        // Also runs on every resume, so the input state with recents is rendered here as well.
        getRecentRecipients()
    }

    /**
     * Disposes the completion subscription and any pending search or recents queries; onResume
     * subscribes again.
     */
    fun onPause() {
        clear()
    }

    /**
     * Returns true when the press is consumed here. From the result state it reloads recents,
     * which switches back to the input state, and returns true. From the input state it returns
     * false and leaves back handling to the caller. The stock context instead always backtracks
     * with the original arguments and returns true.
     */
    fun handlesBackPress(): Boolean {
        val renderSearchInput = searchButton.visibility == View.VISIBLE
        if (!renderSearchInput) {
            getRecentRecipients()
        }
        return when {
            creationContext?.isStock == true -> {
                navigator?.backtrack(arguments)
                true
            }
            else -> !renderSearchInput
        }
    }

    /**
     * The refresh item forces the refresh into the queue. Its completion reaches the onResume
     * subscription, which rerenders and updates the synced-when subtitle.
     */
    private fun setupToolbar() {
        toolbarBuilder
            ?.clearMenu()
            ?.withBackButton()
            ?.menu(
                menuId = R.menu.refresh_menu,
                menuListener = {
                    refreshIntentServiceMaker.agentRefresh(
                        RefreshIntentServiceMaker.Mode.ONE_TIME,
                        RefreshIntentServiceMaker.Urgency.FORCE_QUEUE,
                    )
                    true
                }
            )
            ?.run {
                // TASK_EDIT shows the task number in its title, the other task contexts share the
                // new-task title, and everything else counts as stock.
                when (creationContext) {
                    FragmentCreationContext.TASK, FragmentCreationContext.TASK_CONFIRM ->
                        title(R.string.new_task)
                    FragmentCreationContext.TASK_EDIT ->
                        title(activity.getString(R.string.edit_task, formCollectionContext?.taskNumber))
                    else -> title(R.string.send_stock_title)
                }
                userListSyncedWhenSubtitle(persistence.agentListCacheTime)
            }
    }

    private fun getRecentRecipients() {
        // Recents are loaded only when the session has a userQid, with the loading screen hidden
        // on both success and error; without one the input state is drawn with no recents.
        persistence.session?.userQid?.let {
            navigator?.showLoadingScreen()

            disposables.add(
                persistence.observe {
                    getRecentAgentList(
                        agentListContext = when {
                            creationContext?.isTask == true -> "TASK_RECENT"
                            else -> "STOCK_RECENT"
                        },
                        recentList = listOf()
                    )
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            navigator?.hideLoadingScreen()
                            renderSearchInput(it)
                        },
                        {
                            navigator?.hideLoadingScreen()
                            exceptionReporter.errorDialog(
                                activity,
                                it
                            )
                        }
                    )
            )
        } ?: renderSearchInput()
    }

    /**
     * Null or empty recents hide the recent list and use a plain search prompt. Otherwise the
     * recents are listed with proceed as the click action, and the prompt changes to "or search".
     */
    private fun renderSearchInput(recents: List<Agent>? = null) {
        userSelectionContainer.visibility = View.VISIBLE
        if (recents.isNullOrEmpty()) {
            recentTitle.visibility = View.GONE
            recentResult.visibility = View.GONE

            when {
                creationContext?.isTask == true -> titleText.setText(R.string.assign_task_to_user)
                else -> titleText.setText(R.string.search_for_user)
            }
        } else {
            recentTitle.visibility = View.VISIBLE
            when (creationContext) {
                FragmentCreationContext.TASK, FragmentCreationContext.TASK_EDIT,
                FragmentCreationContext.TASK_CONFIRM -> recentTitle.setText(R.string.assign_task_to_recent)
                else -> recentTitle.setText(R.string.send_stock_to_recent)
            }

            recentResult.visibility = View.VISIBLE
            recentResult.layoutManager = layoutManagerMaker()
            recentResult.adapter = recyclerAdapterMaker.invoke(recents, ::proceed)
            titleText.setText(R.string.or_search_for_user)
        }
        titleText.visibility = View.VISIBLE
        editText.visibility = View.VISIBLE
        // Forces right-to-left text direction for the query box when the layout is right-to-left.
        if (isRightToLeft) {
            editText.textDirection = View.TEXT_DIRECTION_RTL
        }
        searchResult.visibility = View.GONE
        with(searchButton) {
            // The id is set again on every render, so the button keeps R.id.agent_search in either
            // state.
            id = R.id.agent_search
            visibility = View.VISIBLE
            setText(R.string.search_menu_title)
            // Each render replaces the listener. A click acts only when the session has an
            // organizationQid: it dismisses the keyboard and stores searchText before querying, so
            // later reloads reuse that query.
            setOnClickListener {
                persistence.session?.organizationQid?.let {
                    keyboardDismisser()
                    searchText = editText.text.toString()
                    disposables.add(
                        persistence.observe { getColleagues(searchText ?: "") }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { renderSearchResult(it) },
                                { exceptionReporter.errorDialog(activity, it) }
                            )
                    )
                }
            }
        }
    }

    /**
     * Hiding the search button here is what marks the result state for onResume's reload and
     * handlesBackPress.
     */
    internal fun renderSearchResult(result: List<Agent>) {
        userSelectionContainer.visibility = View.VISIBLE

        recentTitle.visibility = View.GONE
        recentResult.visibility = View.GONE

        titleText.setText(R.string.select_a_user)

        editText.visibility = View.GONE
        searchButton.visibility = View.GONE

        if (result.isNotEmpty()) {
            with(searchResult) {
                visibility = View.VISIBLE
                layoutManager = layoutManagerMaker()
                adapter = recyclerAdapterMaker.invoke(result, ::proceed)
            }
        } else {
            // With no matches, the adapter gets a one-item list holding the localized empty
            // message as a String rather than an Agent, which the List<Any?> parameter of the
            // factory accepts.
            with(searchResult) {
                visibility = View.VISIBLE
                layoutManager = layoutManagerMaker()
                adapter = recyclerAdapterMaker.invoke(listOf(context.getString(R.string.search_result_empty)), ::proceed)
            }
        }
    }
}
