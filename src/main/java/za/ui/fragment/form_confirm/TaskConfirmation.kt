package za.ui.fragment.form_confirm

import android.app.Activity
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.UUID
import za.RequestMaker
import za.cyvevan.FormCollectionContext
import za.cyvevan.Task
import za.cyvevan.TaskUpdate
import za.cyvevan.attribute.AttributeValue
import za.cyvevan.presentation.Task.Priority
import za.cyvevan.presentation.Task.Resolution
import za.cyvevan.presentation.Task.Status
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.fields.FreeInputField
import za.cyvevan.registration.fields.UserStub
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.FormFieldAdapter
import za.zalneren.Persistence

/**
 * The answers of a task form before they go to the server: a new task (TASK_CONFIRM), the edit of
 * an open one (TASK_EDIT), its closing with a resolution (TASK_CLOSE) or its reopening
 * (TASK_REOPEN). Any answer can be given again; confirming first opens a required answer still
 * missing, then sends the task or its update and shows where it now stands.
 */
class TaskConfirmation(
    private val activity: Activity,
    private val adapterMaker: (List<FormField>, (FormField) -> Unit, (FormField) -> Unit) -> FormFieldAdapter,
    private val confirmButton: Button?,
    private val creationContext: FragmentCreationContext,
    private val exceptionReporter: ComplexExceptionReporter,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    private val recyclerView: RecyclerView?,
    private val requestMaker: RequestMaker,
    private val toolbarBuilder: ToolbarBuilder?,
) : FormConfirmationBase {

    private val disposables = CompositeDisposable()

    override fun onResume() {
        val number = formCollectionContext.taskNumber
        when (creationContext) {
            FragmentCreationContext.TASK_EDIT -> toolbarBuilder?.title(activity.getString(R.string.edit_task, number))
            FragmentCreationContext.TASK_CLOSE -> toolbarBuilder?.title(activity.getString(R.string.close_task_with_id, number))
            FragmentCreationContext.TASK_REOPEN -> toolbarBuilder?.title(activity.getString(R.string.reopen_task_with_id, number))
            else -> {}
        }
        // A new task is described in words last, from this screen.
        if (creationContext == FragmentCreationContext.TASK_CONFIRM && formCollectionContext.nextField(name = INSTRUCTION) == null) {
            formCollectionContext.fieldList += FreeInputField(name = INSTRUCTION, type = FormType.TEXT_LINE, displayName = activity.getString(R.string.instructions))
        }
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapterMaker(formCollectionContext.fieldList, ::answerAgain, ::answerAgain)
        confirmButton?.isEnabled = true
        confirmButton?.setOnClickListener {
            formCollectionContext.fieldList.firstOrNull { it.isOptional != true && !it.isFulfilled(formCollectionContext.gson) }
                ?.let(::answerAgain) ?: send()
        }
    }

    override fun onPause() {
        disposables.clear()
    }

    /** Each answer is given on the screen that asked for it, which comes back here. */
    private fun answerAgain(field: FormField) {
        val index = formCollectionContext.fieldList.indexOf(field)
        navigator?.showScreen(
            when {
                field.name == ASSIGNEE -> fragmentMaker.selectRecentUser(creationContext)
                field.name == INSTRUCTION || field.name == NOTE -> fragmentMaker.noteEntry(context = creationContext, taskFieldName = field.name)
                field.type == FormType.DATE -> fragmentMaker.dateInput(creationContext, index, true)
                field.type == FormType.REFERRAL -> fragmentMaker.textInput(context = creationContext, index = index)
                else -> fragmentMaker.list(creationContext, index)
            }
        )
    }

    private fun answer(name: String) = formCollectionContext.nextField(name = name)?.delegatedValue?.takeIf { it.isNotBlank() }

    private fun send() {
        confirmButton?.isEnabled = false
        navigator?.showLoadingScreen()
        val assignee = formCollectionContext.taskAssignee?.let { UserStub(firstName = it.firstName, lastName = it.lastName, qid = it.qid, username = it.username) }
        val priority = answer(PRIORITY)?.let { Priority.parse(activity, it) }
        val old = formCollectionContext.oldTask
        val request = when (creationContext) {
            FragmentCreationContext.TASK_CONFIRM -> {
                val accountNumber = answer(ACCOUNT_NUMBER)
                val task = Task(
                    accountNumber = accountNumber,
                    accountQid = accountNumber?.let { persistence.getAccountByUnitNumber(it)?.qid },
                    assigneeStub = assignee,
                    attributeValueList = formCollectionContext.fieldList.filterIsInstance<SelectFromListField>()
                        .filter { it.attributeQid != null && it.delegatedValue != null }
                        .map { field -> AttributeValue(field.attributeQid, field.name, field.choices?.find { it.key == field.delegatedValue }?.text, field.delegatedValue) },
                    dueWhen = formCollectionContext.taskDueDate,
                    instruction = answer(INSTRUCTION),
                    priority = priority,
                    status = Status.OPEN,
                )
                requestMaker.put<Task>("tasks/${UUID.randomUUID()}", task, Task::class.java)
            }
            else -> {
                val update = when (creationContext) {
                    FragmentCreationContext.TASK_CLOSE ->
                        TaskUpdate(status = Status.CLOSED, resolution = answer(RESOLUTION)?.let { Resolution.parse(activity, it) }, note = answer(NOTE))
                    FragmentCreationContext.TASK_REOPEN -> TaskUpdate(status = Status.OPEN, note = answer(NOTE))
                    // An edit sends what changed.
                    else -> TaskUpdate(
                        assigneeStub = assignee.takeIf { formCollectionContext.taskAssignee?.qid != old?.assignee?.qid },
                        dueWhen = formCollectionContext.taskDueDate?.takeIf { it.asMillis != old?.dueDate?.asMillis },
                        instruction = answer(INSTRUCTION)?.takeIf { it != old?.instruction },
                        isInstructionRemoved = answer(INSTRUCTION) == null && old?.instruction != null,
                        priority = priority?.takeIf { it != old?.priority },
                    )
                }
                requestMaker.put<Task>("tasks/${old?.qid}/task_updates/${UUID.randomUUID()}", update, Task::class.java)
            }
        }
        disposables.add(
            request
                .doOnSuccess(persistence::saveTask)
                .observeOn(AndroidSchedulers.mainThread())
                // A send cancelled as the screen pauses is confirmed again on return.
                .doOnDispose { navigator?.hideLoadingScreen() }
                .subscribe({ task ->
                    navigator?.hideLoadingScreen()
                    navigator?.showScreens(
                        true,
                        if (creationContext == FragmentCreationContext.TASK_CONFIRM) fragmentMaker.tasks()
                        else fragmentMaker.taskDetails(task.qid ?: old?.qid.orEmpty())
                    )
                }, {
                    navigator?.hideLoadingScreen()
                    confirmButton?.isEnabled = true
                    exceptionReporter.errorDialog(activity, it)
                })
        )
    }

    companion object {
        const val ACCOUNT_NUMBER = "Task Account Number"
        const val ASSIGNEE = "Task Assignee"
        const val DUE_DATE = "Task Due Date"
        const val PRIORITY = "Task Priority"
        const val INSTRUCTION = "Task Instruction"
        const val NOTE = "Task Note"
        const val RESOLUTION = "Task Resolution"
    }
}
