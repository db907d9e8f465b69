package za.cyvevan.registration.fields

import android.content.Context

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

import java.util.TreeMap

import kotlinx.parcelize.Parcelize

import za.PhoneFormatter

@Parcelize
data class CascadingSelectField(
    @SerializedName("is_skipped")
    override val isSkipped: Boolean? = null,
    @SerializedName("is_optional")
    override val isOptional: Boolean? = null,
    @SerializedName("is_searchable")
    override val isSearchable: Boolean? = null,
    @SerializedName("attribute_qid")
    override val attributeQid: String? = null,
    @SerializedName("type")
    override val type: FormType? = null,
    @SerializedName("name")
    override val name: String? = null,
    @SerializedName("display_name")
    override val displayName: String? = null,
    @SerializedName("value")
    override val value: String? = null,
    @SerializedName("client_value")
    override val clientValue: String? = null,
    @Transient
    override val prospectValue: String? = null,
    @Transient
    override val transientValue: String? = null,
    /**
     * The title of the field
     */
    @SerializedName("title")
    val title: String? = null,
    /**
     * A hierarchy of the Options, ordered by depth-first traversal
     */
    @SerializedName("option_values")
    val optionTree: OptionTree? = null,
    /**
     * all the available Options nested within this Field
     */
    @SerializedName("options")
    val options: List<Option>? = null,
    @Transient
    override val valueId: Int? = null
) : FormField {

    /**
     * @return true when this Field is skipped or all of its Options have chosen Values
     */
    override fun isFulfilled(gson: Gson): Boolean = isSkipped == true || (delegatedValue?.let {
        // Every Option id is seeded with null, so an Option missing from the JSON or mapped to
        // null leaves the Field unfulfilled. With no Options the map is empty, and any non-null
        // value fulfils it.
        !getAsOrderedMap(gson = gson).values.contains(null)
    } ?: false)

    /**
     * Creates a new copy of this object augmented with the passed values
     */
    override fun delegatedCopy(
        clientValue: String?,
        isSkipped: Boolean?,
        prospectValue: String?,
        transientValue: String?,
        value: String?
    ): CascadingSelectField = copy(
        isSkipped = isSkipped,
        clientValue = clientValue,
        prospectValue = prospectValue,
        transientValue = transientValue,
        value = value
    )

    /**
     * @return a human-readable representation of this object's value
     */
    override fun displayableValue(
        context: Context,
        json: String?,
        formatter: PhoneFormatter?,
        gson: Gson
    ): String {
        val orderedMap = getAsOrderedMap(json, gson)

        // Values follow the Option order: Options a, b with {"a":"X"} give "X | —".
        return options?.joinToString(" | ") { option ->
            orderedMap[option.id] ?: "—"
        } ?: "—"
    }

    /**
     * @return a Map representing the current state of this Field, ordered per [options].
     * If a value does not exist for any Option, its key maps to null.
     * Without [options] the Map is empty.
     *
     * @param json [String]?
     */
    fun getAsOrderedMap(
        json: String? = delegatedValue,
        gson: Gson
    ): TreeMap<String?, String?> {
        val valueMap = TreeMap<String?, String?>()

        // Keys are ordered by their index in options. A key not listed there gets -1 and sorts
        // before all listed keys. Null ids are never seeded.
        options?.map { it.id }?.let { ids ->
            //define TreeMap comparator based on the position of each key in options
            val sortedMap = TreeMap<String?, String?> { first, second ->
                ids.indexOf(first) - ids.indexOf(second)
            }.also { map ->
                ids.forEach { key ->
                    key?.also { map[key] = null }
                }
            }

            json?.let {
                // A JSON literal null parses to null and adds nothing.
                sortedMap.putAll(
                    gson.fromJson<Map<String?, String?>>(
                        it,
                        TypeToken.getParameterized(
                            Map::class.java,
                            String::class.java,
                            String::class.java
                        ).type
                    ) ?: emptyMap()
                )
            }

            return sortedMap
        }

        return valueMap
    }

    /**
     * @return a [List] of available Choice based on the current state of this object for the given key
     * @param reader [JsonReader] over the available choices
     * @param optionKey a key in the map returned by [getAsOrderedMap]
     * @param gson [Gson]
     */
    fun getChoiceForKey(
        reader: JsonReader,
        optionKey: String?,
        gson: Gson
    ): List<Choice> {
        val valueMap = getAsOrderedMap(gson = gson)
        var entry = valueMap.firstEntry()
        val choices = mutableListOf<Choice>()

        // The choices JSON nests one object level per Option, keyed by the value chosen at that
        // level. For example, with Options a and b, a set to "A" and optionKey b,
        // {"A":{"B2":["x","y"]}} descends into "A" and yields Choices from its object names.
        optionKey?.let {
            // The walk stops at the requested key or at the first Option without a value. In the
            // second case the Choices are those of that earlier Option and carry its key.
            while (entry?.value != null && optionKey != entry.key) {
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject()
                }
                // A matching name descends into its value. Any other name's value is skipped and
                // the search continues in the same object.
                if (entry.value == reader.nextName()) {
                    entry = valueMap.higherEntry(entry.key)
                    continue
                } else {
                    reader.skipValue()
                }
            }
            // entry is null when there are no Options, or when every value matched before
            // optionKey was reached; the list then stays empty.
            entry?.apply {
                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        choices.add(Choice(key = key, text = reader.nextString()))
                    }
                    reader.endArray()
                } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        choices.add(Choice(key = key, text = reader.nextName()))
                        reader.skipValue()
                    }
                    reader.endObject()
                }
            }
        }

        return choices
    }

    /**
     * Clears the optional, searchable, display and option data, keeping the skip state and the delegated value
     */
    override fun rebuild(gson: Gson): FormField = copy(
        isSkipped = isSkipped.takeIf { it == true },
        isOptional = null,
        isSearchable = null,
        value = delegatedValue,
        clientValue = null,
        displayName = null,
        title = null,
        optionTree = null,
        options = null
    )

    override fun shortTitle(context: Context?): String = title ?: ""

    /**
     * @return [CascadingSelectField] with updated [CascadingSelectField.transientValue] mapping a key to a new passed value
     * @param key a key which corresponds to a key in the map returned by [getAsOrderedMap]
     * @param value the new value to replace what was previously at this key
     * @param gson [Gson]
     */
    fun withUpdatedInfo(key: String, value: String?, gson: Gson): CascadingSelectField {
        val valueMap = getAsOrderedMap(gson = gson)

        valueMap[key] = value

        // Only transientValue changes; value and clientValue stay as they were.
        return copy(transientValue = gson.toJson(valueMap))
    }
}
