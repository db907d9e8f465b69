/*
 * TextField holds one text-valued form field: Gson fills the serialized properties, and the
 * kotlin.jvm.Transient ones are skipped by Gson and set only in code. Input is checked with
 * getFirstInvalid, which runs each validation regex in list order. delegatedCopy and rebuild make
 * edited copies of the field. writeToParcel and Creator must write and read the same fields in the
 * same order, because a Parcel has no field names.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.regex.Pattern
import kotlin.jvm.Transient

data class TextField(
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
		@SerializedName("display_description") val displayDescription: String? = null,
		@Transient override val valueId: Int? = null,
		@SerializedName("validations") private val validationList: List<Validation>? = null,
		@Transient private val patternMaker: (String) -> Pattern = { Pattern.compile(it) }
): FormField, Parcelable {

	// Returns the first validation whose regex fails to match the whole input, or null when all
	// pass or there is no list. A null regex becomes an empty pattern, which matches only "".
	// Example: regexes "\d+" then ".{3}" with input "ab" fail at the first, so the first is
	// returned.
	fun getFirstInvalid(input: String): Validation? {
		validationList?.let {
			for (validation in it) {
				val pattern = patternMaker(validation.regex ?: "")
				if (!pattern.matcher(input).matches()) {
					return validation
				}
			}
		}
		return null
	}

	// Gives an empty string when context is null or the type has no case here. REFERRAL,
	// DISPLAY_ONLY and FLEXIBLE_PRODUCTS take the name from getDelegatedName.
	override fun shortTitle(context: Context?): String {
		return when (type) {
			FormType.CUSTOMER_AGE -> context?.getString(R.string.title_client_age)
			FormType.CUSTOMER_NAME -> context?.getString(R.string.title_client_name)
			FormType.REFERRAL,
			FormType.DISPLAY_ONLY,
			FormType.FLEXIBLE_PRODUCTS -> context?.let { getDelegatedName(it) }
			else -> null
		} ?: ""
	}

	// Age and name types use fixed string resources. Every other type uses the FormField default.
	override fun getDelegatedName(context: Context) = when (type) {
		FormType.CUSTOMER_AGE -> context.getString(R.string.title_client_age)
		FormType.CUSTOMER_NAME -> context.getString(R.string.title_client_name)
		else -> super.getDelegatedName(context)
	}

	// Only the five value-related properties change. The validations and patternMaker carry over
	// from this field.
	override fun delegatedCopy(
			clientValue: String?,
			isSkipped: Boolean?,
			prospectValue: String?,
			transientValue: String?,
			value: String?): TextField {
		return this.copy(
				isSkipped = isSkipped,
				value = value,
				clientValue = clientValue,
				prospectValue = prospectValue,
				transientValue = transientValue)
	}

	// Clears display-only data and keeps isSkipped only when it is true, so false becomes null.
	// The value is replaced by delegatedValue.
	override fun rebuild(gson: Gson): FormField {
		return this.copy(
				isSkipped = if (isSkipped == true) true else null,
				isOptional = null,
				isSearchable = null,
				displayName = null,
				value = delegatedValue,
				clientValue = null,
				displayDescription = null)
	}

	override fun describeContents(): Int {
		return 0
	}

	// Each nullable non-string value is written as a 0/1 presence flag, followed by the value only
	// when the flag is 1. The enum is written by its name.
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(if (isSkipped == null) 0 else 1)
		if (isSkipped != null) dest.writeInt(if (isSkipped) 1 else 0)
		dest.writeInt(if (isOptional == null) 0 else 1)
		if (isOptional != null) dest.writeInt(if (isOptional) 1 else 0)
		dest.writeInt(if (isSearchable == null) 0 else 1)
		if (isSearchable != null) dest.writeInt(if (isSearchable) 1 else 0)
		dest.writeString(attributeQid)
		dest.writeInt(if (type == null) 0 else 1)
		if (type != null) dest.writeString(type.name)
		dest.writeString(name)
		dest.writeString(displayName)
		dest.writeString(value)
		dest.writeString(clientValue)
		dest.writeString(prospectValue)
		dest.writeString(transientValue)
		dest.writeString(displayDescription)
		dest.writeInt(if (valueId == null) 0 else 1)
		if (valueId != null) dest.writeInt(valueId)
		dest.writeInt(if (validationList == null) 0 else 1)
		if (validationList != null) {
			dest.writeInt(validationList.size)
			validationList.forEach { it.writeToParcel(dest, flags) }
		}
		// patternMaker is written last, so the reader must read it last.
		dest.writeSerializable(patternMaker as Serializable)
	}

	class Creator : Parcelable.Creator<TextField> {
		/**
		 * Kotlin evaluates these named arguments in the order they are written, so the reads
		 * happen in the same sequence as writeToParcel. Reordering any argument would shift every
		 * later read.
		 */
		override fun createFromParcel(source: Parcel): TextField {
			return TextField(
					isSkipped = if (source.readInt() == 0) null
							else source.readInt() != 0,
					isOptional = if (source.readInt() == 0) null
							else source.readInt() != 0,
					isSearchable = if (source.readInt() == 0) null
							else source.readInt() != 0,
					attributeQid = source.readString(),
					type = if (source.readInt() == 0) null
							else FormType.valueOf(source.readString()!!),
					name = source.readString(),
					displayName = source.readString(),
					value = source.readString(),
					clientValue = source.readString(),
					prospectValue = source.readString(),
					transientValue = source.readString(),
					displayDescription = source.readString(),
					valueId = if (source.readInt() == 0) null
							else source.readInt(),
					validationList = if (source.readInt() == 0) null
							else {
								val list = mutableListOf<Validation>()
								// The element count is read once, as the range end, before any
								// element is read.
								for (i in 0 until source.readInt()) {
									list.add(Validation.CREATOR.createFromParcel(source))
								}
								list
							},
					patternMaker = source.readSerializable() as (String) -> Pattern)
		}

		override fun newArray(size: Int): Array<TextField?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		/**
		 * JvmField makes CREATOR a static field, which is where the Android Parcelable framework
		 * looks for it.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<TextField> = Creator()
	}
}
