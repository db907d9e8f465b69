/*
 * Streams a CascadingListAttribute to and from a JSON object with the keys name, description, qid,
 * type_enum, option_values and options, written in that order. Each key's value goes through an
 * adapter taken from the Gson instance passed in, so its format follows whatever that Gson has for
 * String, FormType, OptionTree and List<Option>. Reading accepts keys in any order, ignores
 * unknown keys and treats a JSON null like an absent key.
 */
package za.cyvevan.gson_adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import za.cyvevan.attribute.CascadingListAttribute
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.Option
import za.cyvevan.registration.fields.OptionTree

class CascadingListClientAttributeAdapter(gson: Gson) : TypeAdapter<CascadingListAttribute>() {

    private val nameAdapter = gson.getAdapter(String::class.java)
    private val descriptionAdapter = gson.getAdapter(String::class.java)
    private val qidAdapter = gson.getAdapter(String::class.java)
    private val typeAdapter = gson.getAdapter(FormType::class.java)
    /**
     * getParameterized returns a token of unknown type, so the adapter must be cast, though it is
     * built for List<Option>.
     */
    private val optionsAdapter = gson.getAdapter(TypeToken.getParameterized(List::class.java, Option::class.java)) as TypeAdapter<List<Option>>
    private val optionTreeAdapter = gson.getAdapter(OptionTree::class.java)

    override fun write(jsonWriter: JsonWriter, attribute: CascadingListAttribute?) {
        if (attribute == null) {
            jsonWriter.nullValue()
            return
        }

        jsonWriter.beginObject()
        jsonWriter.name("name")
        nameAdapter.write(jsonWriter, attribute.name)
        jsonWriter.name("description")
        descriptionAdapter.write(jsonWriter, attribute.description)
        jsonWriter.name("qid")
        qidAdapter.write(jsonWriter, attribute.qid)
        jsonWriter.name("type_enum")
        // Stored under "type_enum", the key AttributeTypeAdapter checks when it picks a reader for
        // an Attribute.
        typeAdapter.write(jsonWriter, attribute.type)
        jsonWriter.name("option_values")
        optionTreeAdapter.write(jsonWriter, attribute.optionTree)
        jsonWriter.name("options")
        optionsAdapter.write(jsonWriter, attribute.options)
        jsonWriter.endObject()
    }

    override fun read(jsonReader: JsonReader): CascadingListAttribute? {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return null
        }

        var name: String? = null
        var description: String? = null
        var qid: String? = null
        var type: FormType? = null
        var tree: OptionTree? = null
        var options: List<Option>? = null

        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val nextName = jsonReader.nextName()
            // Peeking before the switch lets a null value be consumed here, which leaves that
            // variable null and keeps the adapters below from ever seeing a JSON null.
            val token = jsonReader.peek()
            if (token === JsonToken.NULL) {
                jsonReader.nextNull()
                continue
            }
            when (nextName) {
                "name" -> name = nameAdapter.read(jsonReader)
                "description" -> description = descriptionAdapter.read(jsonReader)
                "qid" -> qid = qidAdapter.read(jsonReader)
                "type_enum" -> type = typeAdapter.read(jsonReader)
                "option_values" -> tree = optionTreeAdapter.read(jsonReader)
                "options" -> options = optionsAdapter.read(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        // Every field except the option tree must be present and non-null; a missing name,
        // description, qid, type_enum or options makes !! throw NullPointerException after the
        // object has been consumed.
        return CascadingListAttribute(
            name!!,
            description!!,
            qid!!,
            type!!,
            tree,
            options!!
        )
    }
}
