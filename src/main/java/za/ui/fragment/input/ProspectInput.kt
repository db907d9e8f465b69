package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import za.RequestMaker
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.Prospect
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.zalneren.Persistence

/**
 * An existing prospect by its number: found in the portfolio, else asked of the server, and opened.
 */
class ProspectInput(
    private val activity: Activity,
    override val arguments: Bundle,
    private val context: Context,
    private val exceptionReporter: ComplexExceptionReporter,
    private val editText: EditText?,
    private val endButton: Button?,
    override val formCollectionContext: FormCollectionContext,
    override val creationContext: FragmentCreationContext,
    private val fragmentMaker: FragmentMaker,
    override val hideKeyboard: () -> Unit,
    private val isRightToLeft: Boolean,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    private val requestMaker: RequestMaker,
    private val showKeyboard: () -> Unit,
    private val subtitleTextView: TextView?,
    private val titleTextView: TextView?,
    override val toolbarBuilder: ToolbarBuilder?,
) : TextEntryDelegate by TextEntryDelegate.Impl(arguments, formCollectionContext, creationContext, toolbarBuilder, showKeyboard, hideKeyboard, context, editText, isRightToLeft, endButton, subtitleTextView, titleTextView) {

    init {
        setToolbar(persistence)
        titleTextView?.setText(R.string.prospect)
        editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        showKeyboard()
        endButton?.apply {
            setText(R.string.next)
            setOnClickListener { open(editText?.text?.toString()?.trim().orEmpty()) }
        }
    }

    /** "123" and "pp123" both stand for PP000123. */
    private fun open(input: String) {
        val digits = input.uppercase().removePrefix("PP")
        if (digits.isEmpty() || !digits.all(Char::isDigit)) {
            editText?.error = context.getString(R.string.invalid_entry_body)
            return
        }
        val qid = "PP" + digits.padStart(6, '0')
        hideKeyboard()
        navigator?.showLoadingScreen()
        disposables.add(
            Single.defer {
                persistence.getProspectByIdentifier(qid)?.let { Single.just(it) }
                    ?: requestMaker.get<Prospect>("prospects/$qid", Prospect::class.java)
                        .doOnSuccess { persistence.saveProspects(listOf(it), null) }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> navigator?.hideLoadingScreen() }
                .subscribe(
                    { navigator?.showScreen(fragmentMaker.prospectDetails(it.qid ?: qid)) },
                    { exceptionReporter.errorDialog(activity, it) { showKeyboard() } }
                )
        )
    }
}
