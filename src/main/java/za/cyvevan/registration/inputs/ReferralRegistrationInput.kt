/*
 * Holds one referral registration input with its currency, filled by Gson from the annotated JSON
 * keys, and shows it on the form as a plain TextField. The parcel layout matches the other inputs
 * up to registrationType and then adds the currency name, so writeToParcel and createFromParcel
 * must both keep currency last.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.Currency
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType
import za.cyvevan.registration.fields.TextField

class ReferralRegistrationInput(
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
    override val registrationType: RegistrationType?,
    @SerializedName("currency")
    val currency: Currency
) : RegistrationInput {

    /**
     * The field gets the constant false as its first argument and null as its fourth. Currency,
     * position and qid are not passed on, and the group, uuid and context arguments are not used.
     */
    override fun toFieldForAsync(group: Group, uuid: String, context: Context?): TextField {
        return TextField(
            false,
            isOptional,
            isSearchable,
            null,
            type,
            inputName,
            displayName,
            displayDescription = description
        )
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        links.writeToParcel(dest, flags)
        dest.writeInt(if (isInAllGroups) 1 else 0)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeString(inputName)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isArchived) 1 else 0)
        dest.writeInt(if (isOptional) 1 else 0)
        // Null takes one int (0), and a value takes two: 1 and then 1 for true or 0 for false.
        isSearchable.let {
            if (it == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(if (it) 1 else 0)
            }
        }
        dest.writeInt(position)
        dest.writeString(qid)
        dest.writeString(type.name)
        // The flag 0 stands for null, and the flag 1 is followed by the constant name.
        registrationType.let {
            if (it == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }
        // Currency goes last by constant name, and Currency.valueOf rebuilds it, throwing
        // IllegalArgumentException when no constant has the stored name.
        dest.writeString(currency.name)
    }

    companion object CREATOR : Parcelable.Creator<ReferralRegistrationInput> {
        /**
         * Named arguments are evaluated in the order written, so each readInt or readString here
         * consumes the next value in writeToParcel's order; currency must stay last to line up.
         */
        override fun createFromParcel(parcel: Parcel) =
            ReferralRegistrationInput(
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
                registrationType = if (parcel.readInt() == 0) null else RegistrationType.valueOf(parcel.readString()!!),
                currency = Currency.valueOf(parcel.readString()!!)

            )

        override fun newArray(size: Int): Array<ReferralRegistrationInput?> = arrayOfNulls(size)
    }

}
