/*
 * Drives a task list screen: it reads tasks from Persistence, splits them into open and closed
 * tabs or filters them by a search query, and shows them in a RecyclerView with date section
 * headers. onResume asks for attribute and task refreshes, loads the cached list through
 * fetchFromDatabase and reloads it whenever a TASK_GET job completes. Every database result
 * rebuilds the toolbar and tabs and then renders through processList and renderList. The shared
 * taskList and the "KEY_TAB_NAME" entry in arguments carry state between these steps, and onPause
 * ends the subscriptions that onResume and fetchFromDatabase start. The new task button fills
 * formCollectionContext with the creation form fields and opens the first screen.
 */
package za.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import za.brilera.AttributePersist
import za.renlenix.ComplexExceptionReporter
import za.miratra.setMode
import za.cyvevan.FormCollectionContext
import za.cyvevan.Iso8601Value
import za.cyvevan.Session
import za.cyvevan.attribute.SelectFromListAttribute
import za.cyvevan.presentation.Task
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.TextField
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.RennezoWidgetManager
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.fragment.form_confirm.TaskConfirmation
import za.ui.recycler.StickHeaderItemDecoration
import za.ui.recycler.TaskListAdapter

/**
 * adapterMaker must return a TaskListAdapter, because renderList casts recycler.adapter to that
 * type and would throw otherwise; its Boolean argument becomes isJustDueTime, true when the open
 * tab is selected.
 */
class TaskList(private val activity: Activity,
               adapterMaker: (List<Task>, Boolean) -> RecyclerView.Adapter<*>,
               private val arguments: Bundle,
               private val attributePersist: AttributePersist,
               private val buttonNewTask: Button,
               private val complexExceptionReporter: ComplexExceptionReporter,
               private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
               private val formCollectionContext: FormCollectionContext?,
               private val fragmentMaker: FragmentMaker,
               private val hideKeyboard: () -> Unit,
               private val navigator: Navigator?,
               private val persistence: Persistence,
               private val recycler: RecyclerView,
               private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
               private val specMaker: (Int, Int, Int, Int) -> Int,
               private val tabLayout: TabLayout,
               private val toolbarBuilder: ToolbarBuilder?): DisposableHolder by DisposableHolder.Impl() {

    companion object

    /**
     * Starts empty and is replaced on every database result; the open count, tab filters and
     * searches all read this latest snapshot.
     */
    var taskList: List<Task> = listOf()

    init {
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        // Tab position 0 is the open tab throughout this class.
        recycler.adapter = adapterMaker(taskList, tabLayout.selectedTabPosition == 0)
    }


    /**
     * The getter has side effects: when the toolbar handles the back press for search and the
     * search view is collapsed, it re-renders the unfiltered tab list and shows the tabs again. It
     * returns true in that branch, and false when there is no toolbar builder or it does not
     * handle the press.
     */
    val handlesBackPress: Boolean
        get() = toolbarBuilder?.let { tb ->
            if (tb.handlesBackPressForSearch()) {
                tb.searchView?.let { searchView ->
                    if (searchView.isIconified) {
                        searchForTask(null)
                    }
                }
                true
            } else {
                false
            }
        } ?: false


    fun fetchFromDatabase() {
        // Only one database subscription is kept, so two streams cannot both write taskList.
        databaseDisposable?.let { if (!it.isDisposed) it.dispose() }
        databaseDisposable = persistence.observe { persistence.getTaskList(activity) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ -> navigator?.hideLoadingScreen() }
            .subscribe(
                Consumer {
                    // Order matters: taskList must be set before setupTabs counts open tasks and
                    // before searchForTask(null) filters, and rendering last shows whichever tab
                    // setupTabs selected.
                    taskList = it
                    setupToolbar()
                    setupTabs()
                    searchForTask(null)
                },
                Consumer { complexExceptionReporter.errorDialog(activity, it) }
            )
    }


    /**
     * Builds the adapter's items from the tasks matching criteria. When nothing matches, the
     * result is a lone message string. When searching, it is the bare matches. Otherwise it is the
     * matches, with date headers on the open tab, followed by a footer string. The value 90 fills
     * in the number in both messages.
     */
    fun processList(searching: Boolean, criteria: (Task) -> Boolean): List<Any?> {
        val daysToSync = 90
        val filteredTaskList = taskList.filter(criteria)
        return if (filteredTaskList.isEmpty()) {
            listOf(tabLayout.context.getString(R.string.no_tasks_updated_after, daysToSync))
        } else if (searching) {
            filteredTaskList
        } else {
            val linearList = filteredTaskList.toMutableList<Any?>()

            // If task.dueDate (Iso8601Value) resolves to a LocalDate that's different from the previous
            // task's due date then insert the task' due date into the result list so it can be used as
            // the section header by the StickHeaderItemDecoration.
            if (tabLayout.selectedTabPosition == 0) {
                // Counts tasks that do have a due date; when none do, a single null header goes
                // first.
                val datelessTasks = filteredTaskList.count { it.dueDate != null }
                if (datelessTasks == 0) {
                    linearList.add(0, null)
                } else {
                    // index points at the element under inspection. Inserting a header at index
                    // pushes the task one place right, so index is bumped twice to get past both.
                    // Example with tasks A(Mon), B(Mon), C(Tue), D(no date): the result is Mon, A,
                    // B, Tue, C, null, D. The loop stops at the first element that is not a Task,
                    // here the end of the list.
                    var index = 0
                    var currentDate: Iso8601Value? = null
                    var task = linearList.getOrNull(index) as? Task
                    while (task != null) {
                        val dueDate = task.dueDate
                        // A header is added when the first dated task appears, when dated tasks
                        // give way to undated ones, or when the local date changes; leading
                        // undated tasks get no header because currentDate is still null.
                        if ((currentDate == null && dueDate != null) ||
                            (currentDate != null && dueDate == null) ||
                                (dueDate != null && !dueDate.isSameLocalDateAs(currentDate))) {
                            linearList.add(index, dueDate)
                            index += 1
                            currentDate = dueDate
                        }
                        index += 1
                        task = linearList.getOrNull(index) as? Task
                    }
                }
            }

            // The footer follows all tasks and headers, so it appears only in non-search lists
            // with at least one match.
            linearList.add(tabLayout.context.getString(R.string.tasks_updated_after, daysToSync))
            linearList
        }
    }


    /**
     * The whole data set is swapped, so notifyDataSetChanged is used rather than item-level
     * updates.
     */
    fun renderList(list: List<Any?>, justDueTime: Boolean) {
        recycler.visibility = View.VISIBLE
        val adapter = recycler.adapter as TaskListAdapter
        adapter.list = list
        adapter.isJustDueTime = justDueTime
        adapter.notifyDataSetChanged()

        // replace any previous sticky header decoration
        while (recycler.itemDecorationCount > 0) {
            recycler.removeItemDecorationAt(0)
        }
        if (tabLayout.selectedTabPosition == 0) {
            recycler.addItemDecoration(StickHeaderItemDecoration(adapter, specMaker))
        }
    }

    /**
     * null means no search: the tabs are shown and the list follows the selected tab. A string
     * hides the tabs and matches tasks from both tabs whose account number, title or number
     * contains it, ignoring case. An empty string therefore matches every task with at least one
     * of these set.
     */
    fun searchForTask(searchString: String?) {
        tabLayout.visibility = if (searchString == null) View.VISIBLE else View.GONE
        if (searchString == null) {
            renderList(processList(false, { task: Task ->
                if (tabLayout.selectedTabPosition == 0) task.closedDate == null
                else task.closedDate != null
            }), tabLayout.selectedTabPosition == 0)
        } else {
            renderList(processList(true, { task: Task ->
                task.accountNumber?.contains(searchString, true) == true ||
                task.title?.contains(searchString, true) == true ||
                task.number?.contains(searchString, true) == true
            }), false)
        }
    }


    /**
     * Emits the first field of the new task form after filling formCollectionContext;
     * singleOrError fails the chain unless ensure emits exactly one item.
     */
    fun makeFieldsForTaskCreation() = attributePersist.ensure("""TASK""")
        .singleOrError()
        // keep task type and channel attributes, task type first
        .map { it.filter { att -> att.isTaskType || att.isTaskChannel }.sortedBy { !it.isTaskType } }
        .map {
            // Prepare the formCollectionContext.
            formCollectionContext?.let { fcc ->
                fcc.clear()
                // Carries the current tab into the task creation flow.
                fcc.taskTabName = arguments.getString("KEY_TAB_NAME")
                // Each kept attribute is cast to SelectFromListAttribute, and any other type
                // throws into the error consumer; the account number text field is appended after
                // the select fields.
                fcc.fieldList = it.map { attribute ->
                    SelectFromListField(
                        choices = (attribute as SelectFromListAttribute).choices,
                        displayName = when {
                            attribute.isTaskType -> buttonNewTask.context.getString(R.string.type)
                            attribute.isTaskChannel -> buttonNewTask.context.getString(R.string.channel)
                            else -> attribute.name
                        },
                        attributeQid = attribute.qid,
                        type = FormType.SELECT_FROM_LIST,
                        name = attribute.name,
                        title = if (attribute.isTaskType) {
                            buttonNewTask.context.getString(R.string.type)
                        } else if (attribute.isTaskChannel) {
                            buttonNewTask.context.getString(R.string.channel)
                        } else {
                            null
                        })
                } + TextField(
                    name = TaskConfirmation.ACCOUNT_NUMBER,
                    type = FormType.REFERRAL,
                    displayName = buttonNewTask.context.getString(R.string.account_number)
                )
            }

            // If no attributes survive the filter, the first field is the account number field of
            // type REFERRAL, which newTaskListener opens as a text input; a default
            // SelectFromListField is the fallback when there is no formCollectionContext.
            formCollectionContext?.fieldList?.firstOrNull() ?: SelectFromListField()
        }


    // -- lifecycle

    fun setupUi() {
        // setupToolbar runs again after each database result, which updates the last sync
        // subtitle.
        setupToolbar()

        // hide new task button for certain session types
        val session: Session? = persistence.session
        // With no session the button is hidden.
        buttonNewTask.visibility = if (session != null && session.isTaskCreateAllowed) View.VISIBLE else View.GONE
        buttonNewTask.text = buttonNewTask.context.getString(R.string.new_task)
        buttonNewTask.setOnClickListener(newTaskListener)
        // The loading screen is hidden by the doOnEvent in fetchFromDatabase, so setupUi is
        // expected before onResume.
        navigator?.showLoadingScreen()
    }

    /** Sets up the toolbar's back button, search and refresh menu, title and last sync subtitle. */
    fun setupToolbar(): ToolbarBuilder? {
        // The refresh menu item forces both attribute and task refreshes into the queue, unlike
        // onResume, which asks only as needed.
        return toolbarBuilder?.withBackButton()?.menu(R.menu.search_and_refresh_menu, { item ->
            val mode = RefreshIntentServiceMaker.Mode.ONE_TIME
            val urgency = RefreshIntentServiceMaker.Urgency.FORCE_QUEUE
            refreshIntentServiceMaker.attributeRefresh(mode, urgency, true)
            refreshIntentServiceMaker.taskRefresh(mode, urgency, true)
            true
        }, queryTextListener = object: SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke re-filters taskList; a submit is consumed and does nothing more.
                searchForTask(newText)
                return true
            }
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        }, focusListener = { v, hasFocus ->
            if (hasFocus) searchForTask((v as? SearchView)?.query?.toString() ?: "")
        })?.title(R.string.my_tasks)?.syncedWhenSubtitle(persistence.getTaskListCacheTime())
    }

    fun setupTabs() {
        // This is read before the tabs are rebuilt, because adding a tab to an empty TabLayout
        // selects it, and a listener left from an earlier call would then store OPEN_TASK under
        // this key.
        val justClosed = arguments.getString("KEY_TAB_NAME") == "CLOSED_TASK"
        tabLayout.removeAllTabs()
        // Tags rather than positions identify the tabs in the listener.
        tabLayout.addTab(tabLayout.newTab().setText(tabLayout.context.getString(R.string.open_count, taskList.count { it.closedDate == null })).setTag("OPEN_TASK"))
        tabLayout.addTab(tabLayout.newTab().setText(tabLayout.context.getString(R.string.closed)).setTag("CLOSED_TASK"))
        tabLayout.setMode()
        // Old listeners are cleared so that repeated calls after each database result do not stack
        // handlers.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Saving the tag lets setupTabs and the task creation form restore the tab later.
                arguments.putString("KEY_TAB_NAME", tab.tag.toString())
                val list = processList(false, { (if (tab.tag == "OPEN_TASK") {
                    it.closedDate == null
                } else {
                    it.closedDate != null
                }) })
                renderList(list, tab.tag == "OPEN_TASK")
            }
        })
        if (justClosed) {
            // Selecting index 1, the closed tab, fires the new listener, which renders the closed
            // list.
            tabLayout.getTabAt(1)?.select()
        }
    }


    fun onResume() {
        // refresh the attributes set
        val mode = RefreshIntentServiceMaker.Mode.ONE_TIME
        val urgency = RefreshIntentServiceMaker.Urgency.AS_NEEDED
        refreshIntentServiceMaker.attributeRefresh(mode, urgency)
        // Setting KEY_FORCE_REFRESH forces a task refresh into the queue; otherwise tasks, like
        // attributes, refresh only as needed.
        refreshIntentServiceMaker.taskRefresh(mode, if (arguments.getBoolean("KEY_FORCE_REFRESH", false)) {
            RefreshIntentServiceMaker.Urgency.FORCE_QUEUE
        } else {
            urgency
        })

        fetchFromDatabase()

        // reload the list whenever a task fetch job completes
        completionObservable
            ?.let { obs ->
                disposables.add(obs.filter{ p -> p.first.jobType == JobType.TASK_GET }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { (_, error) ->
                        if (error == null) {
                            // when the refresh job is done we must update the recycler view
                            // with the full sorted task list
                            fetchFromDatabase()
                            // Successful task fetches reload both the list and the tasks widget; a
                            // failed fetch shows the error dialog instead.
                            RennezoWidgetManager.updateTasksWidget(activity)
                        } else {
                            complexExceptionReporter.errorDialog(activity, error)
                        }
                    })
            }
    }

    /**
     * Pairs with onResume, which adds a new completion subscription to disposables on every call,
     * and with the subscription made in fetchFromDatabase.
     */
    fun onPause() {
        clear()
        databaseDisposable?.dispose()
    }

    // -- callbacks

    private val newTaskListener: View.OnClickListener = View.OnClickListener {
        // The loading screen stays up while the fields are built on the io scheduler; both the
        // success and error paths hide it.
        hideKeyboard()
        navigator?.showLoadingScreen()
        disposables.add(makeFieldsForTaskCreation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { first ->
                    navigator?.hideLoadingScreen()
                    // A REFERRAL first field opens the text input screen, and any other type opens
                    // the list screen, both at index 0 of the TASK creation context.
                    navigator?.showScreen(
                        if (first.type == FormType.REFERRAL) fragmentMaker.textInput(context = FragmentCreationContext.TASK, index = 0)
                        else fragmentMaker.list(FragmentCreationContext.TASK, 0)
                    )
                },
                Consumer {
                    navigator?.hideLoadingScreen()
                    complexExceptionReporter.errorDialog(activity, it)
                }
            ))
    }


}
