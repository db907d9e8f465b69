/*
 * Holds a registration input read by Gson, yields an UnknownField built from it, and carries
 * itself through Android parcels. It has the common input properties and nothing more, so its
 * parcel layout is the links, the boolean and string properties, the nullable isSearchable, then
 * position, qid, type and the nullable registrationType. writeToParcel and createFromParcel share
 * that order, and a change to one without the other shifts every later read.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType
import za.cyvevan.registration.fields.UnknownField

class UnknownRegistrationInput(
        @field:SerializedName("_links") override val links : RegistrationInputLinks,
        @field:SerializedName("all_groups") override val isInAllGroups : Boolean,
        @field:SerializedName("display_description") override val description : String,
        @field:SerializedName("display_name") override val displayName : String,
        @field:SerializedName("input_name") override val inputName : String,
        @field:SerializedName("is_enabled") override val isEnabled: Boolean,
        @field:SerializedName("is_archived") private val isArchived: Boolean,
        @field:SerializedName("is_optional") override val isOptional: Boolean,
        @field:SerializedName("is_searchable") override val isSearchable: Boolean?,
        @field:SerializedName("position") override val position : Int,
        @field:SerializedName("qid") override val qid : String,
        @field:SerializedName("type_enum") val type: FormType,
        @field:SerializedName("registration_type") override val registrationType: RegistrationType?
): RegistrationInput {

    /**
     * The field is built only from type and inputName. group, uuid and context do not affect the
     * result.
     */
    override fun toFieldForAsync(group: Group, uuid: String, context: Context?) : UnknownField {

        return UnknownField(type = type,
                name = inputName)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The links are written first in their own layout, and the reader starts by handing the
        // parcel to RegistrationInputLinks.CREATOR.
        links.writeToParcel(dest, flags)

        dest.writeInt(if (isInAllGroups) 1 else 0)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeString(inputName)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isArchived) 1 else 0)
        dest.writeInt(if (isOptional) 1 else 0)
        // A null isSearchable writes only 0, while true writes 1, 1 and false writes 1, 0, so the
        // reader must look at the presence int before reading a second one.
        isSearchable?.let { dest.writeInt(1); dest.writeInt(if (it) 1 else 0) } ?: dest.writeInt(0)

        dest.writeInt(position)
        dest.writeString(qid)
        // The type is stored by enum name, so renaming a FormType constant makes older parcels
        // fail in valueOf.
        dest.writeString(type.name)
        // registrationType is written last behind a presence int, and when it is null no string
        // follows.
        registrationType?.let { dest.writeInt(1); dest.writeString(it.name) } ?: dest.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnknownRegistrationInput> {

        /**
         * The named arguments are evaluated top to bottom, which makes their order the read order,
         * and it must stay in step with writeToParcel. Each readString()!! relies on the writer
         * having stored a non-null string there.
         */
        override fun createFromParcel(parcel: Parcel): UnknownRegistrationInput {
            return UnknownRegistrationInput(
                    links = RegistrationInputLinks.CREATOR.createFromParcel(parcel),
                    isInAllGroups = parcel.readInt() != 0,
                    description = parcel.readString()!!,
                    displayName = parcel.readString()!!,
                    inputName = parcel.readString()!!,
                    isEnabled = parcel.readInt() != 0,
                    isArchived = parcel.readInt() != 0,
                    isOptional = parcel.readInt() != 0,
                    isSearchable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    position = parcel.readInt(),
                    qid = parcel.readString()!!,
                    type = FormType.valueOf(parcel.readString()!!),
                    registrationType = if (parcel.readInt() == 0) null else RegistrationType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<UnknownRegistrationInput?>(size)
    }
}
