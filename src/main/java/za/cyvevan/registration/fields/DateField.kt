/*
 * Holds one date entry of a registration form, which Gson maps from snake_case JSON keys and
 * Android can pass between components as a Parcelable. The three @Transient properties are left
 * out of Gson serialization but are still written to the Parcel, so they survive a parcel round
 * trip but not a JSON one. writeToParcel and CREATOR must stay in lockstep: every property is
 * written and read in the same order, and a leading 0/1 int marks whether a nullable non-string
 * value is present. rebuild yields a copy with display and client data cleared.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import za.PhoneFormatter

data class DateField(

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

        @Transient
        override val valueId: Int? = null

        ): FormField, Parcelable {

    /**
     * Falls back from displayName to name, treating null and empty alike, so a field with neither
     * yields "".
     */
    override fun shortTitle(context: Context?): String {
        return when {
            displayName?.isNotEmpty() == true -> displayName
            name?.isNotEmpty() == true -> name
            else -> ""
        }
    }

    /**
     * Only the five value-related properties change, while type, attributeQid, the names,
     * isOptional, isSearchable and valueId are carried over from this instance.
     */
    override fun delegatedCopy(clientValue: String?, isSkipped: Boolean?, prospectValue: String?, transientValue: String?, value: String?): DateField =
            copy(isSkipped = isSkipped, value = value, clientValue = clientValue, prospectValue = prospectValue, transientValue = transientValue)

    /**
     * Clears display data and clientValue, takes value from delegatedValue, and turns an isSkipped
     * of false into null so only a true skip stays set; prospectValue, transientValue and valueId
     * are kept.
     */
    override fun rebuild(gson: Gson): FormField = copy(displayName = null, isOptional = null, isSearchable = null, isSkipped = if (isSkipped == true) true else null, value = delegatedValue, clientValue = null)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each nullable Boolean is written as a presence flag followed by the value: null writes
        // 0, false writes 1 then 0, and true writes 1 then 1.
        if (isSkipped == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSkipped)1 else 0)
        }
        if (isOptional == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isOptional)1 else 0)
        }
        if (isSearchable == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSearchable)1 else 0)
        }
        dest.writeString(attributeQid)
        // The enum is stored by its constant name, which valueOf on the read side must find among
        // the FormType constants.
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(type.name)
        }
        dest.writeString(name)
        dest.writeString(displayName)
        dest.writeString(value)
        dest.writeString(clientValue)
        dest.writeString(prospectValue)
        dest.writeString(transientValue)
        if (valueId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(valueId)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DateField> = object: Parcelable.Creator<DateField> {

            override fun createFromParcel(source: Parcel): DateField {
                // Named arguments are evaluated in the order written, and that order keeps these
                // reads aligned with writeToParcel; moving one line would shift every later read.
                return DateField(
                        isSkipped = if (source.readInt() == 0) null else (source.readInt() != 0),
                        isOptional = if (source.readInt() == 0) null else (source.readInt() != 0),
                        isSearchable = if (source.readInt() == 0) null else (source.readInt() != 0),
                        attributeQid = source.readString(),
                        type = if (source.readInt() == 0) null else FormType.valueOf(source.readString()!!),
                        name = source.readString(),
                        displayName = source.readString(),
                        value = source.readString(),
                        clientValue = source.readString(),
                        prospectValue = source.readString(),
                        transientValue = source.readString(),
                        valueId = if (source.readInt() == 0) null else source.readInt()
                )
            }

            // Parcelable.Creator needs this to build typed arrays, and every entry starts as null.
            override fun newArray(size: Int): Array<DateField?> {
                return arrayOfNulls(size)
            }
        }
    }
}
