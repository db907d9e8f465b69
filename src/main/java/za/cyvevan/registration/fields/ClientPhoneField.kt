/*
 * Holds one phone-number form field that Gson reads from snake_case JSON and that can be passed as
 * a Parcelable. Values change only through copies: delegatedCopy replaces the value fields, and
 * rebuild clears display metadata. Titles and displayed text depend on type: PHONE_NUMBER shows
 * its own displayName, CUSTOMER_PHONE shows a fixed string resource, and a hub value is turned
 * into E.164 form when a formatter is given.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import za.PhoneFormatter

@Parcelize
data class ClientPhoneField(
    @SerializedName("is_skipped")
    override val isSkipped: Boolean? = null,
    @SerializedName("is_optional")
    override val isOptional: Boolean? = null,
    @SerializedName("is_searchable")
    override val isSearchable: Boolean? = null,
    @SerializedName("attribute_qid")
    override val attributeQid: String? = null,
    @SerializedName("type")
    override val type: FormType? = null,
    @SerializedName("name")
    override val name: String? = null,
    @SerializedName("display_name")
    override val displayName: String? = null,
    @SerializedName("display_description")
    val displayDescription: String? = null,
    @SerializedName("value")
    override val value: String? = null,
    @SerializedName("client_value")
    override val clientValue: String? = null,
    @Transient
    override val prospectValue: String? = null,
    @Transient
    override val transientValue: String? = null,
    @SerializedName("customer_phone_source")
    private val source: String? = null,
    @Transient
    override val valueId: Int? = null,
) : FormField, Parcelable {

    /**
     * A null context or null displayName gives null, which becomes an empty string.
     */
    override fun shortTitle(context: Context?) = when (type) {
        FormType.PHONE_NUMBER -> displayName
        else -> context?.getString(R.string.primary_phone_number)
    } ?: ""

    override fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?,
    ) = copy(
        isSkipped = isSkipped,
        value = value,
        clientValue = clientValue,
        prospectValue = prospectValue,
        transientValue = transientValue
    )

    /**
     * A false skip flag becomes null, so only true is kept; fields not named here, such as type,
     * name, attributeQid and source, keep their values.
     */
    override fun rebuild(gson: Gson) = copy(
        isSkipped = if (isSkipped == true) true else null,
        isOptional = null,
        isSearchable = null,
        displayName = null,
        displayDescription = null,
        value = delegatedValue,
        clientValue = null
    )

    /**
     * Only CUSTOMER_PHONE gets the fixed title; every other type uses the FormField default.
     */
    override fun getDelegatedName(context: Context) = if (FormType.CUSTOMER_PHONE == type) {
        context.getString(R.string.title_client_phone)
    } else super.getDelegatedName(context)

    override fun displayableValue(
        context: Context,
        hubValue: String?,
        formatter: PhoneFormatter?,
        gson: Gson,
    ) = if (hubValue != null) {
        // If there is no formatter or it returns null, the raw hubValue is shown unchanged.
        formatter?.fromHubToE164(hubValue) ?: hubValue
    } else super.displayableValue(context, hubValue, formatter, gson)
}
