/*
 * Describes an attribute whose form type has no dedicated field and converts it into an
 * UnknownField that carries only the type, a name and the qid. It is also Parcelable, with CREATOR
 * reading fields in the same order that writeToParcel writes them.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.UnknownField
import za.cyvevan.registration.inputs.RegistrationInput

class UnknownAttribute(
        @SerializedName("name")
        override val name: String,
        @SerializedName("description")
        private val description: String,
        @SerializedName("qid")
        override val qid: String,
        @SerializedName("type_enum")
        override val type: FormType
) : Attribute {
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): UnknownField {
        return UnknownField(
                type = type,
                name = name,
                attributeQid = qid
        )
    }

    /**
     * Unlike toFieldForClientEdit, this takes the field name from the registration input rather
     * than from the attribute name. The uuid and context are not used.
     */
    override fun toFieldForAsync(registrationInput: RegistrationInput, registrationUuid: String, context: Context?): UnknownField {
        return UnknownField(
                type = type,
                name = registrationInput.inputName,
                attributeQid = qid
        )
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // description is parcelled even though neither conversion uses it, so CREATOR can rebuild
        // the full attribute.
        dest.writeString(description)
        dest.writeString(qid)
        dest.writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UnknownAttribute> {

            // Reads must stay in the order of writeToParcel: name, description, qid, then the type
            // name passed to FormType.valueOf.
            override fun createFromParcel(parcel: Parcel) = UnknownAttribute(
                    name = parcel.readString()!!,
                    description = parcel.readString()!!,
                    qid = parcel.readString()!!,
                    type = FormType.valueOf(parcel.readString()!!)
            )

            override fun newArray(i: Int): Array<UnknownAttribute?> = arrayOfNulls(i)
        }
    }
}
