package za

import android.content.Context
import android.telephony.TelephonyManager

import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.util.Locale

import kotlin.math.min
import kotlin.text.Regex

/**
 * Formats, parses and validates phone numbers, either for a supplied country code or for the
 * country of the mobile network operator.
 */
class PhoneFormatter(
    private val context: Context?,
    countryCode: String?
) {
    // phone number utility functions
    val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    // country code of MNO
    val mnoCountryCode = (context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
        ?.networkCountryIso
        ?.uppercase(Locale.ENGLISH)
    // country code of client's phone number. supplied OR mno based (for clients receiving calls)
    val countryCode = countryCode ?: mnoCountryCode ?: ""

    companion object

    /**
     * Returns null when the network country is unknown; callers that use !! on the result throw in
     * that case.
     */
    fun getMnoFormatter(): AsYouTypeFormatter? {
        mnoCountryCode?.let { return phoneNumberUtil.getAsYouTypeFormatter(it) }
        return null
    }

    fun getFormatter(): AsYouTypeFormatter = phoneNumberUtil.getAsYouTypeFormatter(countryCode)

    /**
     * Keeps only the digits (and a leading +) of [v] and runs them through [formatter]. A leading
     * "0000" is replaced with "+". Returns null for null input.
     */
    fun format(v: String?, formatter: AsYouTypeFormatter): String? {
        v?.let {
            val newValue = StringBuilder()
            // A '+' is kept only at index 0 of the raw input, so " +27 82" becomes "2782" and
            // loses the plus.
            it.forEachIndexed { i: Int, c: Char ->
                if (c.isDigit() || (i == 0 && c == '+')) {
                    newValue.append(c)
                }
            }
            val strippedPhoneNumber = newValue.toString()
            // An international "0000" prefix becomes "+", e.g. "00001234" gives "+1234".
            val fixedPhoneNumber = if (strippedPhoneNumber.startsWith("0000")) {
                "+${strippedPhoneNumber.substring(4, strippedPhoneNumber.length)}"
            } else strippedPhoneNumber
            var formattedNumber = ""
            // inputDigit returns the whole number formatted so far, so only the last result is
            // needed.
            fixedPhoneNumber.forEachIndexed { _, c ->
                formattedNumber = formatter.inputDigit(c)
            }
            // The formatter is stateful; clearing it lets the same instance format the next value
            // from scratch.
            formatter.clear()
            return formattedNumber
        }
        return null
    }

    /**
     * Convert from the "ISO Code"/phone number format saved in the hub to an E164 number.
     * Anything that can't be split or parsed is returned unchanged.
     */
    fun fromHubToE164(value: String?): String? {
        val hubValueComponents = value?.split("/")
        // Requires exactly one "/", as in "ZA/0821234567"; null, no slash or extra slashes return
        // the input unchanged.
        if (hubValueComponents?.size != 2) return value
        val parsedNumber = parse(
            phoneNumber = hubValueComponents[1], // phone number value
            regionScheme = hubValueComponents[0] // iso country
        )
        return if (parsedNumber == null) {
            value
        } else {
            phoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
        }
    }

    /**
     * Returns the digits of [v] that lie before [endIndex].
     */
    private fun getDigitsOnlyPrefix(v: String, endIndex: Int): String {
        // Counts the separators before endIndex so the cursor position can be mapped to a digit
        // count, e.g. "(082) 1" with endIndex 5 gives 5 - 2 = 3, so "082".
        var adjustments = 0
        for (i in 0 until v.length) {
            if (i == endIndex) break
            if (!v[i].isDigit()) adjustments += 1
        }
        var digitOnlyVal = ""
        for (i in 0 until v.length) {
            if (v[i].isDigit()) digitOnlyVal += v[i]
        }
        // min keeps the substring in range when endIndex lies past the last digit.
        return digitOnlyVal.substring(0, min(endIndex - adjustments, digitOnlyVal.length))
    }

    /**
     * Maps a cursor across reformatting by digit count, e.g. current "082123" with endIndex 4 and
     * proposed "082 123" returns 5.
     */
    fun getNewIndex(proposed: String, current: String, endIndex: Int, isDeletion: Boolean): Int {
        // if the current string is missing the +, and the desired string has it, place the cursor
        // after the +
        if (!current.startsWith('+') && proposed.startsWith('+')) return 1
        // if the value starts with a + and has no digits, place the cursor at the end
        if (proposed.startsWith('+') && proposed.count { it.isDigit() } == 0) {
            return proposed.length
        }
        // if this is a deletion right after a leading +, keep the cursor after the +
        if (isDeletion && current.startsWith('+') && endIndex == 1) {
            return 1
        }
        // place the cursor right after as many digits as preceded it before the edit
        val digitCount = getDigitsOnlyPrefix(current, endIndex).length
        var adjustedIndex = 0
        var processedNumbersCount = 0
        // Stops at the end of proposed when it holds fewer digits than preceded the cursor.
        while (processedNumbersCount < digitCount && adjustedIndex < proposed.length) {
            if (proposed[adjustedIndex].isDigit()) {
                processedNumbersCount += 1
            }
            adjustedIndex += 1
        }
        return adjustedIndex
    }

    fun isPossibleNumber(v: String?): Boolean {
        val p = parse(phoneNumber = v)
        return p != null && phoneNumberUtil.isPossibleNumber(p)
    }

    fun isValidNumber(v: String?): Boolean {
        val p = parse(phoneNumber = v)
        return p != null && phoneNumberUtil.isValidNumber(p)
    }

    /**
     * Any exception, including unparseable input, is turned into a null result.
     */
    fun parse(regionScheme: String? = countryCode, phoneNumber: String?): Phonenumber.PhoneNumber? {
        try {
            val strippedPhoneNumber = phoneNumber?.let {
                val newValue = StringBuilder()
                it.forEachIndexed { i: Int, c: Char ->
                    if (c.isDigit() || (i == 0 && c == '+')) {
                        newValue.append(c)
                    }
                }
                newValue.toString()
            }
            return phoneNumberUtil.parse(strippedPhoneNumber, regionScheme)
        } catch (e: Exception) { }
        return null
    }

    fun toHubString(code: String, v: String?): String? =
        v?.let {
            // With an empty code no "/" is written, so fromHubToE164 later returns the value
            // unchanged.
            val safeIsoCode = if (code.isEmpty()) "" else "$code/"
            // Unlike format and parse, this keeps every '+', not only a leading one.
            safeIsoCode + it.replace(Regex("[^0-9+]"), "")
        }
}
