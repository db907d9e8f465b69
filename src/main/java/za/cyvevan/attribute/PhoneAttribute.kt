package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.ClientPhoneField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.inputs.RegistrationInput

/**
 * Phone attribute that never uses the context, so its labels are not localized.
 */
class PhoneAttribute(@SerializedName("name") override val name: String,
                     @SerializedName("description") private val description: String,
                     @SerializedName("qid") override val qid: String,
                     @SerializedName("type_enum") override val type: FormType
) : Attribute {

    /**
     * For client edit, the attribute name serves as both title and label.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): ClientPhoneField {
        return ClientPhoneField(
                readOnly = null,
                optional = null,
                searchable = null,
                qid = qid,
                type = type,
                title = name,
                label = name
        )
    }

    /**
     * For async, the title comes from inputName and the label from displayName. readOnly stays
     * null.
     */
    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                 registrationUuid: String, context: Context?): ClientPhoneField {
        return ClientPhoneField(
                readOnly = null,
                optional = registrationInput.isOptional,
                searchable = registrationInput.isSearchable,
                qid = qid,
                type = type,
                title = registrationInput.inputName,
                label = registrationInput.displayName
        )
    }

    companion object CREATOR: Parcelable.Creator<PhoneAttribute> {
        override fun createFromParcel(parcel: Parcel): PhoneAttribute {
            // Same read order as writeToParcel. The last string must be a FormType constant name.
            return PhoneAttribute(parcel.readString(), parcel.readString(), parcel.readString(),
                    FormType.valueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<PhoneAttribute?> {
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
        dest.writeString(type.name)
    }
}
