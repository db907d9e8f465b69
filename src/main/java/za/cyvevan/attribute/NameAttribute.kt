/*
 * Turns a name attribute into a TextField for client edit or async registration and parcels it,
 * along with an optional list of Validation rules. Both builders pass the same validations list
 * through and use the localized client-name title as the display name, which is null without a
 * context. The parcel holds four strings, then a presence flag, then, when the flag is 1, a count
 * followed by each Validation written by its own writeToParcel.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.privorix.agent.R
import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.TextField
import za.cyvevan.registration.fields.Validation
import za.cyvevan.registration.inputs.RegistrationInput

class NameAttribute(@SerializedName("name") override val name: String,
                    @SerializedName("description") private val description: String,
                    @SerializedName("qid") override val qid: String,
                    @SerializedName("type_enum") override val type: FormType,
                    @SerializedName("validations") private val validations: List<Validation>?
) : Attribute {

    /**
     * Client edit leaves isSkipped, isOptional and isSearchable null and uses the attribute's own
     * name as the field name.
     */
    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): TextField {
        return TextField(
                isSkipped = null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = name,
                displayName = context?.getString(R.string.title_client_name),
                validationList = validations
        )
    }

    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                 registrationUuid: String, context: Context?): TextField {
        // Async sets isSkipped to false and takes the field name and the optional and searchable
        // flags from the registration input.
        return TextField(
                isSkipped = false,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = context?.getString(R.string.title_client_name),
                validationList = validations
        )
    }

    companion object CREATOR: Parcelable.Creator<NameAttribute> {
        override fun createFromParcel(parcel: Parcel): NameAttribute {
            return NameAttribute(parcel.readString(), parcel.readString(), parcel.readString(),
                    FormType.valueOf(parcel.readString()), parcel.let {
                // A zero flag marks a null list
                if (it.readInt() == 0) return@let null
                // Example: ints 1, 2, then two Validations give a list of size 2; 1, 0 gives an
                // empty list, which differs from the null given by a lone 0.
                val size = it.readInt()
                val validations = ArrayList<Validation>(size)
                for (i in 0 until size) {
                    validations.add(Validation.CREATOR.createFromParcel(it))
                }
                validations
            })
        }

        override fun newArray(size: Int): Array<NameAttribute?> {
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

        validations.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                // Any nonzero flag reads as present; 1 is written here, then the count that sizes
                // the list on read.
                dest.writeInt(1)
                dest.writeInt(it.size)
                for (validation in it) {
                    validation.writeToParcel(dest, flags)
                }
            }
        }
    }
}
