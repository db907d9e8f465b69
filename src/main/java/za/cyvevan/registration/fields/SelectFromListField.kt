/*
 * A form field whose value is picked from a list of keyed choices, with Gson serialized names for
 * JSON and Parcelable support for passing between Android components. For gender fields a fixed
 * pair of localized choices replaces the stored list, and that list drives the displayed text.
 * delegatedCopy and rebuild return copies that replace value-related fields while keeping
 * attributeQid, type and name. writeToParcel and CREATOR must handle fields in the same order with
 * the same presence flags, so a change to one must be mirrored in the other.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import za.PhoneFormatter
import kotlinx.parcelize.parcelableCreator

data class SelectFromListField(
        @SerializedName("is_skipped") override val isSkipped: Boolean? = null,
        @SerializedName("is_optional") override val isOptional: Boolean? = null,
        @SerializedName("is_searchable") override val isSearchable: Boolean? = null,
        @SerializedName("attribute_qid") override val attributeQid: String? = null,
        @SerializedName("type") override val type: FormType? = null,
        @SerializedName("name") override val name: String? = null,
        @SerializedName("display_name") override val displayName: String? = null,
        @SerializedName("value") override val value: String? = null,
        @SerializedName("client_value") override val clientValue: String? = null,
        @Transient override val prospectValue: String? = null,
        @Transient override val transientValue: String? = null,
        @SerializedName("title") val title:String? = null,
        @SerializedName("choices") val choices: List<Choice>? = null,
        @Transient override val valueId:Int? = null
) : FormField, Parcelable {

    /**
     * For CUSTOMER_GENDER the stored choices are ignored and two fixed choices are returned; with
     * a null context their texts are null, so displayableValue shows "-" for a matching key.
     */
    fun getGenderedChoices(context: Context?): List<Choice>? = if (type == FormType.CUSTOMER_GENDER) genderValues(context) else choices

    // A matching choice without text shows "-"; without a matching choice the raw value is shown.
    override fun displayableValue(context: Context, value: String?, formatter: PhoneFormatter?, gson: Gson): String = getGenderedChoices(context)?.find { it.key != null && it.key == value }?.let { it.text ?: "-" } ?: value ?: "-"

    /**
     * Falls through to the first non-empty text, so displayName "" with title "Province" returns
     * "Province"; all null or empty gives "".
     */
    override fun shortTitle(context: Context?): String {
        displayName?.let { if(it.isNotEmpty()) return it }
        title?.let { if(it.isNotEmpty()) return it }
        name?.let { if(it.isNotEmpty()) return it }
        return ""
    }
    
    override fun getDelegatedName(context: Context): String? {
        // Gender fields get a fixed localized title; every other type uses the FormField default.
        return if(FormType.CUSTOMER_GENDER == type) context.getString(R.string.title_gender) else super<FormField>.getDelegatedName(context)    
    }

    override fun isFulfilled(gson: Gson): Boolean {
        // For the field named "wait_for_payment", fulfilment means the delegated value equals
        // "retry", replacing the base check entirely.
        return if(name == "wait_for_payment") {
            delegatedValue == "retry"
        } else {
            super<FormField>.isFulfilled(gson)
        }
    }

    override fun delegatedCopy(
            clientValue: String?,
            isSkipped: Boolean?,
            prospectValue: String?,
            transientValue: String?,
            value: String?
    ): SelectFromListField {
        // The data-class copy leaves attributeQid, type, name, displayName, title, choices and
        // valueId unchanged.
        return copy(
                isSkipped = isSkipped,
                value = value,
                clientValue = clientValue,
                prospectValue = prospectValue,
                transientValue = transientValue
        )
    }

    // Keeps the identifying fields and the delegated value; the other fields are reset.
    override fun rebuild(gson: Gson): FormField {
        // A false skip flag becomes null, so only a true flag survives the rebuild.
        val isSkipped = if(this.isSkipped == true) true else null
        // The delegated value becomes the plain value, while clientValue is cleared below.
        val value = delegatedValue
        return copy(
                isSkipped = isSkipped,
                isOptional = null,
                isSearchable = null,
                displayName = null,
                value = value,
                clientValue = null,
                title = null,
                choices = null
        )
    }


    /**
     * Female comes first, then male; the keys are fixed strings.
     */
    private fun genderValues(context: Context?) = listOf(Choice(key = "female", text = context?.getString(R.string.female)), Choice(key = "male", text = context?.getString(
            R.string.male)))

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        // Nullable Booleans use a presence int then 1 or 0: true writes 1,1, false writes 1,0,
        // null writes only 0.
        isSkipped?.let { writeInt(1); writeInt(if (it) 1 else 0) } ?: writeInt(0)
        isOptional?.let { writeInt(1); writeInt(if (it) 1 else 0) } ?: writeInt(0)
        isSearchable?.let { writeInt(1); writeInt(if (it) 1 else 0) } ?: writeInt(0)
        // writeString accepts null, so plain strings need no presence flag.
        writeString(attributeQid)
        // The enum is stored by constant name and restored with valueOf, so names must match on
        // both sides.
        type?.let { writeInt(1); writeString(it.name) } ?: writeInt(0)
        writeString(name)
        writeString(displayName)
        writeString(value)
        writeString(clientValue)
        writeString(prospectValue)
        writeString(transientValue)
        writeString(title)
        // Choices are written as a flag, then the count, then each element in order.
        choices?.let {
            writeInt(1)
            writeInt(it.size)
            // Each Choice writes itself inline and is read back through parcelableCreator<Choice>(), so the two
            // must consume the same bytes.
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: writeInt(0)
        // valueId is written last, so it must also be read last.
        valueId?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectFromListField> {
            // Each argument is positional and read in writeToParcel order; every `if (readInt() ==
            // 0) null else ...` consumes the flag and, when it is set, the value.
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                SelectFromListField(
                        if (readInt() == 0) null else readInt() != 0,
                        if (readInt() == 0) null else readInt() != 0,
                        if (readInt() == 0) null else readInt() != 0,
                        readString(),
                        if (readInt() == 0) null else FormType.valueOf(readString()!!),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        if (readInt() == 0) null else {
                            // The count written earlier sizes the list before the elements are
                            // read.
                            val size = readInt()
                            val arrayList = ArrayList<Choice>(size)
                            repeat(size) { arrayList.add(parcelableCreator<Choice>().createFromParcel(this)) }
                            arrayList
                        },
                        if (readInt() == 0) null else readInt()
                )
            }

            // Parcelable.Creator requires this to build typed arrays of the field.
            override fun newArray(size: Int) = arrayOfNulls<SelectFromListField>(size)
        }
    }
}
