/*
 * Holds a free-text attribute definition read by Gson and turns it into a FreeInputField, either
 * for editing a client or for an asynchronous registration. Both conversions pass on the qid,
 * type, placeholder hint and validation list unchanged, and differ only in where the flags and
 * names come from. It is also Parcelable, so writeToParcel and CREATOR must handle the same fields
 * in the same order.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.FreeInputField
import za.cyvevan.registration.fields.Validation
import za.cyvevan.registration.inputs.RegistrationInput

class TextAttribute(
        @SerializedName("name")
        override val name: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("qid")
        override val qid: String,
        @SerializedName("type_enum")
        override val type: FormType,
        @SerializedName("placeholder")
        private val placeholder: String?,
        @SerializedName("validations")
        private val validations: List<Validation>
) : Attribute {
    /**
     * With no registration input there are no optional or searchable flags and no display name, so
     * they stay null. The attribute name serves as both the field name and the title.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): FreeInputField {
        // The unnamed nulls are positional arguments left unset, as in toFieldForAsync.
        // patternMaker hands each pattern string to Pattern.compile, so patterns use
        // java.util.regex syntax.
        return FreeInputField(
                null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = name,
                displayName = null,
                null,
                null,
                title = name,
                description = null,
                hint = placeholder,
                validationList = validations,
                patternMaker = { pattern -> Pattern.compile(pattern) }
        )
    }

    /**
     * The optional and searchable flags, the field name and the display name come from the
     * registration input. The description becomes the field's description.
     */
    override fun toFieldForAsync(registrationInput: RegistrationInput, registrationUuid: String, context: Context?): FreeInputField {
        return FreeInputField(
                null,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = registrationInput.displayName,
                null,
                null,
                title = name,
                description = description,
                hint = placeholder,
                validationList = validations,
                patternMaker = { pattern -> Pattern.compile(pattern) }
        )
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(qid)
        // FormType is stored by its constant name and restored with valueOf, which throws
        // IllegalArgumentException for a name that no longer exists.
        dest.writeString(type.name)
        dest.writeString(placeholder)
        // The count is written before the items so createFromParcel knows how many Validation
        // entries to read.
        dest.writeInt(validations.size)
        validations.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextAttribute> {

            // Reads follow the order of writeToParcel. Only placeholder may come back null; the !!
            // on the other strings throws NullPointerException if the parcel holds null there.
            override fun createFromParcel(parcel: Parcel) = TextAttribute(
                    name = parcel.readString()!!,
                    description = parcel.readString()!!,
                    qid = parcel.readString()!!,
                    type = FormType.valueOf(parcel.readString()!!),
                    placeholder = parcel.readString(),
                    validations = parcel.readInt().let { count ->
                        ArrayList<Validation>(count).apply {
                            repeat(count) { add(Validation.CREATOR.createFromParcel(parcel)) }
                        }
                    }
            )

            override fun newArray(i: Int): Array<TextAttribute?> = arrayOfNulls(i)
        }
    }

}
