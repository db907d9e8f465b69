package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.privorix.agent.R
import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.LocationField
import za.cyvevan.registration.inputs.RegistrationInput

/**
 * Attribute shown as a location field. The description travels only through parceling.
 */
class LocationAttribute(@SerializedName("name") override val name: String,
                        @SerializedName("description") private val description: String,
                        @SerializedName("qid") override val qid: String,
                        @SerializedName("type_enum") override val type: FormType
) : Attribute {

    /**
     * For client edit, the localized geolocation string is the field name and the display name is
     * null. The name is null without a context, and the flags are null.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): LocationField {
        return LocationField(
                isSkipped = null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = context?.getString(R.string.geolocation),
                displayName = null
        )
    }

    /**
     * For async, the field name comes from inputName and the geolocation string becomes the display
     * name. isSkipped stays null here, not false.
     */
    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                 registrationUuid: String, context: Context?): LocationField {
        return LocationField(
                isSkipped = null,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = context?.getString(R.string.geolocation)
        )
    }

    companion object CREATOR: Parcelable.Creator<LocationAttribute> {
        override fun createFromParcel(parcel: Parcel): LocationAttribute {
            // Same read order as writeToParcel. The last string must be a FormType constant name.
            return LocationAttribute(parcel.readString(), parcel.readString(), parcel.readString(),
                    FormType.valueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<LocationAttribute?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(qid)
        // Written by constant name so valueOf can restore it.
        dest.writeString(type.name)
    }
}
