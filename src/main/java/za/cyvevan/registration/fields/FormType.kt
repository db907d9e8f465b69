/*
 * Lists the kinds of registration form field, groups the photo and phone kinds, and turns a string
 * of any case, or null, into a kind, with UNKNOWN as the fallback.
 */
package za.cyvevan.registration.fields

import java.util.Locale

enum class FormType {
    ATTRIBUTE,
    BINARY_CHOICE,
    CASCADING_SELECT,
    CUSTOMER_AGE,
    CUSTOMER_GENDER,
    CUSTOMER_NAME,
    CUSTOMER_PHONE,
    DATE,
    DISPLAY_ONLY,
    FLEXIBLE_PRODUCTS,
    GENERIC_PHOTO,
    GROUP_SELECTION,
    LOCATION,
    PHONE_NUMBER,
    PHOTO,
    REFERRAL,
    SALE_PRICE,
    SECONDARY_AGENT,
    SELECT_FROM_LIST,
    TEXT_LINE,
    TEXT_SCANNED,
    TRADE_IN_UNIT_SELECTION,
    UNIT_SELECTIONS,
    UPFRONT_AMOUNT,
    UNKNOWN;

    val isPhoto get() = (this == GENERIC_PHOTO || this == PHOTO)

    val isPhone get() = (this == PHONE_NUMBER || this == CUSTOMER_PHONE)

    companion object {
        // Uppercasing with the English locale maps "photo" to PHOTO whatever the device locale is.
        // Null gives UNKNOWN, and a name that valueOf rejects throws, which the catch also maps to
        // UNKNOWN.
        fun parse(value: String?) = try {
            value
                ?.uppercase(Locale.ENGLISH)
                ?.let(FormType::valueOf)
                ?: UNKNOWN
        } catch (e: Exception) {
            UNKNOWN
        }
    }
}
