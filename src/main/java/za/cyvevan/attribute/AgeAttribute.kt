/*
 * Describes an age attribute and turns it into a TextField, either for editing a client or for a
 * registration input. Both conversions label the field with a localized age title when a Context
 * is given; without one the label is null. The parcel holds four strings, with the FormType stored
 * by its enum name.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.annotations.SerializedName
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TextField
import za.cyvevan.registration.inputs.RegistrationInput

class AgeAttribute(
        @SerializedName("name")
        override val name: String,
        @SerializedName("description")
        private val description: String,
        @SerializedName("qid")
        override val qid: String,
        @SerializedName("type_enum")
        override val type: FormType
) : Attribute {

    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): TextField {
        val label = context?.getString(R.string.title_client_age)
        // For client edit, the three flags stay null and the attribute's own name becomes the
        // field name; clientIdentifier is not used.
        return TextField(null, null, null, qid, type, name, label, null, null, null, null, null)
    }

    override fun toFieldForAsync(registrationInput: RegistrationInput, registrationUuid: String, context: Context?): TextField {
        val label = context?.getString(R.string.title_client_age)
        // Here the first flag is false, optional and searchable come from the registration input,
        // and the input's name replaces the attribute's.
        return TextField(false, registrationInput.isOptional, registrationInput.isSearchable, qid, type, registrationInput.inputName, label, null, null, null, null, null)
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

    companion object CREATOR : Parcelable.Creator<AgeAttribute> {
        override fun createFromParcel(parcel: Parcel): AgeAttribute {
            // FormType.valueOf throws IllegalArgumentException if the stored name matches no
            // FormType constant.
            return AgeAttribute(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    FormType.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<AgeAttribute?> {
            return arrayOfNulls(size)
        }
    }
}
