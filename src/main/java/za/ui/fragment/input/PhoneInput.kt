package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.privorix.agent.R
import za.PhoneNumberValidator
import za.RequestMaker
import za.brilera.FormDriver
import za.brilera.SearchNMatcher
import za.calnovan.ApplicationAutoFillUtil
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.ClientPhoneField
import za.cyvevan.registration.fields.FormField
import za.miratra.getFieldIndex
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.zalneren.Persistence

/**
 * A phone number of the form: only a mobile number of the agent's phone region is taken, and it is
 * stored in the server's format.
 */
class PhoneInput(
    override val arguments: Bundle,
    private val activity: Activity,
    private val autofillUtil: ApplicationAutoFillUtil,
    override val context: Context,
    private val exceptionReporter: ComplexExceptionReporter,
    override val creationContext: FragmentCreationContext,
    private val helperTextA: TextView?,
    private val helperTextB: TextView?,
    private val dialogBuilder: DialogBuilder,
    private val editText: EditText?,
    override val formCollectionContext: FormCollectionContext,
    override val fragmentMaker: FragmentMaker,
    override val hideKeyboard: () -> Unit,
    private val isRightToLeft: Boolean,
    override val navigator: Navigator?,
    private val endButton: Button?,
    override val persistence: Persistence,
    private val phoneNumberValidator: PhoneNumberValidator,
    private val showKeyboard: () -> Unit,
    private val startButton: Button?,
    private val requestMaker: RequestMaker,
    private val stringToHtmlTransformer: (String) -> Spanned,
    private val subTitleTextView: TextView?,
    private val titleTextView: TextView?,
    override val toolbarBuilder: ToolbarBuilder?,
) : PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, navigator),
    TextEntryDelegate by TextEntryDelegate.Impl(arguments, formCollectionContext, creationContext, toolbarBuilder, showKeyboard, hideKeyboard, context, editText, isRightToLeft, endButton, subTitleTextView, titleTextView),
    FormDriver by FormDriver.Impl(context, fragmentMaker, navigator, persistence) {

    val formField: FormField?
        get() = formCollectionContext.fieldAt(arguments.getFieldIndex())

    init {
        setToolbar(persistence)
        titleTextView?.text = formField?.getDelegatedName(context)
        val description = (formField as? ClientPhoneField)?.displayDescription
        helperTextA?.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        description?.let { helperTextA?.text = stringToHtmlTransformer(it) }
        editText?.apply {
            inputType = InputType.TYPE_CLASS_PHONE
            formField?.delegatedValue?.let { setText(phoneNumberValidator.getFormattedNumber(it) ?: it) }
            autofillUtil.autoFillPhoneNumber(this)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) = showFormatted(s.toString())
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT).also {
                    if (it) endButton?.performClick()
                }
            }
            showFormatted(text.toString())
        }
        startButton?.apply {
            visibility = if (showSkipButton(formField)) View.VISIBLE else View.GONE
            setText(R.string.button_skip)
            setOnClickListener {
                isEnabled = false
                showNextFormScreen(creationContext, formCollectionContext, formField?.skip(), null)
            }
        }
        endButton?.apply {
            setText(if (isProspectConfirm) R.string.button_ok else R.string.next)
            setOnClickListener { submit(editText?.text?.toString()?.trim().orEmpty()) }
        }
    }

    fun onResume() {
        if (formField?.isOptional != true) showKeyboard()
    }

    /** A valid number is shown under the entry as it will be kept. */
    private fun showFormatted(input: String) {
        val formatted = input.takeIf { phoneNumberValidator.isValid(it) }?.let(phoneNumberValidator::getFormattedNumber)
        helperTextB?.visibility = if (formatted == null) View.GONE else View.VISIBLE
        helperTextB?.text = formatted
    }

    private fun submit(input: String) {
        val field = formField as? ClientPhoneField ?: return
        if (input.isEmpty()) {
            if (field.isOptional == true) {
                showNextFormScreen(creationContext, formCollectionContext, field.skip(), null)
            } else {
                editText?.error = context.getString(R.string.answer_required)
            }
            return
        }
        if (!phoneNumberValidator.isValid(input)) {
            editText?.error = context.getString(R.string.invalid_phone_number)
            return
        }
        hideKeyboard()
        showNextFormScreen(creationContext, formCollectionContext, phoneNumberValidator.updateField(input, false, field),
            SearchNMatcher.Impl(requestMaker, context, creationContext, formCollectionContext, persistence))
    }
}
