/*
 * Holds one registration input whose form field comes from an embedded attribute. Gson fills it
 * from the JSON keys in the annotations, and it travels between Android components as a Parcel.
 * toFieldForAsync hands this input to that attribute to build the field. writeToParcel and
 * CREATOR.createFromParcel must write and read the same fields in the same order, with the links
 * first and the embedded block last.
 */
package za.cyvevan.registration.inputs

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.attribute.Attribute
import za.cyvevan.registration.Group
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType

class AttributeRegistrationInput(
    @SerializedName("_links")
    override val links: RegistrationInputLinks,
    @SerializedName("all_groups")
    override val isInAllGroups: Boolean,
    @SerializedName("display_description")
    override val description: String,
    @SerializedName("display_name")
    override val displayName: String,
    @SerializedName("input_name")
    override val inputName: String,
    @SerializedName("is_enabled")
    override val isEnabled: Boolean,
    @SerializedName("is_archived")
    val isArchived: Boolean,
    @SerializedName("is_optional")
    override val isOptional: Boolean,
    @SerializedName("is_searchable")
    override val isSearchable: Boolean?,
    @SerializedName("position")
    override val position: Int,
    @SerializedName("qid")
    override val qid: String,
    @SerializedName("type_enum")
    val type: FormType,
    @SerializedName("registration_type")
    override val registrationType: RegistrationType?,
    @SerializedName("_embedded")
    val embedded: Embedded
) : RegistrationInput {

    /**
     * Delegates to the embedded attribute and passes this input rather than the group, which is
     * not forwarded. If attribute is null, the safe call yields null and !! throws a
     * NullPointerException, so this only works for inputs whose _embedded block carried
     * za:attribute.
     */
    override fun toFieldForAsync(group: Group, uuid: String, context: Context?): FormField {
        return embedded.attribute?.toFieldForAsync(this, uuid, context)!!
    }

    /**
     * Wraps the za:attribute object of the JSON _embedded block, and the default null allows
     * building it without an attribute.
     */
    class Embedded(
        @SerializedName("za:attribute")
        val attribute: Attribute? = null
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable stores the attribute's class name before its data, or a null marker
            // when attribute is null, so readParcelable brings null back as null.
            dest.writeParcelable(attribute, flags)
        }

        companion object CREATOR : Parcelable.Creator<Embedded> {
            /**
             * The class loader of Embedded is used to find the Attribute class named in the
             * parcel.
             */
            override fun createFromParcel(parcel: Parcel) = Embedded(parcel.readParcelable(Embedded::class.java.classLoader))

            override fun newArray(size: Int): Array<Embedded?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The links object writes its own segment first, which
        // RegistrationInputLinks.createFromParcel consumes before any field below is read.
        links.writeToParcel(dest, flags)
        // Booleans are stored as ints, 1 for true and 0 for false, and the reader treats any
        // non-zero int as true.
        dest.writeInt(if (isInAllGroups) 1 else 0)
        dest.writeString(description)
        dest.writeString(displayName)
        dest.writeString(inputName)
        dest.writeInt(if (isEnabled) 1 else 0)
        dest.writeInt(if (isArchived) 1 else 0)
        dest.writeInt(if (isOptional) 1 else 0)
        // A nullable Boolean takes one or two ints: null writes 0; true writes 1 then 1; false
        // writes 1 then 0. The reader reads the second int only when the first is non-zero.
        isSearchable.let {
            if (it == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(if (it) 1 else 0)
            }
        }
        dest.writeInt(position)
        dest.writeString(qid)
        // The enum is stored by constant name and rebuilt with valueOf, which throws
        // IllegalArgumentException for a name with no matching FormType constant.
        dest.writeString(type.name)
        // A presence flag of 0 stands for null, while 1 is followed by the constant name.
        registrationType.let {
            if (it == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }
        embedded.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<AttributeRegistrationInput> {
        /**
         * Kotlin evaluates these named arguments in the order they are written, so this order is
         * the read order and must match writeToParcel; moving one argument shifts every later
         * read.
         */
        override fun createFromParcel(parcel: Parcel) =
            AttributeRegistrationInput(
                links = RegistrationInputLinks.createFromParcel(parcel),
                isInAllGroups = parcel.readInt() != 0,
                description = parcel.readString()!!,
                displayName = parcel.readString()!!,
                inputName = parcel.readString()!!,
                isEnabled = parcel.readInt() != 0,
                isArchived = parcel.readInt() != 0,
                isOptional = parcel.readInt() != 0,
                isSearchable = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                position = parcel.readInt(),
                qid = parcel.readString()!!,
                type = FormType.valueOf(parcel.readString()!!),
                registrationType = if (parcel.readInt() == 0) null else RegistrationType.valueOf(
                    parcel.readString()!!
                ),
                embedded = Embedded.createFromParcel(parcel)

            )

        override fun newArray(size: Int): Array<AttributeRegistrationInput?> = arrayOfNulls(size)
    }

}
