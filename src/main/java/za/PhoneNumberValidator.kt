/*
 * Wraps a PhoneFormatter built with the session's default phone region to turn entered or
 * incoming-call numbers into the stored "ISO/number" form, validate them and format them for
 * display. updateField records whether the number came from a read incoming call, and isValid and
 * getFormattedNumber both branch on that flag, so updateField must run before them for the
 * incoming-call path to apply.
 */
package za

import android.content.Context

import com.google.i18n.phonenumbers.PhoneNumberUtil

import kotlin.text.Regex

import za.cyvevan.Session
import za.cyvevan.registration.fields.ClientPhoneField

class PhoneNumberValidator(context: Context, session: Session) {
    private var isIncomingCallRead = false
    val phoneFormatter = PhoneFormatter(context, session.defaultPhoneRegion)
    fun updateField(
        value: String?,
        isIncomingCallRead: Boolean,
        oldField: ClientPhoneField
    ): ClientPhoneField {
        // Keeps only digits and plus signs; the copy's delegatedValue is what gets prefixed with
        // the country below.
        val updatedField = oldField.withTransientValue(value?.replace(Regex("[^0-9+]"), "")) as ClientPhoneField
        this.isIncomingCallRead = isIncomingCallRead
        // Incoming-call numbers take the network operator's country, manual entries the
        // formatter's country code; with country "ZA", manual "082 555 1234" is stored as
        // "ZA/0825551234" with source "manual".
        val phoneNumberPrefixIso = if (isIncomingCallRead) {
            phoneFormatter.mnoCountryCode!!
        } else {
            phoneFormatter.countryCode
        }
        return updatedField.copy(
            value = phoneFormatter.toHubString(phoneNumberPrefixIso, updatedField.delegatedValue),
            transientValue = null,
            source = if (isIncomingCallRead) "flash" else "manual"
        )
    }

    fun isValid(value: String?): Boolean {
        // Numbers read from an incoming call skip all checks.
        if (isIncomingCallRead) return true

        if (!phoneFormatter.isValidNumber(value)) return false

        // Parsed again with the formatter's country code to read the number type; only MOBILE or
        // FIXED_LINE_OR_MOBILE pass.
        val p = phoneFormatter.parse(phoneFormatter.countryCode, value)
        val type = phoneFormatter.phoneNumberUtil.getNumberType(p)

        // we will only allow mobile phone numbers to get into here.
        return listOf(
            PhoneNumberUtil.PhoneNumberType.MOBILE,
            PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
        ).any { it == type }
    }

    fun getFormattedNumber(value: String?): String? {
        // Incoming-call numbers use the formatter for the operator's country, others the one for
        // the formatter's country code.
        return if (isIncomingCallRead) {
            phoneFormatter.format(
                value,
                phoneFormatter.getMnoFormatter()!!
            )
        } else {
            phoneFormatter.format(value, phoneFormatter.getFormatter())
        }
    }
}
