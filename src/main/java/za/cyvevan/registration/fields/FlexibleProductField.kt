/*
 * Models a form field whose value is a JSON list of flexible products, read and written with Gson.
 * parseValue is the single entry point for turning that JSON into FlexibleProduct objects. The
 * count-updating methods parse the list, change counts on the parsed objects, and serialize them
 * back into the value of a new copy. isFulfilled and listToString only read the list. The
 * Parcelable methods write every property in a fixed order and CREATOR reads them back in that
 * same order, so the two must change together.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import za.miratra.orZero
import za.cyvevan.registration.FlexibleBillingProperties
import za.cyvevan.registration.FlexibleProduct

data class FlexibleProductField(
    @SerializedName("is_skipped") override val isSkipped: Boolean? = null,
    @SerializedName("is_optional") override val isOptional: Boolean? = null,
    @SerializedName("display_description") private var displayDescription: String? = null,
    @SerializedName("is_searchable") override val isSearchable: Boolean? = null,
    @SerializedName("attribute_qid") override val attributeQid: String? = null,
    @SerializedName("type") override val type: FormType? = null,
    @SerializedName("name") override val name: String? = null,
    @SerializedName("display_name") override val displayName: String? = null,
    @SerializedName("value") override val value: String? = null,
    @SerializedName("client_value") override val clientValue: String? = null,
    @SerializedName("billing_terms") val billingProperties: FlexibleBillingProperties? = null,
    @Transient override val prospectValue: String? = null,
    @Transient override val transientValue: String? = null,
    @Transient override val valueId: Int? = null,
    @Transient var isConfirmed: Boolean = false,
) : FormField, Parcelable {
    /**
     * An empty or absent list counts as fulfilled; otherwise every product needs a non-null count
     * of zero or more, so counts [0, 2] pass and [null, 2] fails.
     */
    override fun isFulfilled(gson: Gson): Boolean {
        val products = parseValue(gson)
        return products.isEmpty() || products.all { it.count.let { count -> count != null && count >= 0 } }
    }

    override fun shortTitle(context: Context?): String = context?.getString(R.string.flexible_product_bundle).orEmpty()

    override fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?
    ): FlexibleProductField =
        copy(clientValue = clientValue, isSkipped = isSkipped, prospectValue = prospectValue, transientValue = transientValue, value = value)

    /**
     * takeIf keeps isSkipped only when it is true, so false and null both become null in the
     * rebuilt field, along with the display-only and client properties.
     */
    override fun rebuild(gson: Gson): FormField = copy(
        value = delegatedValue,
        isSkipped = isSkipped.takeIf { isSkipped == true },
        isOptional = null,
        isSearchable = null,
        displayName = null,
        clientValue = null,
    )

    // Without an explicit source the delegated value is parsed.
    fun parseValue(gson: Gson, source: String? = null): List<FlexibleProduct> {
        // An explicit source wins over delegatedValue, and when both are null an empty list is
        // returned without calling Gson.
        val jsonString = source ?: delegatedValue ?: return ArrayList()
        val type = object : TypeToken<List<FlexibleProduct>>() {}.type
        // A null result from fromJson also falls back to an empty list, so callers never receive
        // null.
        return gson.fromJson<List<FlexibleProduct>>(jsonString, type)?.toList() ?: ArrayList()
    }

    /**
     * Every null count is first set to 0, then the product at index gets the new count; an
     * out-of-range index changes only the nulls. For example, counts [null, 2] with index 1 and
     * count 5 become [0, 5].
     */
    fun withUpdatedCount(index: Int, count: Int, gson: Gson): FlexibleProductField {
        val products = parseValue(gson)
        products.forEach { product ->
            if (product.count == null) product.count = 0
            if (index in 0 until products.size) {
                products[index].count = count
            }
        }
        return copy(value = gson.toJson(products))
    }

    /**
     * Only null counts are filled in: a product with minimum 3 and no count gets 3, one with
     * minimum 0 gets 0, and existing counts are kept even if below minimum.
     */
    fun withUpdatedCount(gson: Gson): FlexibleProductField {
        val products = parseValue(gson)
        products.forEach { item ->
            if (item.count == null) {
                item.count = 0
                if (item.minimum > 0) {
                    item.count = item.minimum
                }
            }
        }
        return copy(value = gson.toJson(products))
    }

    /**
     * A given value is parsed instead of the field's own value, which lets callers format a list
     * without building a new field.
     */
    fun listToString(gson: Gson, value: String? = null): String {
        val stringBuilder = StringBuilder()
        val products = parseValue(gson, value)

        products.forEach { item ->
            if (item.count.orZero() > 0) {
                stringBuilder.appendLine(item.formattedString)
            }
        }

        // trimEnd drops the newline left after the last appended line.
        return stringBuilder.toString().trimEnd()
    }

    override fun describeContents(): Int = 0
    /**
     * Each nullable property is preceded by a 1 or 0 presence flag, and createFromParcel relies on
     * reading the flag before the value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        isSkipped.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        isOptional.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        parcel.writeString(displayDescription)
        isSearchable.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            }
        }
        parcel.writeString(attributeQid)
        type.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The enum is stored by name and restored with FormType.valueOf, so renaming a
                // constant breaks reading older parcels.
                parcel.writeString(it.name)
            }
        }
        parcel.writeString(name)
        parcel.writeString(displayName)
        parcel.writeString(value)
        parcel.writeString(clientValue)
        billingProperties.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(prospectValue)
        parcel.writeString(transientValue)
        valueId.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        // isConfirmed is non-null and needs no presence flag.
        parcel.writeInt(if (isConfirmed) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<FlexibleProductField> {
        /**
         * Arguments are evaluated in order, so each read here must line up exactly with the
         * matching write in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = FlexibleProductField(
            isSkipped = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            isOptional = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            displayDescription = parcel.readString(),
            isSearchable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            attributeQid = parcel.readString(),
            type = if (parcel.readInt() == 0) null else FormType.valueOf(parcel.readString()!!),
            name = parcel.readString(),
            displayName = parcel.readString(),
            value = parcel.readString(),
            clientValue = parcel.readString(),
            billingProperties = if (parcel.readInt() == 0) null else FlexibleBillingProperties.CREATOR.createFromParcel(parcel),
            prospectValue = parcel.readString(),
            transientValue = parcel.readString(),
            valueId = if (parcel.readInt() != 0) parcel.readInt() else null,
            isConfirmed = parcel.readInt() != 0
        )

        /**
         * Slots start as null and are filled in by the Parcel framework.
         */
        override fun newArray(size: Int): Array<FlexibleProductField?> = arrayOfNulls(size)
    }
}
