/*
 * Models a location form field whose value strings hold location JSON, and carries it through Gson
 * serialization and parcelling. The fields marked @Transient are skipped by Gson but still
 * parcelled. getAsLocation turns delegatedValue into a Location. isEqualToClientValue compares two
 * JSON strings by their latitude and longitude alone, using getLatLong. rebuild and delegatedCopy
 * both return copies and leave this instance unchanged.
 */
package za.cyvevan.registration.fields

import android.content.Context
import android.os.Parcelable
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import kotlinx.parcelize.Parcelize
import za.cyvevan.Location

@Parcelize
/**
 * Set for "Location"
 */
data class LocationField constructor(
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
        @Transient override val valueId: Int? = null
) : FormField, Parcelable {

    override fun shortTitle(context: Context?): String {
        // With a null context, the title is an empty string.
        return context?.getString(R.string.geolocation) ?: ""
    }

    fun getAsLocation(gson: Gson): Location? {
        // The inner return leaves the whole function with the parsed Location; when delegatedValue
        // is null, let is skipped and the result is null.
        return delegatedValue?.let {
            return gson.fromJson(it, Location::class.java)
        }
    }

    /**
     * Extra keys are ignored, so {"latitude":1,"longitude":2,"accuracy":5} matches
     * {"latitude":1,"longitude":2}; two null or empty inputs both reduce to null and count as
     * equal.
     */
    override fun isEqualToClientValue(otherValue: String?, gson: Gson, callback: ((FormField, String?) -> String?)?): Boolean {
        val account: String? = getLatLong(otherValue, gson)
        val client: String? = getLatLong(clientValue, gson)
        return (account == client)
    }

    /**
     * Replaces only the five listed fields, passing isSkipped and the value strings through as
     * given.
     */
    override fun delegatedCopy(
            clientValue: String?,
            isSkipped: Boolean?,
            prospectValue: String?,
            transientValue: String?,
            value: String?
    ) = copy(
            isSkipped = isSkipped,
            value = value,
            clientValue = clientValue,
            prospectValue = prospectValue,
            transientValue = transientValue
    )

    override fun rebuild(gson: Gson): FormField {
        // Keeps delegatedValue as value, keeps a true skip flag, and turns false or null into
        // null; it clears isOptional, isSearchable, displayName and clientValue.
        return copy(
                value = delegatedValue,
                isSkipped = if (isSkipped == true) {
                    true
                } else {
                    null
                },
                isOptional = null,
                isSearchable = null,
                displayName = null,
                clientValue = null
        )
    }

    /**
     * Gson reads JSON numbers in an untyped map as doubles, so an input latitude of 1 is written
     * back as 1.0.
     */
    fun getLatLong(json: String?, gson: Gson): String? {
        val map: MutableMap<String, Any?> = (json?.let {
            gson.fromJson<MutableMap<String, Any?>>(
                    json,
                    TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type
            ) as MutableMap<String, Any?>?
        }) ?: mutableMapOf()

        // Null input and an empty JSON object both give null; a non-empty object with neither key
        // gives "{}".
        if (map.isNotEmpty()) {
            val mutableJson: MutableMap<String, Any?> = mutableMapOf()
            val iterator = map.iterator()

            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                if (key == "longitude" || key == "latitude") {
                    mutableJson[key] = value
                }
            }

            return gson.toJson(mutableJson)
        }
        return null
    }
}
