/*
 * Builds a ClientPhoneField from a phone attribute and parcels the attribute as four strings.
 * Neither builder reads the Context, so no label depends on string resources. Parcel order is
 * name, description, qid, then the FormType constant name.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.ClientPhoneField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.inputs.RegistrationInput

class PhoneAttribute(@SerializedName("name") override val name: String,
                     @SerializedName("description") private val description: String,
                     @SerializedName("qid") override val qid: String,
                     @SerializedName("type_enum") override val type: FormType
) : Attribute {

    /**
     * For client edit, the attribute name serves as both field name and display name.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): ClientPhoneField {
        return ClientPhoneField(
                isSkipped = null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = name,
                displayName = name
        )
    }

    /**
     * For async, the field name comes from inputName and the display name from displayName.
     * isSkipped stays null.
     */
    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                 registrationUuid: String, context: Context?): ClientPhoneField {
        return ClientPhoneField(
                isSkipped = null,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = registrationInput.displayName
        )
    }

    companion object CREATOR: Parcelable.Creator<PhoneAttribute> {
        override fun createFromParcel(parcel: Parcel): PhoneAttribute {
            // Reads in writeToParcel's order; valueOf throws IllegalArgumentException for a type
            // name FormType lacks.
            return PhoneAttribute(parcel.readString(), parcel.readString(), parcel.readString(),
                    FormType.valueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<PhoneAttribute?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because only strings are written, no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding a property means writing it here and reading it at the same position in
     * createFromParcel, or every later read shifts onto the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(qid)
        dest.writeString(type.name)
    }
}
