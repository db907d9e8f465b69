/*
 * Builds a PhotoField from a photo attribute, passing through an optional maximum upload dimension
 * and viewport aspect ratio, and parcels it. The two builders differ in the prefix of fileName:
 * client edit uses the client identifier and async the registration UUID, each joined to the qid
 * by a hyphen. The parcel holds four strings, a presence flag with an optional Int, then the
 * nullable aspect ratio string.
 */
package za.cyvevan.attribute

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.PhotoField
import za.cyvevan.registration.inputs.RegistrationInput

class PhotoAttribute(@SerializedName("name") override val name: String,
                     @SerializedName("description") private val description: String,
                     @SerializedName("qid") override val qid: String,
                     @SerializedName("type_enum") override val type: FormType,
                     @SerializedName("upload_max_dimension") private val uploadMaxDimension: Int?,
                     @SerializedName("viewport_aspect_ratio") private val viewportAspectRatio: String?
) : Attribute {

    override fun toFieldForClientEdit(clientIdentifier: String, context: Context?): PhotoField {
        // Client edit leaves display name and description null and names the field after the
        // attribute; client c1 with qid q9 gives fileName c1-q9.
        return PhotoField(
                isSkipped = null,
                isOptional = null,
                isSearchable = null,
                attributeQid = qid,
                type = type,
                name = name,
                displayName = null,
                description = null,
                viewportAspectRatio = viewportAspectRatio,
                uploadMaxDimension = uploadMaxDimension,
                fileName = "${clientIdentifier}-${qid}"
        )
    }

    override fun toFieldForAsync(registrationInput: RegistrationInput,
                                 registrationUuid: String, context: Context?): PhotoField {
        // Async takes name, display name and description from the input; registration u1 with qid
        // q9 gives fileName u1-q9.
        return PhotoField(
                isSkipped = null,
                isOptional = registrationInput.isOptional,
                isSearchable = registrationInput.isSearchable,
                attributeQid = qid,
                type = type,
                name = registrationInput.inputName,
                displayName = registrationInput.displayName,
                description = registrationInput.description,
                viewportAspectRatio = viewportAspectRatio,
                uploadMaxDimension = uploadMaxDimension,
                fileName = "${registrationUuid}-${qid}"
        )
    }

    companion object CREATOR: Parcelable.Creator<PhotoAttribute> {
        override fun createFromParcel(parcel: Parcel): PhotoAttribute {
            // The !! assertions throw NullPointerException if any of the first four strings was
            // written as null.
            return PhotoAttribute(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    FormType.valueOf(parcel.readString()!!), parcel.let {
                if (it.readInt() == 0) return@let null
                // Read only when the flag is nonzero: ints 1, 1024 yield 1024, while 0 yields null
                // and consumes no further Int.
                it.readInt()
            }, parcel.readString())
        }

        override fun newArray(size: Int): Array<PhotoAttribute?> {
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
        // Presence flag, followed by the value when present
        uploadMaxDimension.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        // Written last with writeString, which accepts null, so the final readString in
        // createFromParcel returns the same nullable value.
        dest.writeString(viewportAspectRatio)
    }
}
