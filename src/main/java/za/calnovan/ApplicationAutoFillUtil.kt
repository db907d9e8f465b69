/*
 * Fills form inputs with canned test values, but only when the signed-in email passes
 * isVictorQAAccount and the matching debug autofill setting in persistence is on.
 * autoFillTextInput picks a value by FormType and passes it through setText, which applies the
 * gate. autoFillPhoneNumber has its own gate, which also accepts the phone-only setting.
 */
package za.calnovan

import android.widget.EditText
import android.widget.TextView

import extensions.orFalse

import za.RennezoAgentApp
import za.miratra.isVictorQAAccount
import za.cyvevan.registration.fields.FormType

class ApplicationAutoFillUtil(private val signedInUserEmail: String?) {
    internal fun setText(text: EditText?, autoFillText: String) {
        if (autoFillAllIsEnabled()) {
            text?.setText(autoFillText)
        }
    }

    private fun autoFillAllIsEnabled(): Boolean =
        validForVictorQAAccount() && RennezoAgentApp.persistence.debugAutofillAllForApplicationFlow

    /**
     * Autofills the input if the signed-in user is the QA account and autofill-all is enabled in the debug settings.
     */
    internal fun autoFillTextInput(answerLabelView: TextView?, formType: FormType?, editText: EditText?) {
        val autoFillText = when (formType) {
            // A random price from 10,000 to 40,000 inclusive, e.g. "27513".
            FormType.SALE_PRICE -> (10_000..40_000).random().toString()
            FormType.CUSTOMER_NAME -> TestClientName
            FormType.TEXT_LINE -> {
                // A label containing "Name" gets a client name; any other label, or no label,
                // falls back to "123456".
                answerLabelView?.text?.let { labelViewText ->
                    if (labelViewText.contains("Name")) {
                        TestClientName
                    } else null
                } ?: "123456"
            }
            FormType.CUSTOMER_AGE -> "25"
            else -> "TestText"
        }

        setText(editText, autoFillText)
    }

    /**
     * A getter, so each read gives a new random trailing letter, e.g. "TestClientNameK".
     */
    private val TestClientName: String
        get() = "TestClientName${('A'..'Z').random()}"


    internal fun autoFillPhoneNumber(editText: EditText?) {
        if (validForVictorQAAccount() && (RennezoAgentApp.persistence.debugAutofillPhoneNumber || RennezoAgentApp.persistence.debugAutofillAllForApplicationFlow)) {
            editText?.setText("+15551234567")
        }
    }

    private fun validForVictorQAAccount() = signedInUserEmail?.isVictorQAAccount().orFalse()
}
