/*
 * Runs a screen that fills one slot of a secondary-agent form field: it shows recent agents, lets
 * the user search colleagues, and writes the choice back into the field. The visibility of
 * endButton acts as the mode flag: visible means the recent-list and search-box view, hidden means
 * the colleague search results. onResume requests an agent refresh, listens for finished
 * user-fetch jobs and loads the recent list. A pick, removal or skip replaces secondaryField and
 * then advances the form. Every Rx subscription goes into disposables, which onPause clears.
 */
package za.ui.fragment.input

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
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
import za.brilera.FormDriver
import za.renlenix.ComplexExceptionReporter
import za.miratra.hide
import za.miratra.show
import za.cyvevan.FormCollectionContext
import za.cyvevan.SecondaryAgent
import za.cyvevan.registration.fields.SecondaryAgentField
import za.cyvevan.registration.fields.UserStub
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.fragment.sync.ToolbarTitleMaker
import za.ui.recycler.UserAdapter

/**
 * secondaryField is a var because selection, removal and skip each replace it with an updated copy
 * before it is handed to the form context or the menu screen.
 */
class SecondaryAgentSelection(
    private val activity: Activity,
    private val root: ViewGroup,
    private val buttonSpacer: View,
    private val centerText: TextView,
    private val creationContext: FragmentCreationContext?,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
    private val currentIndex: Int,
    private val editText: EditText,
    private val endButton: Button,
    private val exceptionReporter: ComplexExceptionReporter,
    private val formCollectionContext: FormCollectionContext?,
    private val formDriver: FormDriver,
    private val fragmentMaker: FragmentMaker,
    private val isRightToLeft: Boolean,
    private val keyboardDismisser: () -> Unit,
    private val layoutManagerMaker: () -> RecyclerView.LayoutManager,
    private val organizationQid: String?,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val postUnitSelectionBackHandler: PostUnitSelectionBackHandler,
    private val recentPrompt: TextView,
    private val recentResult: RecyclerView,
    private var secondaryField: SecondaryAgentField,
    private val searchPrompt: TextView,
    private val searchResult: RecyclerView,
    private val recyclerAdapterMaker: (List<SecondaryAgent>, (SecondaryAgent) -> Unit) -> UserAdapter,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val startButton: Button,
    private val subtitleTextView: TextView?,
    private val titleTextView: TextView?,
    private val toolbarBuilder: ToolbarBuilder,
) : DisposableHolder by DisposableHolder.Impl(), ToolbarTitleMaker {
    // Parsed again with gson on every read, so it follows the latest secondaryField; entries may
    // be null, and callers filter them out.
    private val allAgentQidList: List<String?>
        get() = secondaryField.parseValue(gson = persistence.mapper.gson)

    // Fixed once at construction: the stub whose qid sits at currentIndex in the field. With two
    // qids and currentIndex 2 it is null, which marks an empty slot, so a pick adds an agent
    // rather than replacing one.
    private val currentAgent = if (currentIndex < allAgentQidList.size) {
        secondaryField.userStubList?.firstOrNull { it.qid == allAgentQidList[currentIndex] }
    } else {
        null
    }

    override fun getTitle(
        creationContext: FragmentCreationContext?,
        fieldContext: FormCollectionContext?
    ): Int {
        // Uses the interface's default title logic unchanged.
        return super<ToolbarTitleMaker>.getTitle(creationContext, fieldContext)
    }

    // Only the toolbar is built here; the body is rendered when the agent data arrives.
    fun setupUi() {
        renderToolbar()
    }


    fun onResume() {
        // AS_NEEDED lets the refresh be skipped when it is not required, unlike the FORCE_QUEUE
        // refresh in the toolbar menu.
        refreshIntentServiceMaker.agentRefresh(
            RefreshIntentServiceMaker.Mode.ONE_TIME,
            RefreshIntentServiceMaker.Urgency.AS_NEEDED
        )
        updateAffiliates()
        loadRecentList()

    }

    // Does nothing without a completionObservable. Only USER_GET jobs pass the filter. Because a
    // rethrown error ends the Rx stream, later job completions are ignored until the next onResume
    // subscribes again.
    private fun updateAffiliates() {
        completionObservable?.let {
            disposables.add(
                it
                    .filter { (h, _) -> h.jobType == JobType.USER_GET }
                    // A failed user fetch is rethrown so the error handler below reports it
                    .doOnNext { (_, t) ->
                        t?.let { throw it }
                    }
                    .flatMapSingle { getAffiliatesFromPersistence() }
                    .map { list ->
                        list.map {
                            // A missing username is shown as "-" and a missing qid becomes an
                            // empty string; the same mapping is repeated in loadRecentList and the
                            // search click.
                            SecondaryAgent(
                                email = it.username ?: "-",
                                firstName = it.firstName,
                                isSelected = false,
                                lastName = it.lastName,
                                qid = it.qid ?: "",
                            )
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { list ->
                            toolbarBuilder.userListSyncedWhenSubtitle(persistence.agentListCacheTime)
                            // The refreshed list is drawn in whichever mode is showing, so a
                            // background refresh keeps the user's current view.
                            renderSecondaryAgentSearchResult(list)
                        },
                        { t ->
                            exceptionReporter.errorDialog(activity, t)
                        }
                    )
            )
        }
    }

    // Re-runs the query that matches the current mode: the colleague search for the typed text
    // when results are showing, otherwise the recent list. Agents already in the field are
    // excluded, except the one in this slot. With [A, B] and currentIndex 1, only A is excluded,
    // so B can be picked again.
    private fun getAffiliatesFromPersistence() = persistence.observe {
        val existingAgents = allAgentQidList.filterNot { it == null || it == currentAgent?.qid }
        if (endButton.visibility != View.VISIBLE) {
            getColleagues(editText.text.toString(), existingAgents)
        } else {
            getRecentAgentList(existingAgents, "SECONDARY_RECENT")
        }
    }

    private fun renderSecondaryAgentSearchResult(list: List<SecondaryAgent>) =
        if (endButton.visibility != View.VISIBLE) {
            renderSearchResult(list)
        } else {
            renderSearchInput(list)
        }

    fun loadRecentList() {
        // Both the success and error paths hide the loading screen again.
        navigator.showLoadingScreen()

        disposables.add(
            persistence.observe {
                val existingAgents = allAgentQidList.filterNot { it == null || it == currentAgent?.qid }
                // Uses the same "SECONDARY_RECENT" key that onAgentSelection saves under, so
                // recent picks show up here.
                getRecentAgentList(existingAgents, "SECONDARY_RECENT")
            }.map { list ->
                list.map {
                    SecondaryAgent(
                        email = it.username ?: "-",
                        firstName = it.firstName,
                        isSelected = false,
                        lastName = it.lastName,
                        qid = it.qid ?: "",
                    )
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
                navigator.hideLoadingScreen()
                renderSearchInput(list)
            }, { t ->
                navigator.hideLoadingScreen()
                exceptionReporter.errorDialog(activity, t)
            })
        )
    }

    fun onPause() {
        clear()
    }

    // From the search results, back returns to the recent list and is consumed. In input mode it
    // is consumed only for REGISTRATION or PROSPECT contexts, and only when
    // postUnitSelectionBackHandler also handles it.
    fun handlesBackPress(): Boolean {
        return if (endButton.visibility != View.VISIBLE) {
            loadRecentList()
            true
        } else {
            listOf(
                FragmentCreationContext.REGISTRATION,
                FragmentCreationContext.PROSPECT
            ).contains(creationContext) && postUnitSelectionBackHandler.handlesBackPress
        }
    }

    // Clears the search text and records the agent as recent before changing the field.
    internal fun onAgentSelection(agent: SecondaryAgent) {
        editText.text.clear()
        persistence.saveRecentAgent(agent.qid, "SECONDARY_RECENT")
        // If this slot already holds an agent, that agent is replaced by qid with a new
        // non-primary stub; otherwise the agent is appended.
        secondaryField = currentAgent?.let {
            val replacementStub = UserStub(
                firstName = agent.firstName,
                isPrimary = false,
                lastName = agent.lastName,
                qid = agent.qid,
                username = agent.email,
            )
            secondaryField.withAgentReplaced(it.qid, replacementStub, persistence.mapper.gson)
        } ?: secondaryField.withAgentAdded(agent, persistence.mapper.gson)
        confirmSingleDecision()
    }

    // A null maximum counts as 1. With room for several agents, the updated field goes to the
    // secondary agent menu and the form context is not updated here. With a single agent, the
    // field is written to the form context, which must not be null because of the !!, and the
    // matching flow moves on: prospect and prospect-confirm use the prospect flow, and every other
    // context uses registration.
    private fun confirmSingleDecision() {
        if ((secondaryField.maxSecondaryAgentCount ?: 1) > 1) {
            navigator.showScreens(
                true,
                fragmentMaker.secondaryAgentMenu(creationContext, secondaryField)
            )
        } else {
            formCollectionContext!!.updateField(secondaryField)
            if (creationContext == FragmentCreationContext.PROSPECT || creationContext == FragmentCreationContext.PROSPECT_CONFIRM) {
                formDriver.showNextProspectScreen(formCollectionContext)
            } else {
                formDriver.showNextRegistrationScreen(formCollectionContext)
            }
        }
    }

    // Draws input mode. renderEndButton makes endButton visible, which the other methods read as
    // this mode.
    private fun renderSearchInput(list: List<SecondaryAgent>) {
        renderTitle()
        renderSubtitle(currentAgent, subtitleTextView)
        renderSearchBox()
        renderEndButton()
        renderStartButton(currentAgent)
        renderResult(list)
        centerText.visibility = View.GONE
        root.show()
    }

    // An empty list also hides both prompts, leaving only the search box and buttons. The spacer
    // is hidden in either case.
    private fun renderResult(list: List<SecondaryAgent>) {
        if (list.isNotEmpty()) {
            recentResult.layoutManager = layoutManagerMaker()
            recentResult.adapter = recyclerAdapterMaker(list, this::onAgentSelection)
            recentResult.show()
            buttonSpacer.hide()
        } else {
            searchPrompt.hide()
            recentPrompt.hide()
            recentResult.hide()
            buttonSpacer.hide()
        }
    }

    private fun renderStartButton(currentAgent: UserStub?) {
        // Resubmitting a prospect or confirming one counts as complete, and the button is hidden.
        // It is also hidden unless isOptional is exactly true.
        val registrationComplete = formCollectionContext?.isProspectResubmission == true
                || creationContext == FragmentCreationContext.PROSPECT_CONFIRM
        startButton.apply {
            if (registrationComplete || secondaryField.isOptional != true) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                isEnabled = true
                // The view id and label depend on whether the slot holds an agent: Remove if it
                // does, Skip if it is empty.
                id =
                    if (currentAgent != null) R.id.secondary_agent_remove else R.id.secondary_agent_skip
                setText(if (currentAgent != null) R.string.remove else R.string.button_skip)
                setOnClickListener {
                    editText.text.clear()
                    keyboardDismisser()
                    if (currentAgent != null) {
                        // A removal goes through confirmSingleDecision, so with several slots it
                        // returns to the menu.
                        secondaryField = secondaryField.withAgentRemoved(
                            currentAgent.qid!!,
                            persistence.mapper.gson,
                        )
                        confirmSingleDecision()
                    } else {
                        // A skip always writes the field and advances the form directly, even when
                        // more agents are allowed.
                        secondaryField =
                            secondaryField.withRemainingAgentSkipped(persistence.mapper.gson)
                        formCollectionContext!!.updateField(secondaryField)
                        if (creationContext == FragmentCreationContext.PROSPECT || creationContext == FragmentCreationContext.PROSPECT_CONFIRM) {
                            formDriver.showNextProspectScreen(formCollectionContext)
                        } else {
                            formDriver.showNextRegistrationScreen(formCollectionContext)
                        }
                    }
                }
            }
        }
    }

    private fun renderEndButton() {
        endButton.apply {
            // The search button is enabled only when text is present; the TextWatcher in
            // renderSearchBox keeps this state current.
            isEnabled = editText.text.toString().isNotEmpty()
            visibility = View.VISIBLE
            id = R.id.agent_search
            setText(R.string.search_menu_title)
            setOnClickListener {
                // Without an organization qid the click does nothing.
                if (organizationQid != null) {
                    keyboardDismisser()
                    navigator.showLoadingScreen()
                    disposables.add(
                        persistence.observe {
                            val existingAgents =
                                allAgentQidList.filterNot { it == null || it == currentAgent?.qid }
                            getColleagues(editText.text.toString(), existingAgents)
                        }.map { list ->
                            list.map {
                                SecondaryAgent(
                                    email = it.username ?: "-",
                                    firstName = it.firstName,
                                    isSelected = false,
                                    lastName = it.lastName,
                                    qid = it.qid ?: "",
                                )
                            }
                        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
                            navigator.hideLoadingScreen()
                            // Drawing the results hides endButton, which switches the screen into
                            // search-results mode.
                            renderSearchResult(list)
                        }, { t ->
                            navigator.hideLoadingScreen()
                            exceptionReporter.errorDialog(activity, t)
                        })
                    )
                }

            }
        }
    }

    private fun renderSearchBox() {
        editText.apply {
            visibility = View.VISIBLE
            if (isRightToLeft) {
                // RTL direction is only forced on, never reset, so the layout's own direction
                // stays in effect otherwise.
                textDirection = View.TEXT_DIRECTION_RTL
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    endButton.isEnabled = text.toString().isNotEmpty()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            })
        }

        // Search results stay hidden until a search finishes.
        searchResult.visibility = View.GONE
    }

    private fun renderSubtitle(currentAgent: UserStub?, textView: TextView?) {
        // Nothing changes when the slot is empty or there is no subtitle view; an existing
        // subtitle is left as it is.
        if (currentAgent != null && textView != null) {
            val displayName = currentAgent.fullName
            val formatText = textView.context.getString(R.string.selected_agent)
            val formatted = String.format(
                formatText, displayName
            )
            textView.text = formatted
            textView.show()
        }
    }

    private fun renderTitle() {
        // With several slots the title shows a position count: currentIndex 0 and a maximum of 3
        // pass 1 and 3 to the format string.
        titleTextView?.text = if (secondaryField.maxSecondaryAgentCount ?: 1 > 1) {
            titleTextView?.context?.getString(
                R.string.select_secondary_agent_count,
                currentIndex + 1,
                secondaryField.maxSecondaryAgentCount
            )
        } else {
            titleTextView?.context?.getString(R.string.select_secondary_agent)
        }
    }

    // Hides every input control, including endButton, so later refreshes and back presses treat
    // the screen as search-results mode.
    internal fun renderSearchResult(list: List<SecondaryAgent>) {
        searchPrompt.hide()
        editText.hide()
        recentPrompt.hide()
        recentResult.hide()
        buttonSpacer.hide()
        startButton.hide()
        endButton.hide()

        if (list.isNotEmpty()) {
            searchResult.show()
            searchResult.layoutManager = layoutManagerMaker()
            searchResult.adapter = recyclerAdapterMaker(list, this::onAgentSelection)
            centerText.hide()
        } else {
            searchResult.hide()
            centerText.show()
            startButton.isEnabled = false
        }

        root.show()
    }

    private fun renderToolbar() {
        toolbarBuilder
            .menu(R.menu.refresh_menu, {
                refreshIntentServiceMaker.agentRefresh(
                    RefreshIntentServiceMaker.Mode.ONE_TIME,
                    RefreshIntentServiceMaker.Urgency.FORCE_QUEUE,
                    true
                )
                true
            })
            .withBackButton()
            .title(getTitle(creationContext))
            .userListSyncedWhenSubtitle(persistence.agentListCacheTime)
    }
}
