package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.NetworkMonitor
import za.RequestMaker
import za.brilera.AttributePersist
import za.cyvevan.FormCollectionContext
import za.cyvevan.TimeStringType
import za.cyvevan.presentation.Task
import za.cyvevan.presentation.TaskUpdate
import za.cyvevan.registration.fields.DateField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.FreeInputField
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.TextField
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.ColoredStatusCard
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.PairedText
import za.ui.fragment.form_confirm.TaskConfirmation
import za.ui.recycler.TaskUpdateListAdapter
import za.zalneren.Persistence

/**
 * One task, in a details tab (status, what the task asks, its account) and a history tab (its
 * updates). An open task can be edited, closed with a resolution or given a note; a closed one can
 * be reopened. The stored copy shows at once; the tasks are fetched again when it is missing or
 * when asked to.
 */
class TaskDetails(
    private val accountDetailsCard: AccordionCardView,
    private val activity: Activity,
    attributePersist: AttributePersist,
    private val context: Context,
    private val arguments: Bundle,
    private val detailsViewHost: View,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentManagerTransaction: FragmentMaker,
    gson: Gson,
    private val historyViewHost: View,
    isRightToLeft: Boolean,
    private val navigator: Navigator,
    networkMonitor: NetworkMonitor,
    private val noHistoryView: TextView,
    private val persistence: Persistence,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    requestMaker: RequestMaker,
    private val formatBoldText: (String) -> SpannableStringBuilder,
    private val statusCard: ColoredStatusCard,
    private val tabLayout: TabLayout,
    private val taskDetailsCard: AccordionCardView,
    private val taskUpdateListAdapterProducer: (List<TaskUpdate>) -> TaskUpdateListAdapter,
    private val taskUpdateRecycler: RecyclerView,
    private val toolbarBuilder: ToolbarBuilder,
    private val twoButtonComponent: View,
    private val endTaskButtonHost: Button,
    private val startTaskButtonHost: Button,
) : DisposableHolder by DisposableHolder.Impl() {

    private val qid = arguments.getString("KEY_TASK_QID")

    private var task: Task? = null

    private val isHistoryShown get() = arguments.getString("KEY_TAB_NAME") == HISTORY

    init {
        taskUpdateRecycler.layoutManager = LinearLayoutManager(context)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.details).setTag(DETAILS), !isHistoryShown)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.history).setTag(HISTORY), isHistoryShown)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                arguments.putString("KEY_TAB_NAME", tab.tag as String)
                task?.let(::renderButtons)
                showTab()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab()
    }

    fun onResume() {
        toolbarBuilder.clearMenu().withBackButton().menu(R.menu.refresh_menu, {
            refreshIntentServiceMaker.taskRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE)
            true
        }).title(R.string.task).syncedWhenSubtitle(persistence.getTaskListCacheTime())
        disposables.add(
            completionObservable
                .filter { it.first.jobType == JobType.TASK_GET }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (_, error) -> if (error == null) fetchFromDatabase(false, fetched = true) else complexExceptionReporter.errorDialog(activity, error) }
        )
        fetchFromDatabase(arguments.getBoolean("KEY_ALWAYS_FETCH"))
    }

    fun onPause() {
        clear()
    }

    private fun fetchFromDatabase(alwaysFetch: Boolean, fetched: Boolean = false) {
        val qid = qid ?: return
        databaseDisposable?.dispose()
        databaseDisposable = persistence.observe { listOfNotNull(getTask(context, qid)) to getTaskUpdateList(context, qid) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (found, updates) ->
                found.firstOrNull()?.let { render(it, updates) }
                // A task the fetch did not bring either is not the agent's (a link to it, say): they are told so.
                if (found.isEmpty() && fetched) {
                    complexExceptionReporter.errorDialog(activity, ActivatorException(SupportCode.RESOURCE_NOT_FOUND, "No task $qid",
                        title = context.getString(R.string.task_not_found), body = context.getString(R.string.task_not_found_body)))
                } else if (found.isEmpty() || alwaysFetch) {
                    arguments.putBoolean("KEY_ALWAYS_FETCH", false)
                    refreshIntentServiceMaker.taskRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE)
                }
            }, { complexExceptionReporter.errorDialog(activity, it) })
    }

    private fun showTab() {
        detailsViewHost.visibility = if (isHistoryShown) View.GONE else View.VISIBLE
        historyViewHost.visibility = if (isHistoryShown) View.VISIBLE else View.GONE
    }

    private fun render(task: Task, updates: List<TaskUpdate>) {
        this.task = task
        toolbarBuilder.title(context.getString(R.string.task_number_and_title, task.number, task.title.orEmpty()))
            .syncedWhenSubtitle(persistence.getTaskListCacheTime())
        statusCard.initFor(task.status, task.priority, task.resolution)
        taskDetailsCard.configureTitle(task.title ?: context.getString(R.string.task))
        taskDetailsCard.setInfo(
            null,
            pairs = listOfNotNull(
                task.channel?.let { PairedText(name = context.getString(R.string.channel), value = it) },
                PairedText(
                    name = context.getString(R.string.due_date),
                    value = task.dueDate?.getTimeString(context, TimeStringType.DUE_WHEN) ?: context.getString(R.string.no_due_date)
                ),
                task.priority?.takeIf { it.stringId > 0 }?.let { PairedText(name = context.getString(R.string.priority), value = context.getString(it.stringId)) },
                task.assignee?.let { PairedText(name = context.getString(R.string.assigned_to), value = it.fullName) },
                task.closedDate?.let { PairedText(name = context.getString(R.string.closed), value = it.getTimeString(context, TimeStringType.CLOSED_WHEN)) },
                task.resolution?.takeIf { it.stringId > 0 }?.let { PairedText(name = context.getString(R.string.resolution), value = context.getString(it.stringId)) },
            ),
            infoText = task.instruction,
        )
        accountDetailsCard.configureTitle(context.getString(R.string.account))
        accountDetailsCard.setInfo(
            null,
            pairs = listOf(PairedText(name = context.getString(R.string.account_number), value = task.accountNumber.orEmpty())),
            decorate = { formatBoldText(it) },
        )
        accountDetailsCard.setOnClickListener { navigator.showScreen(fragmentManagerTransaction.accountDetails(task.accountQid, null)) }
        taskUpdateRecycler.adapter = taskUpdateListAdapterProducer(updates)
        noHistoryView.setText(R.string.no_history)
        noHistoryView.visibility = if (updates.isEmpty()) View.VISIBLE else View.GONE
        renderButtons(task)
    }

    private fun renderButtons(task: Task) {
        val session = persistence.session
        val isOpen = task.closedDate == null
        val start = when {
            isHistoryShown -> (R.string.add_note to ::addNote).takeIf { isOpen }
            isOpen -> (R.string.edit to ::edit).takeIf { session?.isTaskEditAllowed == true }
            else -> null
        }
        val end = when {
            isHistoryShown -> null
            isOpen -> R.string.close to ::close
            else -> R.string.reopen to ::reopen
        }?.takeIf { session?.isTaskCloseAllowed == true }
        startTaskButtonHost.show(start)
        endTaskButtonHost.show(end)
        twoButtonComponent.visibility = if (start == null && end == null) View.GONE else View.VISIBLE
    }

    private fun Button.show(action: Pair<Int, () -> kotlin.Unit>?) {
        visibility = if (action == null) View.GONE else View.VISIBLE
        action?.let { (text, onClick) ->
            setText(text)
            setOnClickListener { onClick() }
        }
    }

    /** A new form for the task, holding the task as it is. */
    private fun startForm(task: Task, vararg fields: za.cyvevan.registration.fields.FormField) {
        formCollectionContext.clear()
        formCollectionContext.oldTask = task
        formCollectionContext.taskNumber = task.number
        formCollectionContext.taskAssignee = task.assignee
        formCollectionContext.taskDueDate = task.dueDate
        formCollectionContext.fieldList = fields.toList()
    }

    private fun edit() {
        val task = task ?: return
        startForm(
            task,
            SelectFromListField(
                name = TaskConfirmation.PRIORITY, type = FormType.SELECT_FROM_LIST, displayName = context.getString(R.string.priority),
                choices = Task.Priority.allChoices(context), value = task.priority?.takeIf { it != Task.Priority.UNKNOWN }?.name,
            ),
            DateField(
                name = TaskConfirmation.DUE_DATE, type = FormType.DATE, displayName = context.getString(R.string.due_date), isOptional = true,
                value = task.dueDate?.getLocalizedDateTime(DATE_TIME),
            ),
            TextField(
                name = TaskConfirmation.ASSIGNEE, type = FormType.DISPLAY_ONLY, displayName = context.getString(R.string.assigned_to),
                value = task.assignee?.fullName,
            ),
            FreeInputField(
                name = TaskConfirmation.INSTRUCTION, type = FormType.TEXT_LINE, displayName = context.getString(R.string.instructions),
                isOptional = true, value = task.instruction,
            ),
        )
        navigator.showScreen(fragmentManagerTransaction.formConfirmation(FragmentCreationContext.TASK_EDIT))
    }

    /** The resolution is chosen first, then the closing is confirmed with an optional note. */
    private fun close() {
        val task = task ?: return
        startForm(
            task,
            SelectFromListField(
                name = TaskConfirmation.RESOLUTION, type = FormType.SELECT_FROM_LIST, displayName = context.getString(R.string.resolution),
                choices = Task.Resolution.allChoices(context),
            ),
            FreeInputField(name = TaskConfirmation.NOTE, type = FormType.TEXT_LINE, displayName = context.getString(R.string.note), isOptional = true),
        )
        navigator.showScreen(fragmentManagerTransaction.list(FragmentCreationContext.TASK_CLOSE, 0))
    }

    private fun reopen() {
        val task = task ?: return
        startForm(
            task,
            FreeInputField(name = TaskConfirmation.NOTE, type = FormType.TEXT_LINE, displayName = context.getString(R.string.note), isOptional = true),
        )
        navigator.showScreen(fragmentManagerTransaction.formConfirmation(FragmentCreationContext.TASK_REOPEN))
    }

    private fun addNote() {
        val task = task ?: return
        startForm(task, FreeInputField(name = TaskConfirmation.NOTE, type = FormType.TEXT_LINE, displayName = context.getString(R.string.note)))
        navigator.showScreen(fragmentManagerTransaction.noteEntry(context = FragmentCreationContext.TASK_NOTE, taskFieldName = TaskConfirmation.NOTE))
    }

    companion object {
        private const val DETAILS = "DETAILS"
        private const val HISTORY = "HISTORY"

        /** As the date input writes a due date with its time. */
        private const val DATE_TIME = "yyyy-MM-dd HH:mm"
    }
}
