package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcelable
import com.google.gson.Gson
import za.PhoneFormatter

/**
 *
 * Common interface for all Registration Form fields.
 *
 * `transientValue`, when set, takes precedence over `value` in [delegatedValue].
 *
 */
interface FormField: Parcelable {

    val attributeQid: String?

    /**
     * The client-provided value of this field.
     */
    val clientValue: String?

    val displayName: String?


    fun getDelegatedName(context: Context): String? = displayName ?: name

    /**
     * The transient value of this field if set, else its value.
     */
    val delegatedValue: String? get() = transientValue ?: value


    /**
     * The given value for display, or a dash when it is null or empty.
     */
    fun displayableValue(
        context: Context,
        value: String?,
        formatter: PhoneFormatter? = null,
        gson: Gson
    ): String = if (value.isNullOrEmpty()) "-" else value

    /**
     * The delegated value of this field for display.
     */
    fun displayableValue(
        context: Context,
        formatter: PhoneFormatter? = null,
        gson: Gson
    ): String = displayableValue(context, delegatedValue, formatter, gson)

    /**
     * The identifier of this field.
     */
    val name: String?

    /**
     * The prospect-provided value of this field.
     */
    val prospectValue: String?

    val transientValue: String?

    val type: FormType?

    /**
     * The value of this field.
     */
    val value: String?

    val valueId: Int?

    val isOptional: Boolean?

    val isSearchable: Boolean?

    val isSkipped: Boolean?

    /**
     * Whether this field is skipped or has a value.
     */
    fun isFulfilled(gson: Gson) = isSkipped == true || delegatedValue != null


    /**
     * Whether this field is optional, not skipped and still has no value.
     */
    fun isIncompleteOptional() =
        isOptional == true &&
                isSkipped in arrayOf(null, false) &&
                delegatedValue.isNullOrEmpty()


    /**
     * Returns if the given value matches this field's `clientValue` value, ignoring case,
     * after applying the optional transform to both.
     */
    fun isEqualToClientValue(
        value: String?,
        gson: Gson,
        transform: ((FormField, String?) -> String?)?
    ) = (transform?.invoke(this, clientValue) ?: clientValue)
        .equals((transform?.invoke(this, value) ?: value), ignoreCase = true)


    fun rebuild(gson: Gson): FormField


    fun shortTitle(context: Context?): String


    /**
     * Returns a skipped equivalent of the current field.
     */
    fun skip(): FormField = delegatedCopy(
        clientValue,
        true,
        prospectValue,
        null,
        null,
    )


    /**
     * Replaces only clientValue. The parameter shadows the property, so the argument is what gets
     * copied.
     */
    fun withClientValue(clientValue: String?) = delegatedCopy(
        clientValue,
        isSkipped,
        prospectValue,
        transientValue,
        value,
    )


    /**
     * Replaces only prospectValue. The skipped state is kept, unlike in withTransientValue.
     */
    fun withProspectValue(prospectValue: String?) = delegatedCopy(
        clientValue,
        isSkipped,
        prospectValue,
        transientValue,
        value,
    )

    /**
     * Passes null for isSkipped, so setting a transient value also clears any skipped state. The
     * other values are kept.
     */
    fun withTransientValue(transientValue: String?) = delegatedCopy(
        clientValue,
        null,
        prospectValue,
        transientValue,
        value,
    )

    /**
     * Returns a value-filled equivalent of the current field.
     */
    fun withValue(value: String?) = delegatedCopy(
        clientValue,
        isSkipped,
        prospectValue,
        transientValue,
        value,
    )


    /**
     * Arguments are positional in the order clientValue, isSkipped, prospectValue, transientValue,
     * value. Every with-method and skip build their copy through this, so swapping two arguments
     * silently moves data between properties.
     */
    fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?,
    ): FormField

    companion object {
        /**
         * A null list gives null rather than an empty list. Fields are rebuilt in their original
         * order.
         */
        fun rebuildForRequest(list: List<FormField>?, gson: Gson) = list?.map { it.rebuild(gson) }
    }
}
