/*
 * Describes a date attribute and converts it into a DateField for client editing or for a
 * registration input; neither conversion uses the Context. The parcel holds four strings, with the
 * FormType stored by its enum name, and they are read back in the same order.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.registration.fields.DateField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.inputs.RegistrationInput

class DateAttribute(
        @SerializedName("name")
        override val name: String,
        @SerializedName("description")
        private val description: String,
        @SerializedName("qid")
        override val qid: String,
        @SerializedName("type_enum")
        override val type: FormType
) : Attribute {

    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): DateField {
        // For client edit, the attribute name serves as both the field name and the label, and
        // clientIdentifier is unused.
        return DateField(null, null, null, qid, type, name, name, null, null, null, null)
    }

    override fun toFieldForAsync(registrationInput: RegistrationInput, registrationUuid: String, context: Context?): DateField {
        // For registration, the input supplies the name, the label and the optional and searchable
        // flags; the first flag stays null.
        return DateField(null, registrationInput.isOptional, registrationInput.isSearchable, qid, type, registrationInput.inputName, registrationInput.displayName, null, null, null, null)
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

    companion object CREATOR : Parcelable.Creator<DateAttribute> {
        override fun createFromParcel(parcel: Parcel): DateAttribute {
            // FormType.valueOf throws if the stored name matches no constant.
            return DateAttribute(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    FormType.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<DateAttribute?> {
            return arrayOfNulls(size)
        }
    }
}
