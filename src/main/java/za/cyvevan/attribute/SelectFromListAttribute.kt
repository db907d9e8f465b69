/*
 * Turns an attribute with a Gson-mapped list of Choice values into a SelectFromListField and
 * parcels it. Both builders reuse the choices list and use the attribute name as the title; they
 * differ in where the field name and display name come from, and in isSkipped, which is null for
 * client edit and false for async. The parcel holds four strings, a count, then each Choice.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.Choice
import kotlinx.parcelize.parcelableCreator
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.SelectFromListField
import za.cyvevan.registration.inputs.RegistrationInput

class SelectFromListAttribute(@SerializedName("name") override val name: String,
                              @SerializedName("description") private val description: String,
                              @SerializedName("qid") override val qid: String,
                              @SerializedName("type_enum") override val type: FormType,
                              @SerializedName("choices") val choices: List<Choice>
) : Attribute {

    /**
     * For client edit, the display name is null and the field name and title are both the name.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): SelectFromListField {
        return SelectFromListField(
                isSkipped = null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = name,
                displayName = null,
                title = name,
                choices = choices
        )
    }

    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                 registrationUuid: String, context: Context?): SelectFromListField {
        // Async takes the field name, display name and flags from the registration input but keeps
        // the attribute name as the title.
        return SelectFromListField(
                isSkipped = false,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = registrationInput.displayName,
                title = name,
                choices = choices
        )
    }

    companion object CREATOR: Parcelable.Creator<SelectFromListAttribute> {
        override fun createFromParcel(parcel: Parcel): SelectFromListAttribute {
            // Each !! throws NullPointerException if one of the first four strings is null, and
            // valueOf throws IllegalArgumentException on an unknown type name.
            return SelectFromListAttribute(parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, FormType.valueOf(parcel.readString()!!),
                    parcel.readInt().let { size ->
                        val choices = ArrayList<Choice>(size)
                        for (i in 0 until size) {
                            // Each Choice is rebuilt through the kotlinx.parcelize creator, so it
                            // must read exactly what Choice.writeToParcel wrote; a count of 2
                            // reads two Choices in list order.
                            choices.add(parcelableCreator<Choice>().createFromParcel(parcel))
                        }
                        choices
                    })
        }

        override fun newArray(size: Int): Array<SelectFromListAttribute?> {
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
        // The count has no null flag because choices is non-nullable; an empty list writes 0 and
        // reads back empty.
        dest.writeInt(choices.size)
        for (choice in choices) {
            choice.writeToParcel(dest, flags)
        }
    }
}
