/*
 * Holds an upfront-amount registration input read by Gson, turns it into a DownPaymentField priced
 * from a Group, and carries itself through Android parcels. Unlike the field built by
 * toFieldForAsync in the secondary-agent input, the result depends on the group passed in, since
 * its upfront and unlock prices are copied from it. The parcel layout is the common input layout
 * with isExplicitUpfrontAmount added as a final int, and writer and reader must keep the same
 * order.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.DecimalValue
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.DownPaymentField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType

class UpfrontAmountRegistrationInput (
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
        @field:SerializedName("registration_type") override val registrationType: RegistrationType?,
        @field:SerializedName("is_explicit") val isExplicitUpfrontAmount: Boolean
): RegistrationInput {

    /**
     * DownPaymentField is filled by position: slots one to four are null, type and inputName take
     * slots five and six, slots seven to eleven are null, then come the group's priceUpfront and
     * priceUnlock and finally a DecimalValue built from "0.0". uuid and context are not used.
     * Because the arguments are positional, reordering DownPaymentField's parameters would move
     * these values into other slots without a compile error wherever the types still match.
     */
    override fun toFieldForAsync(group: Group, uuid: String, context: Context?) : DownPaymentField {
        return DownPaymentField(null,null,null,null,
                type,
                inputName,
                null,
                null,
                null,
                null,
                null,
                group.priceUpfront, group.priceUnlock, DecimalValue("0.0"))
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The links go first because createFromParcel reads them first through
        // RegistrationInputLinks.CREATOR.
        links.writeToParcel(dest, flags)

        dest.writeInt(if (isInAllGroups) 1 else 0)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeString(inputName)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isArchived) 1 else 0)
        dest.writeInt(if (isOptional) 1 else 0)
        // Null isSearchable is a single 0, and a present value is 1 followed by 1 for true or 0
        // for false.
        isSearchable?.let { dest.writeInt(1); dest.writeInt(if (it) 1 else 0) } ?: dest.writeInt(0)

        dest.writeInt(position)
        dest.writeString(qid)
        dest.writeString(type.name)
        // registrationType is a presence int, followed by the enum name only when the value is
        // non-null.
        registrationType?.let { dest.writeInt(1); dest.writeString(it.name) } ?: dest.writeInt(0)
        // This int comes after every common property, so the reader takes it last, after
        // registrationType.
        dest.writeInt(if (isExplicitUpfrontAmount) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpfrontAmountRegistrationInput> {

        /**
         * Argument order here is the read order, since Kotlin evaluates named arguments as
         * written. The enum names are turned back into constants with valueOf, which throws
         * IllegalArgumentException for a name that is not in the enum.
         */
        override fun createFromParcel(parcel: Parcel): UpfrontAmountRegistrationInput {
            return UpfrontAmountRegistrationInput(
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
                    registrationType = if (parcel.readInt() == 0) null else RegistrationType.valueOf(parcel.readString()!!),
                    isExplicitUpfrontAmount = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<UpfrontAmountRegistrationInput?>(size)
    }
}
