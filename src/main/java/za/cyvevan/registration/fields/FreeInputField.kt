/*
 * Holds a free-text form field with optional regex validations, mapped to JSON keys through Gson's
 * SerializedName and passed between Android components as a Parcelable. getFirstInvalid checks
 * input against the validations, and shortTitle picks a label. delegatedCopy replaces only the
 * value and skip state, while rebuild strips display and validation data from a copy.
 * writeToParcel and createFromParcel must handle the fields in the same order, using int markers
 * before the nullable type, validation list and valueId. Nullable Booleans travel as single ints
 * through the two private Parcel extensions.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.regex.Pattern

data class FreeInputField(
    @SerializedName("is_skipped") override val isSkipped: Boolean? = null,
    @SerializedName("is_optional") override val isOptional: Boolean? = null,
    @SerializedName("is_searchable") override val isSearchable: Boolean? = null,
    @SerializedName("attribute_qid") override val attributeQid: String? = null,
    @SerializedName("type") override val type: FormType? = null,
    @SerializedName("name") override val name: String? = null,
    @SerializedName("display_name") override val displayName: String? = null,
    @SerializedName("value") override val value: String? = null,
    @SerializedName("client_value") override val clientValue: String? = null,
    @Transient override val prospectValue: String? = null,
    @Transient override val transientValue: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("hint") val hint: String? = null,
    @SerializedName("validations") private val validationList: List<Validation>? = null,
    @Transient override val valueId: Int? = null,
    @Transient private val patternMaker: (String) -> Pattern = Pattern::compile
) : FormField, Parcelable {

    /**
     * Checks validations in list order and returns the first whose regex fails to match the whole
     * input, because matches() rather than find() is used; it returns null when all match or the
     * list is null. Each call compiles the pattern again through patternMaker, and a null regex is
     * replaced by an empty string before compiling.
     */
    fun getFirstInvalid(input: String): Validation? =
        if (validationList == null) null
        else validationList.find { !patternMaker(it.regex ?: "").matcher(input).matches() }

    /**
     * Returns the first label that is neither null nor empty; for example, displayName "" and
     * title "Email" give "Email".
     */
    override fun shortTitle(context: Context?): String = when {
        !displayName.isNullOrEmpty() -> displayName
        !title.isNullOrEmpty() -> title
        !name.isNullOrEmpty() -> name
        else -> ""
    }

    /**
     * Only these five state values change; identity, type, labels and validations carry over
     * unchanged through copy.
     */
    override fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?
    ): FreeInputField = copy(
        clientValue = clientValue,
        isSkipped = isSkipped,
        prospectValue = prospectValue,
        transientValue = transientValue,
        value = value
    )

    /**
     * Clears the display and validation data; isSkipped stays true only if it was true, otherwise
     * it becomes null, and value is taken from delegatedValue.
     */
    override fun rebuild(gson: Gson): FormField = copy(
        isOptional = null,
        isSkipped = if (isSkipped != true) null else true,
        isSearchable = null,
        displayName = null,
        value = delegatedValue,
        clientValue = null,
        title = null,
        description = null,
        hint = null,
        validationList = null
    )

    /**
     * The companion is named CREATOR so the Android Parcelable mechanism can find it.
     */
    companion object CREATOR : Parcelable.Creator<FreeInputField> {
        override fun createFromParcel(parcel: Parcel): FreeInputField {
            return FreeInputField(
                isSkipped = parcel.boolFromId(),
                isOptional = parcel.boolFromId(),
                isSearchable = parcel.boolFromId(),
                attributeQid = parcel.readString(),
                type = if (parcel.readInt() == 0) null else FormType.valueOf(parcel.readString()!!),
                name = parcel.readString(),
                displayName = parcel.readString(),
                value = parcel.readString(),
                clientValue = parcel.readString(),
                prospectValue = parcel.readString(),
                transientValue = parcel.readString(),
                title = parcel.readString(),
                description = parcel.readString(),
                hint = parcel.readString(),
                validationList =
                    if (parcel.readInt() == 0) null
                    else {
                        val list = arrayListOf<Validation>()
                        // The size follows the 1 marker, and each Validation is then read through
                        // its own CREATOR in the order writeToParcel wrote it.
                        val count = parcel.readInt()
                        repeat(count) {
                            list += Validation.CREATOR.createFromParcel(parcel)
                        }
                        list
                    },
                valueId = if (parcel.readInt() == 0) null else parcel.readInt(),
                patternMaker = parcel.readSerializable() as (String) -> Pattern
            )
        }

        override fun newArray(size: Int): Array<FreeInputField?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * Fields are written in the exact order createFromParcel reads them, so adding or moving a
     * field needs the same change in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.boolToId(isSkipped)
        dest.boolToId(isOptional)
        dest.boolToId(isSearchable)
        dest.writeString(attributeQid)
        // Writes 0 for a null type, or 1 followed by the enum name that createFromParcel passes to
        // FormType.valueOf.
        if (type == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeString(type.name)
        }
        dest.writeString(name)
        dest.writeString(displayName)
        dest.writeString(value)
        dest.writeString(clientValue)
        dest.writeString(prospectValue)
        dest.writeString(transientValue)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(hint)
        // Writes a 0 marker, or 1 followed by the size and then each Validation.
        if (validationList == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(validationList.size)
            validationList.forEach { it.writeToParcel(dest, flags) }
        }
        // valueId uses the same 0/1 presence marker before the int itself.
        if (valueId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(valueId)
        }
        // patternMaker is written last, matching the final readSerializable on the read side.
        dest.writeSerializable(patternMaker as Serializable)
    }
}

/** A nullable Boolean as one int: -1 for null, 0 for false, 1 for true. */
private fun Parcel.boolToId(value: Boolean?) = writeInt(if (value == null) -1 else if (value) 1 else 0)

/**
 * Reverses boolToId; any int other than -1 or 0 reads as true.
 */
private fun Parcel.boolFromId(): Boolean? = when (readInt()) { -1 -> null; 0 -> false; else -> true }
