/*
 * A down-payment form field that Gson maps to and from JSON and that Android parcels carry between
 * components. The amount checked is delegatedValue, bounded below by minimum_decimal and, when
 * present, above by maximum_decimal. rebuild trims the field to what is sent back, and isFulfilled
 * validates the amount after the base FormField check. writeToParcel and CREATOR must read and
 * write the same fields in the same order with the same null flags, so adding a property means
 * changing both together.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import za.miratra.orZero
import za.cyvevan.DecimalValue
import kotlinx.parcelize.parcelableCreator

data class DownPaymentField(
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
    @SerializedName("value")
    override val value: String? = null,
    @SerializedName("client_value")
    override val clientValue: String? = null,
    @Transient
    override val prospectValue: String? = null,
    @Transient
    override val transientValue: String? = null,
    @SerializedName("minimum_decimal")
    val minimumDecimal: DecimalValue? = null,
    @SerializedName("maximum_decimal")
    val maximumDecimal: DecimalValue? = null,
    @SerializedName("total_paid")
    val totalOrphanDecimal: DecimalValue? = null,
    @Transient
    override val valueId: Int? = null,
    @Transient
    val internalDisplayName: String? = null,
): FormField, Parcelable {
    /**
     * Throws a NullPointerException when minimum_decimal was absent from the JSON, and isFulfilled
     * reads it.
     */
    val minimum get() = minimumDecimal!!.asBigDecimal
    val maximum get() = maximumDecimal?.asBigDecimal
    val totalMobileMoneyPaid get() = totalOrphanDecimal?.asDouble.orZero()
    /**
     * Adds the parsed delegatedValue to total_paid; for example "150.5" and a total_paid of 100
     * give 250.5, while non-numeric text parses to null before orZero.
     */
    val totalPaid
        get() = (delegatedValue?.toDoubleOrNull().orZero()) + totalMobileMoneyPaid

    /**
     * A name set through withChangedName takes precedence over the resource string; with neither a
     * name nor a context the result is an empty string.
     */
    override fun shortTitle(context: Context?): String {
        return internalDisplayName ?: context?.getString(R.string.down_payment).orEmpty()
    }

    /**
     * A false isSkipped is collapsed to null so only true is sent, and labels and bounds are
     * nulled so they are not serialized back; a null delegatedValue is sent as "0".
     */
    override fun rebuild(gson: Gson): FormField {
        return copy(
            isSkipped = if (isSkipped == true) true else null,
            isOptional = null,
            isSearchable = null,
            displayName = null,
            clientValue = null,
            value = delegatedValue ?: "0",
            minimumDecimal = null,
            maximumDecimal = null,
            totalOrphanDecimal = null
        )
    }

    override fun isFulfilled(gson: Gson): Boolean {
        // Copying the getter into a local lets the null check smart-cast it for the comparison
        // below.
        val maximum = maximum

        // Short-circuiting means the amount is parsed only when the base check passes; then a null
        // delegatedValue throws, and so does non-numeric text, via BigDecimal. With a minimum of
        // 100 and a maximum of 500, "50" fails and "300" passes.
        return super.isFulfilled(gson) && (
            maximum == null || BigDecimal(delegatedValue!!) <= maximum
        ) && BigDecimal(delegatedValue!!) >= minimum
    }

    /**
     * Only the five value and state properties change; bounds, labels and internalDisplayName
     * carry over.
     */
    override fun delegatedCopy(
        clientValue: String?, isSkipped: Boolean?,
        prospectValue: String?, transientValue: String?, value: String?
    ): DownPaymentField {
        return copy(
            isSkipped = isSkipped, value = value,
            clientValue = clientValue,
            prospectValue = prospectValue, transientValue = transientValue
        )
    }

    fun withChangedName(name: String): FormField {
        return copy(internalDisplayName = name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable non-string property is written as an int flag, 0 for null, or 1 followed by
     * the value; booleans are written as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (isSkipped == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSkipped) 1 else 0)
        }
        if (isOptional == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isOptional) 1 else 0)
        }
        if (isSearchable == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSearchable) 1 else 0)
        }
        dest.writeString(attributeQid)
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The enum is stored by name, so renaming a FormType constant makes valueOf throw when
            // an older parcel is read.
            dest.writeString(type.name)
        }
        dest.writeString(name)
        dest.writeString(displayName)
        dest.writeString(value)
        dest.writeString(clientValue)
        dest.writeString(prospectValue)
        dest.writeString(transientValue)
        if (minimumDecimal == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            minimumDecimal.writeToParcel(dest, flags)
        }
        if (maximumDecimal == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            maximumDecimal.writeToParcel(dest, flags)
        }
        if (totalOrphanDecimal == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            totalOrphanDecimal.writeToParcel(dest, flags)
        }
        if (valueId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(valueId)
        }
        dest.writeString(internalDisplayName)
    }

    companion object CREATOR: Parcelable.Creator<DownPaymentField> {
        /**
         * Reads each flag first, and a 0 yields null without consuming a value, mirroring
         * writeToParcel exactly.
         */
        override fun createFromParcel(parcel: Parcel): DownPaymentField {
            return DownPaymentField(
                isSkipped = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                },
                isOptional = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                },
                isSearchable = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                },
                attributeQid = parcel.readString(),
                type = if (parcel.readInt() == 0) null else FormType.valueOf(parcel.readString()!!),
                name = parcel.readString(),
                displayName = parcel.readString(),
                value = parcel.readString(),
                clientValue = parcel.readString(),
                prospectValue = parcel.readString(),
                transientValue = parcel.readString(),
                minimumDecimal = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                maximumDecimal = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                totalOrphanDecimal = if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
                valueId = if (parcel.readInt() == 0) null else parcel.readInt(),
                internalDisplayName = parcel.readString()
            )
        }

        /**
         * Parcelable.Creator requires this for array unmarshalling; slots start as null.
         */
        override fun newArray(size: Int): Array<DownPaymentField?> {
            return arrayOfNulls(size)
        }
    }
}
