package za.ui.fragment.note

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import java.util.UUID

import za.RequestMaker
import za.cyvevan.FormCollectionContext
import za.cyvevan.Task
import za.cyvevan.TaskUpdate
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.zalneren.Persistence

/**
 * Words for a task: a note added to a task (TASK_NOTE), sent at once, or the text of a field of a
 * task form (its instructions, or the note that goes with closing or reopening it), which goes
 * back to the form's confirmation. A required text is not left empty.
 */
class TaskNoteEntry(
    private val activity: Activity,
    private val backButton: Button,
    private val creationContext: FragmentCreationContext?,
    private val exceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    dialogBuilder: DialogBuilder,
    private val editText: EditText,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val hideKeyboard: () -> Unit,
    private val lengthFilter: (Int) -> InputFilter,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val requestMaker: RequestMaker,
    private val nextButton: Button,
    private val showKeyboard: () -> Unit,
    private val taskFieldName: String?,
    private val addAfterTextChangedCallback: ((Editable) -> Unit) -> TextWatcher,
    private val titleTextView: TextView,
    private val toolbarBuilder: ToolbarBuilder?,
) : NoteEntryFragmentDelegate {

    private var sending: Disposable? = null

    private val field get() = formCollectionContext.nextField(name = taskFieldName)

    fun setupUi() {
        val number = formCollectionContext.taskNumber
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(
            when (creationContext) {
                FragmentCreationContext.TASK_NOTE -> context.getString(R.string.add_note)
                FragmentCreationContext.TASK_EDIT -> context.getString(R.string.edit_task, number)
                FragmentCreationContext.TASK_CLOSE -> context.getString(R.string.close_task_with_id, number)
                FragmentCreationContext.TASK_REOPEN -> context.getString(R.string.reopen_task_with_id, number)
                else -> context.getString(R.string.new_task)
            }
        )
        titleTextView.visibility = View.VISIBLE
        titleTextView.text = field?.displayName ?: context.getString(R.string.add_note)

        editText.filters += lengthFilter(4000)
        editText.setText(field?.delegatedValue)
        editText.addTextChangedListener(addAfterTextChangedCallback { editText.error = null })

        backButton.text = context.getString(R.string.cancel)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            hideKeyboard()
            navigator.backtrack()
        }

        nextButton.text = context.getString(if (creationContext == FragmentCreationContext.TASK_NOTE) R.string.save else R.string.next)
        nextButton.setOnClickListener { onNext(editText.text.toString().trim()) }
        showKeyboard()
    }

    private fun onNext(text: String) {
        val field = field
        if (text.isEmpty() && field?.isOptional != true) {
            editText.error = context.getString(R.string.answer_required)
            return
        }
        hideKeyboard()
        if (creationContext == FragmentCreationContext.TASK_NOTE) {
            sendNote(text)
            return
        }
        formCollectionContext.updateField(if (text.isEmpty()) field?.skip() else field?.withTransientValue(text))
        navigator.showScreens(true, fragmentMaker.formConfirmation(creationContext))
    }

    /** The note is an update of the task; the task comes back with it and is stored. */
    private fun sendNote(text: String) {
        val taskQid = formCollectionContext.oldTask?.qid ?: return
        nextButton.isEnabled = false
        navigator.showLoadingScreen()
        sending = requestMaker.put<Task>("tasks/$taskQid/task_updates/${UUID.randomUUID()}", TaskUpdate(note = text), Task::class.java)
            .doOnSuccess(persistence::saveTask)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                navigator.hideLoadingScreen()
                navigator.backtrack()
            }, {
                navigator.hideLoadingScreen()
                nextButton.isEnabled = true
                exceptionReporter.errorDialog(activity, it)
            })
    }

    override fun onResume() {}

    override fun onPause() {
        if (sending?.isDisposed == false) {
            navigator.hideLoadingScreen()
            nextButton.isEnabled = true
        }
        sending?.dispose()
    }
}
