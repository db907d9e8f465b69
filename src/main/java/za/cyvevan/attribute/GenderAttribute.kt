/*
 * Maps a gender attribute, whose properties carry Gson SerializedName keys, into a
 * SelectFromListField with two fixed choices, female and male, and carries its four string-backed
 * properties across Android Parcels. Both field builders share genderValues, so the choices and
 * their localized texts are the same for client edit and async. The creator reads name,
 * description, qid and type in exactly the order writeToParcel writes them.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.privorix.agent.R
import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.Choice
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.inputs.RegistrationInput

class GenderAttribute(@SerializedName("name") override val name: String,
                      @SerializedName("description") private val description: String,
                      @SerializedName("qid") override val qid: String,
                      @SerializedName("type_enum") override val type: FormType
) : Attribute {

    /**
     * For client edit, isSkipped, isOptional and isSearchable stay null. The display name and title
     * are both the localized gender title, and both are null when context is null.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): SelectFromListField {
        return SelectFromListField(
                isSkipped = null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = name,
                displayName = context?.getString(R.string.title_gender),
                title = context?.getString(R.string.title_gender),
                choices = genderValues(context)
        )
    }

    /**
     * For async, isSkipped is false. Optional and searchable come from the registration input, and
     * the field name comes from its inputName.
     */
    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                registrationUuid: String, context: Context?): SelectFromListField {
        return SelectFromListField(
                isSkipped = false,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = context?.getString(R.string.title_gender),
                title = context?.getString(R.string.title_gender),
                choices = genderValues(context)
        )
    }

    /**
     * Keys are fixed strings and only the text is localized, so with a null context each Choice
     * keeps its key but gets a null text.
     */
    private fun genderValues(context: Context?) = listOf(Choice(key = "female",
            text = context?.getString(R.string.female)), Choice(key = "male",
            text = context?.getString(R.string.male)))

    companion object CREATOR: Parcelable.Creator<GenderAttribute> {
        override fun createFromParcel(parcel: Parcel): GenderAttribute {
            // Reads the four strings in writeToParcel's order; the fourth is a FormType constant
            // name, and valueOf throws IllegalArgumentException if it names no constant.
            return GenderAttribute(parcel.readString(), parcel.readString(), parcel.readString(),
                    FormType.valueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<GenderAttribute?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so there are no special contents to flag.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(qid)
        // The enum goes in by its constant name, the form createFromParcel hands to valueOf.
        dest.writeString(type.name)
    }
}
