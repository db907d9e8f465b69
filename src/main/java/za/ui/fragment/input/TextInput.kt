package za.ui.fragment.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.privorix.agent.R
import za.RequestMaker
import za.brilera.FormDriver
import za.brilera.SearchNMatcher
import za.calnovan.ApplicationAutoFillUtil
import za.cyvevan.BasePage
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.FreeInputField
import za.cyvevan.registration.fields.TextField
import za.dalvetec.cable.UnitIdentificationResult
import za.miratra.getFieldIndex
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.zalneren.Persistence

/**
 * Free text, names, ages and amounts of a form, and the amount of a payment for identified units.
 * A required field is not left empty, and a value must pass the field's own validations.
 */
class TextInput(
    private val activity: Activity,
    override val arguments: Bundle,
    private val autoFillUtil: ApplicationAutoFillUtil,
    override val context: Context,
    private val complexExceptionReporter: ComplexExceptionReporter,
    override val creationContext: FragmentCreationContext,
    private val currentTimeProvider: () -> Long,
    private val helperTextA: TextView?,
    private val dialogBuilder: DialogBuilder,
    private val editText: EditText?,
    override val formCollectionContext: FormCollectionContext,
    override val fragmentMaker: FragmentMaker,
    override val hideKeyboard: () -> Unit,
    private val isRightToLeft: Boolean,
    override val navigator: Navigator?,
    private val endButton: Button?,
    override val persistence: Persistence,
    private val requestMaker: RequestMaker,
    private val scanCard: View?,
    private val showKeyboard: () -> Unit,
    private val startButton: Button?,
    private val stringToHtmlTransformer: (String) -> Spanned,
    private val subtitleTextView: TextView?,
    private val titleTextView: TextView?,
    override val toolbarBuilder: ToolbarBuilder?,
    private val unitIdentifications: ArrayList<UnitIdentificationResult>,
) : PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, navigator),
    TextEntryDelegate by TextEntryDelegate.Impl(arguments, formCollectionContext, creationContext, toolbarBuilder, showKeyboard, hideKeyboard, context, editText, isRightToLeft, endButton, subtitleTextView, titleTextView),
    FormDriver by FormDriver.Impl(context, fragmentMaker, navigator, persistence) {

    private val isPaymentAmount = creationContext == FragmentCreationContext.PAYMENT && unitIdentifications.isNotEmpty()

    val formField: FormField?
        get() = formCollectionContext.fieldAt(arguments.getFieldIndex())

    init {
        setToolbar(persistence)
        titleTextView?.text = if (isPaymentAmount) context.getString(R.string.amount) else formField?.getDelegatedName(context)
        val description = (formField as? TextField)?.displayDescription ?: (formField as? FreeInputField)?.description
        helperTextA?.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        description?.let { helperTextA?.text = stringToHtmlTransformer(it) }
        setEditText()
        setScanCard()
        setSkipButton()
        setEndButton()
    }

    private fun setEditText() {
        editText?.apply {
            inputType = when (if (isPaymentAmount) FormType.UPFRONT_AMOUNT else formField?.type) {
                FormType.CUSTOMER_AGE -> InputType.TYPE_CLASS_NUMBER
                FormType.SALE_PRICE, FormType.UPFRONT_AMOUNT -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                FormType.CUSTOMER_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                else -> InputType.TYPE_CLASS_TEXT
            }
            formField?.delegatedValue?.let { setText(it) }
            autoFillUtil.autoFillTextInput(titleTextView, formField?.type, this)
            setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT).also {
                    if (it) endButton?.performClick()
                }
            }
            if (formField?.isOptional != true) showKeyboard()
        }
    }

    /** A scanned text can also be read from its barcode. */
    private fun setScanCard() {
        scanCard?.visibility = if (formField?.type == FormType.TEXT_SCANNED) View.VISIBLE else View.GONE
        scanCard?.setOnClickListener {
            hideKeyboard()
            navigator?.showScreen(fragmentMaker.scan(creationContext, arguments.getFieldIndex()))
        }
    }

    private fun setSkipButton() {
        startButton?.apply {
            visibility = if (!isPaymentAmount && showSkipButton(formField)) View.VISIBLE else View.GONE
            id = R.id.skip_button
            setText(R.string.button_skip)
            setOnClickListener {
                isEnabled = false
                showNextFormScreen(creationContext, formCollectionContext, formField?.skip(), null)
            }
        }
    }

    private fun setEndButton() {
        endButton?.apply {
            setText(if (isProspectConfirm) R.string.button_ok else R.string.next)
            setOnClickListener { submit(editText?.text?.toString()?.trim().orEmpty()) }
        }
    }

    private fun submit(input: String) {
        if (isPaymentAmount) {
            submitPaymentAmount(input)
            return
        }
        val field = formField ?: return
        // An empty answer is refused unless the field may be left out.
        if (input.isEmpty() && field.isOptional != true) {
            editText?.error = context.getString(R.string.answer_required)
            return
        }
        val invalid = (field as? TextField)?.getFirstInvalid(input) ?: (field as? FreeInputField)?.getFirstInvalid(input)
        if (input.isNotEmpty() && invalid != null) {
            dialogBuilder.show(activity, invalid.errorMessage ?: context.getString(R.string.invalid_entry_body), null,
                ButtonParameters(android.R.id.button1, context.getString(R.string.button_ok), { showKeyboard() }),
                context.getString(R.string.invalid_entry))
            return
        }
        hideKeyboard()
        val answered = if (input.isEmpty()) field.skip() else field.withTransientValue(input)
        if (field.type == FormType.SALE_PRICE && creationContext.isProspect && input.isNotEmpty()) {
            // A sale price is reviewed with the client before the form goes on.
            formCollectionContext.updateField(answered)
            val prospect = Prospect(embedded = Prospect.Embedded(fields = BasePage(formCollectionContext.fieldList), group = formCollectionContext.group))
            navigator?.showScreen(fragmentMaker.salePriceBillingDetails(Bundle().apply { putParcelable("KEY_PROSPECT", prospect) }))
            return
        }
        showNextFormScreen(creationContext, formCollectionContext, answered,
            SearchNMatcher.Impl(requestMaker, context, creationContext, formCollectionContext, persistence))
    }

    /** The amount of a payment goes on to its category, when the organisation uses them, or to its confirmation. */
    private fun submitPaymentAmount(input: String) {
        val amount = input.toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0) {
            editText?.error = context.getString(R.string.invalid_entry_body)
            return
        }
        hideKeyboard()
        val paymentUuid = arguments.getString("KEY_PAYMENT_UUID") ?: currentTimeProvider().toString()
        val units = ArrayList<Parcelable>(unitIdentifications)
        navigator?.showScreen(
            if (persistence.session?.isPaymentCategoryUsed == true) {
                fragmentMaker.simpleListSelect(amount = amount.toPlainString(), context = creationContext, resultList = units, paymentUuid = paymentUuid)
            } else {
                fragmentMaker.paymentConfirmationFragment(amount.toPlainString(), null, units, paymentUuid)
            }
        )
    }
}
