/*
 * Models a registration form field of a kind not otherwise handled, which can travel both as Gson
 * JSON and through an Android Parcel. The serialized names map the JSON keys. The three @Transient
 * values are skipped by Gson but are still written to and read from the Parcel. delegatedCopy and
 * rebuild return modified copies, and the field always counts as fulfilled with an empty short
 * title. CREATOR must read values in exactly the order writeToParcel writes them.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class UnknownField(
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
    @Transient override val valueId: Int? = null
) : FormField, Parcelable {

    /**
     * Replaces the five user-editable values and keeps the rest unchanged, including valueId,
     * isOptional and the field's identity.
     */
    override fun delegatedCopy(clientValue: String?, isSkipped: Boolean?, prospectValue: String?, transientValue: String?, value: String?): UnknownField =
        copy(isSkipped = isSkipped, value = value, clientValue = clientValue, prospectValue = prospectValue, transientValue = transientValue)

    override fun isFulfilled(gson: Gson): Boolean {
        return true
    }

    /**
     * Strips display and client data from a copy: isOptional, isSearchable, clientValue and
     * displayName become null, a true isSkipped is kept while false drops to null, and value
     * becomes a fixed one-character string; attributeQid, type, name and the transient values
     * survive.
     */
    override fun rebuild(gson: Gson): FormField {
        return copy(
            isOptional = null,
            isSearchable = null,
            clientValue = null,
            displayName = null,
            isSkipped = if (isSkipped == true) true else null,
            value = "\u2603"
        )
    }

    override fun shortTitle(context: Context?): String {
        return ""
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UnknownField> {
            // Each nullable Boolean and the Int arrive as a presence flag (0 means null) followed
            // by the value when present, so the arguments are read left to right in the sequence
            // writeToParcel uses.
            override fun createFromParcel(source: Parcel): UnknownField = UnknownField(
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else source.readInt() != 0,
                source.readString(),
                if (source.readInt() == 0) null else FormType.valueOf(source.readString()!!),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt()
            )

            override fun newArray(size: Int): Array<UnknownField?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int): Unit = dest.run {
        if (isSkipped == null) writeInt(0) else {
            writeInt(1)
            writeInt((if (isSkipped) 1 else 0))
        }
        if (isOptional == null) writeInt(0) else {
            writeInt(1)
            writeInt((if (isOptional) 1 else 0))
        }
        if (isSearchable == null) writeInt(0) else {
            writeInt(1)
            writeInt((if (isSearchable) 1 else 0))
        }
        writeString(attributeQid)
        if (type == null) writeInt(0) else {
            writeInt(1)
            // The enum travels by name and is restored with FormType.valueOf when read.
            writeString(type.name)
        }
        writeString(name)
        writeString(displayName)
        writeString(value)
        writeString(clientValue)
        writeString(prospectValue)
        writeString(transientValue)
        if (valueId == null) writeInt(0) else {
            writeInt(1)
            writeInt(valueId)
        }
        Unit
    }
}
