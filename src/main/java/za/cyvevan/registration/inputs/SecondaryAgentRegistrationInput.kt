/*
 * Holds a secondary-agent registration input read by Gson from the serialized keys, turns it into
 * a SecondaryAgentField, and carries it through Android parcels. writeToParcel and
 * createFromParcel must visit the properties in exactly the same order: links first, then the
 * plain booleans and strings, then the nullable values, each preceded by a presence int. Adding,
 * removing or reordering a property means changing both methods together, or every later read
 * picks up the wrong value.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType
import za.cyvevan.registration.fields.SecondaryAgentField

class SecondaryAgentRegistrationInput(
        @field:SerializedName("_links") override val links : RegistrationInputLinks,
        @field:SerializedName("all_groups") override val isInAllGroups : Boolean,
        @field:SerializedName("display_description") override val description : String,
        @field:SerializedName("display_name") override val displayName : String,
        @field:SerializedName("input_name") override val inputName : String,
        @field:SerializedName("is_enabled") override val isEnabled: Boolean,
        @field:SerializedName("is_archived") private val isArchived: Boolean,
        @field:SerializedName("is_optional") override val isOptional: Boolean,
        @field:SerializedName("is_searchable") override val isSearchable: Boolean?,
        @field:SerializedName("maximum") private val maxSecondaryAgentCount : Int?,
        @field:SerializedName("position") override val position : Int,
        @field:SerializedName("qid") override val qid : String,
        @field:SerializedName("type_enum") val type: FormType,
        @field:SerializedName("registration_type") override val registrationType: RegistrationType?
): RegistrationInput {

    /**
     * Copies only optionality, type, input name, display name and maximum count into the field, so
     * group, uuid and context do not change the result.
     */
    override fun toFieldForAsync(group: Group, uuid: String, context: Context?) : SecondaryAgentField {

        return SecondaryAgentField(
                isOptional = isOptional,
                type = type,
                name = inputName,
                displayName = displayName,
                maxSecondaryAgentCount = maxSecondaryAgentCount)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Links go first because createFromParcel reads them before any other value.
        links.writeToParcel(dest, flags)

        // Booleans are stored as ints, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        dest.writeInt(if (isInAllGroups) 1 else 0)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeString(inputName)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isArchived) 1 else 0)
        dest.writeInt(if (isOptional) 1 else 0)
        // Nullable values use a presence int followed by the value, so false becomes 1, 0 while
        // null becomes a lone 0, which keeps null apart from false.
        isSearchable?.let { dest.writeInt(1); dest.writeInt(if (it) 1 else 0) } ?: dest.writeInt(0)
        // For example, a maximum of 3 writes 1 then 3, and a null maximum writes only 0.
        maxSecondaryAgentCount?.let { dest.writeInt(1); dest.writeInt(it) } ?: dest.writeInt(0)

        dest.writeInt(position)
        dest.writeString(qid)
        // Enums travel by name, and createFromParcel rebuilds them with valueOf, which throws
        // IllegalArgumentException if the name is not a constant of that enum.
        dest.writeString(type.name)
        registrationType?.let { dest.writeInt(1); dest.writeString(it.name) } ?: dest.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SecondaryAgentRegistrationInput> {

        /**
         * Kotlin evaluates named arguments in the order they are written, so the argument order
         * here is the parcel read order and must match writeToParcel. The !! on each string holds
         * because the writer only writes the non-null string properties.
         */
        override fun createFromParcel(parcel: Parcel): SecondaryAgentRegistrationInput {
            return SecondaryAgentRegistrationInput(
                    links = RegistrationInputLinks.CREATOR.createFromParcel(parcel),
                    isInAllGroups = parcel.readInt() != 0,
                    description = parcel.readString()!!,
                    displayName = parcel.readString()!!,
                    inputName = parcel.readString()!!,
                    isEnabled = parcel.readInt() != 0,
                    isArchived = parcel.readInt() != 0,
                    isOptional = parcel.readInt() != 0,
                    isSearchable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    maxSecondaryAgentCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                    position = parcel.readInt(),
                    qid = parcel.readString()!!,
                    type = FormType.valueOf(parcel.readString()!!),
                    registrationType = if (parcel.readInt() == 0) null else RegistrationType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<SecondaryAgentRegistrationInput?>(size)
    }
}
