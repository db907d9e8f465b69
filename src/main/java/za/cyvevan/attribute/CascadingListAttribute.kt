/*
 * Describes a cascading list attribute with an optional OptionTree and a flat list of Options, and
 * builds a CascadingSelectField from it. The parcel layout varies: four strings, then an int flag
 * for the tree, followed by the tree when present, then a count followed by each option. The
 * creator must consume these in exactly that order, because any mismatch shifts every later read.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.registration.fields.CascadingSelectField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.Option
import za.cyvevan.registration.fields.OptionTree
import za.cyvevan.registration.inputs.RegistrationInput
import kotlinx.parcelize.parcelableCreator

class CascadingListAttribute(
        @SerializedName("name")
        override val name: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("qid")
        override val qid: String,
        @SerializedName("type_enum")
        override val type: FormType,
        @SerializedName("option_values")
        val optionTree: OptionTree?,
        @SerializedName("options")
        val options: List<Option>
) : Attribute {

    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): CascadingSelectField {
        // The attribute name is passed as the field name and again just before the option data;
        // the label and flags stay null.
        return CascadingSelectField(null, null, null , qid, type, name, null, null, null, null, null, name, optionTree, options)
    }

    override fun toFieldForAsync(registrationInput: RegistrationInput, registrationUuid: String, context: Context?): CascadingSelectField {
        // For registration, the name, label and flags come from the input, but the attribute's own
        // name is still passed before the option data.
        return CascadingSelectField(null, registrationInput.isOptional, registrationInput.isSearchable, qid, type, registrationInput.inputName, registrationInput.displayName, null, null, null, null, name, optionTree, options)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(qid)
        dest.writeString(type.name)
        // presence flag for the optional option tree
        if (optionTree == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            optionTree.writeToParcel(dest, flags)
        }
        // Writing the count first tells the reader how many options follow and lets it size the
        // list; an empty list writes just 0.
        dest.writeInt(options.size)
        options.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<CascadingListAttribute> {
        override fun createFromParcel(parcel: Parcel): CascadingListAttribute {
            val name = parcel.readString()
            val description = parcel.readString()
            val qid = parcel.readString()
            val type = FormType.valueOf(parcel.readString())
            // A flag of 0 means no tree was written; any other value reads one, matching the 0 or
            // 1 written above.
            val optionTree: OptionTree? = if (parcel.readInt() == 0) null else parcelableCreator<OptionTree>().createFromParcel(parcel)
            val optionsSize = parcel.readInt()
            val options = ArrayList<Option>(optionsSize)
            repeat(optionsSize) { _ ->
                options.add(parcelableCreator<Option>().createFromParcel(parcel))
            }
            return CascadingListAttribute(name, description, qid, type, optionTree, options)
        }

        override fun newArray(size: Int): Array<CascadingListAttribute?> {
            return arrayOfNulls(size)
        }
    }
}
