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

import com.google.gson.Gson
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.UUID

import za.RennezoAgentApp
import za.cyvevan.FormCollectionContext
import za.cyvevan.Iso8601Value
import za.cyvevan.Note
import za.cyvevan.registration.fields.UserStub
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshHelper
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.zalneren.Persistence
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder

/**
 * Note entry for an account (a new note, stored and queued for the server) and for a stock unit's
 * condition update (the note goes into the form context on the way to its confirmation).
 */
class GenericNoteEntry(
    private val replacingQid: String?,
    private val replacingUuid: String?,
    private val activity: Activity,
    private val backButton: Button,
    private val creationContext: FragmentCreationContext?,
    private val exceptionReporter: ComplexExceptionReporter,
    private val context: Context,
    private val editText: EditText,
    private val formCollectionContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val gson: Gson,
    private val hideKeyboard: () -> Unit,
    private val lengthFilter: (Int) -> InputFilter,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val nextButton: Button,
    private val showKeyboard: () -> Unit,
    private val stockStatusQid: String?,
    private val addAfterTextChangedCallback: ((Editable) -> Unit) -> TextWatcher,
    private val timeReader: OfflineTimeReader,
    private val titleTextView: TextView,
    private val toolbarBuilder: ToolbarBuilder,
    private val unitQId: String?,
) : NoteEntryFragmentDelegate {

    private var saving: Disposable? = null

    private val isAccountNote get() = creationContext == FragmentCreationContext.ACCOUNT_NOTE

    fun setupUi() {
        toolbarBuilder.clearMenu().withBackButton()
            .title(if (isAccountNote) R.string.add_note else R.string.stock_update_condition)
        titleTextView.visibility = View.VISIBLE
        titleTextView.text = context.getString(R.string.add_note)

        editText.filters += lengthFilter(4000)
        if (!isAccountNote) editText.setText(formCollectionContext.unitConditionNote)
        editText.addTextChangedListener(addAfterTextChangedCallback { nextButton.isEnabled = it.isNotBlank() })

        backButton.text = context.getString(R.string.cancel)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            hideKeyboard()
            navigator.backtrack()
        }

        nextButton.text = context.getString(if (isAccountNote) R.string.save else R.string.next)
        nextButton.isEnabled = editText.text.isNotBlank()
        nextButton.setOnClickListener { onNext(editText.text.toString().trim()) }
        showKeyboard()
    }

    private fun onNext(text: String) {
        hideKeyboard()
        when (creationContext) {
            FragmentCreationContext.ACCOUNT_NOTE -> saveAccountNote(text)
            FragmentCreationContext.STOCK_DETAILS -> {
                formCollectionContext.unitConditionNote = text
                navigator.showScreens(
                    true,
                    fragmentMaker.updateUnitConditionFormConfirmation(
                        FragmentCreationContext.UPDATE_CONDITION_CONFIRM, stockStatusQid!!, unitQId!!
                    )
                )
            }
            // Editing the note from the confirmation screen goes back to it.
            else -> {
                formCollectionContext.unitConditionNote = text
                navigator.backtrack()
            }
        }
    }

    /**
     * The note is stored at once, so the notes tab shows it offline, and queued under its uuid for
     * the server; the job runner stores the server's copy when it is sent.
     */
    private fun saveAccountNote(text: String) {
        nextButton.isEnabled = false
        saving = timeReader.getTimeStream(context)
            .map { time ->
                val account = persistence.getAccountByIdentifier(replacingQid, replacingUuid)
                val note = Note(
                    accountQid = account?.qid ?: replacingQid,
                    accountRegistrationUuid = account?.registrationUuid ?: replacingUuid,
                    body = text,
                    recordedWhen = Iso8601Value(time.millis),
                    recorderStub = persistence.session?.user?.let(::UserStub) ?: UserStub(),
                    uuid = UUID.randomUUID().toString(),
                )
                persistence.saveNote(note)
                RefreshHelper(RennezoAgentApp.elapsedTimeMaker, gson, context.applicationContext).queue(
                    persistence, JobType.NOTE_PUT, note,
                    groupRequest = note.accountRegistrationUuid ?: note.accountQid,
                    deduplicationKey = note.uuid,
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ navigator.backtrack() }, {
                nextButton.isEnabled = true
                exceptionReporter.errorDialog(activity, it)
            })
    }

    override fun onResume() {}

    override fun onPause() {
        saving?.dispose()
    }
}
