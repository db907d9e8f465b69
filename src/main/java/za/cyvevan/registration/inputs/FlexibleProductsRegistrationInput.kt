/*
 * Holds one flexible-products registration input that Gson fills from the annotated JSON keys, and
 * turns it into a FlexibleProductField for the form. writeToParcel and CREATOR.createFromParcel
 * share one field order. Unlike the attribute and referral inputs, nothing follows
 * registrationType, so the parcel for this type ends there.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FlexibleProductField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType

class FlexibleProductsRegistrationInput(
    @SerializedName("_links")
    override val links: RegistrationInputLinks,
    @SerializedName("all_groups")
    override val isInAllGroups: Boolean,
    @SerializedName("display_description")
    override val description: String,
    @SerializedName("display_name")
    override val displayName: String,
    @SerializedName("input_name")
    override val inputName: String,
    @SerializedName("is_enabled")
    override val isEnabled: Boolean,
    @SerializedName("is_archived")
    val isArchived: Boolean,
    @SerializedName("is_optional")
    override val isOptional: Boolean,
    @SerializedName("is_searchable")
    override val isSearchable: Boolean?,
    @SerializedName("position")
    override val position: Int,
    @SerializedName("qid")
    override val qid: String,
    @SerializedName("type_enum")
    val type: FormType,
    @SerializedName("registration_type")
    override val registrationType: RegistrationType?
) : RegistrationInput {

    /**
     * The group, uuid and context arguments are not used. The field starts empty (value null).
     */
    override fun toFieldForAsync(group: Group, uuid: String, context: Context?): FlexibleProductField {
        // Copies the display and validation properties straight across, with inputName becoming
        // the field name. Position, qid, links, isEnabled, isInAllGroups, isArchived and
        // registrationType do not reach the field.
        return FlexibleProductField(
            isOptional = isOptional,
            displayDescription = description,
            isSearchable = isSearchable,
            value = null,
            type = type,
            name = inputName,
            displayName = displayName
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is links, isInAllGroups, description, displayName, inputName, isEnabled,
     * isArchived, isOptional, isSearchable, position, qid, type, registrationType;
     * createFromParcel reads in that same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        links.writeToParcel(dest, flags)
        dest.writeInt(if (isInAllGroups) 1 else 0)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeString(inputName)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isArchived) 1 else 0)
        dest.writeInt(if (isOptional) 1 else 0)
        // Null writes the single int 0, true writes 1 then 1, and false writes 1 then 0; the
        // reader takes the second int only after a non-zero first.
        isSearchable.let {
            if (it == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(if (it) 1 else 0)
            }
        }
        dest.writeInt(position)
        dest.writeString(qid)
        // Stored by constant name, so valueOf on the reading side throws IllegalArgumentException
        // if no FormType constant has that name.
        dest.writeString(type.name)
        // The flag 0 means null, and the flag 1 is followed by the RegistrationType constant name.
        registrationType.let {
            if (it == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<FlexibleProductsRegistrationInput> {
        /**
         * The named arguments run top to bottom, and that is the read sequence, so reordering them
         * here without changing writeToParcel misreads every later field.
         */
        override fun createFromParcel(parcel: Parcel) =
            FlexibleProductsRegistrationInput(
                links = RegistrationInputLinks.createFromParcel(parcel),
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
                registrationType = if (parcel.readInt() == 0) null else RegistrationType.valueOf(
                    parcel.readString()!!
                )
            )

        override fun newArray(size: Int): Array<FlexibleProductsRegistrationInput?> =
            arrayOfNulls(size)
    }

}
