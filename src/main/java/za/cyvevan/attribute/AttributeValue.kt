/*
 * Holds a value captured for an attribute and links it to the attribute's definition through
 * attributeQid; every field is optional. Equality and hashing compare all four strings, treating
 * null as a value of its own. The parcel stores the four strings in constructor order, and the
 * creator reads them back the same way.
 */
package za.cyvevan.attribute

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.registration.fields.FormType

class AttributeValue(
        @SerializedName("attribute_qid") val attributeQid: String? = null,
        @SerializedName("name") override val name: String? = null,
        @SerializedName("text") val text: String? = null,
        @SerializedName("value") val value: String? = null
) : TaskAttributeDeterminant, Parcelable {

    /**
     * Returns true only when the list holds a PHOTO-typed attribute with the same qid; a null list
     * or no match gives false. For example, attributeQid "a1" matches an attribute with qid "a1"
     * only if that attribute's type is PHOTO. A null attributeQid never matches, since qid is
     * non-null.
     */
    fun isMainPhoto(attributes: List<Attribute>?): Boolean {
        return attributes?.find { (it.qid == attributeQid && it.type == FormType.PHOTO) } != null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AttributeValue) {
            return false
        }
        if (attributeQid != other.attributeQid) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (text != other.text) {
            return false
        }
        return if (value != other.value) {
            false
        } else true
    }

    override fun hashCode(): Int {
        var result = attributeQid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AttributeValue(attributeQid=$attributeQid, name=$name, text=$text, value=$value)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attributeQid)
        parcel.writeString(name)
        parcel.writeString(text)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AttributeValue> {
        override fun createFromParcel(parcel: Parcel): AttributeValue {
            return AttributeValue(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AttributeValue?> {
            return arrayOfNulls(size)
        }
    }
}
