/*
 * Streams a CascadingSelectField to and from a JSON object, writing twelve keys in a fixed order
 * and reading them back in any order. Each key has its own adapter from the given Gson, so values
 * are encoded however that Gson encodes String, Boolean, FormType, OptionTree and List<Option>.
 * Reading keeps every value nullable, so absent or null keys become nulls in the new field instead
 * of failing. Reading also has a side effect: after an object with a name is read, the app's
 * persistence layer is asked to move an option value file, which is why a Context is held.
 */
package za.cyvevan.gson_adapter

import android.content.Context
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import za.RennezoAgentApp
import za.cyvevan.registration.fields.CascadingSelectField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.Option
import za.cyvevan.registration.fields.OptionTree

class CascadingSelectFieldAdapter(private val gson: Gson, private val context: Context) : TypeAdapter<CascadingSelectField>() {

    private val attributeQidAdapter = gson.getAdapter(String::class.java)
    private val typeAdapter = gson.getAdapter(FormType::class.java)
    private val nameAdapter = gson.getAdapter(String::class.java)
    private val displayNameAdapter = gson.getAdapter(String::class.java)
    private val valueAdapter = gson.getAdapter(String::class.java)
    /**
     * "client_value" is read and written, so a field written and then read back keeps its
     * clientValue.
     */
    private val clientValueAdapter = gson.getAdapter(String::class.java)
    private val isSkippedAdapter = gson.getAdapter(Boolean::class.java)
    private val isOptionalAdapter = gson.getAdapter(Boolean::class.java)
    private val isSearchableAdapter = gson.getAdapter(Boolean::class.java)
    private val titleAdapter = gson.getAdapter(String::class.java)
    /**
     * getParameterized yields an untyped token, so the adapter is cast, and the nullable list type
     * lets its result go straight into the nullable options variable.
     */
    private val optionsAdapter = gson.getAdapter(TypeToken.getParameterized(List::class.java, Option::class.java)) as TypeAdapter<List<Option>?>
    private val optionTreeAdapter = gson.getAdapter(OptionTree::class.java)

    override fun write(jsonWriter: JsonWriter, field: CascadingSelectField?) {
        if (field == null) {
            jsonWriter.nullValue()
            return
        }

        jsonWriter.beginObject()
        jsonWriter.name("attribute_qid")
        attributeQidAdapter.write(jsonWriter, field.attributeQid)
        // Here the key is "type", unlike the "type_enum" key used by the attribute adapters.
        jsonWriter.name("type")
        typeAdapter.write(jsonWriter, field.type)
        jsonWriter.name("name")
        nameAdapter.write(jsonWriter, field.name)
        jsonWriter.name("display_name")
        displayNameAdapter.write(jsonWriter, field.displayName)
        jsonWriter.name("value")
        valueAdapter.write(jsonWriter, field.value)
        jsonWriter.name("client_value")
        clientValueAdapter.write(jsonWriter, field.clientValue)
        jsonWriter.name("is_skipped")
        // Flags go through the boxed Boolean adapter, so a null flag is written as JSON null, not
        // false.
        isSkippedAdapter.write(jsonWriter, field.isSkipped)
        jsonWriter.name("is_optional")
        isOptionalAdapter.write(jsonWriter, field.isOptional)
        jsonWriter.name("is_searchable")
        isSearchableAdapter.write(jsonWriter, field.isSearchable)
        jsonWriter.name("title")
        titleAdapter.write(jsonWriter, field.title)
        jsonWriter.name("option_values")
        optionTreeAdapter.write(jsonWriter, field.optionTree)
        jsonWriter.name("options")
        optionsAdapter.write(jsonWriter, field.options)
        jsonWriter.endObject()
    }

    override fun read(jsonReader: JsonReader): CascadingSelectField? {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return null
        }

        var isSkipped : Boolean? = null
        var isOptional : Boolean? = null
        var isSearchable : Boolean? = null
        var attributeQid : String? = null
        var type : FormType? = null
        var name : String? = null
        var displayName : String? = null
        var value : String? = null
        var clientValue : String? = null
        var title : String? = null
        var tree : OptionTree? = null
        var options : List<Option>? = null

        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val nextName = jsonReader.nextName()
            val token = jsonReader.peek()
            // A null value is consumed and skipped, so the matching variable keeps its null and
            // the adapters below only see non-null tokens.
            if (token === JsonToken.NULL) {
                jsonReader.nextNull()
                continue
            }
            when (nextName) {
                "is_skipped" -> isSkipped = isSkippedAdapter.read(jsonReader)
                "is_optional" -> isOptional = isOptionalAdapter.read(jsonReader)
                "is_searchable" -> isSearchable = isSearchableAdapter.read(jsonReader)
                "attribute_qid" -> attributeQid = attributeQidAdapter.read(jsonReader)
                "type" -> type = typeAdapter.read(jsonReader)
                "name" -> name = nameAdapter.read(jsonReader)
                "display_name" -> displayName = displayNameAdapter.read(jsonReader)
                "value" -> value = valueAdapter.read(jsonReader)
                "client_value" -> clientValue = clientValueAdapter.read(jsonReader)
                "title" -> title = titleAdapter.read(jsonReader)
                "options" -> options = optionsAdapter.read(jsonReader)
                "option_values" -> tree = optionTreeAdapter.read(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        // This runs after the whole body has been read, so name holds the last "name" value
        // wherever it appeared in the object. The move is given "option_value_temp" and the field
        // name; when there is no name, nothing is moved.
        if (name != null) {
            RennezoAgentApp.persistence.moveOptionValueFile(context, "option_value_temp", name)
        }

        jsonReader.endObject()
        // The tenth, eleventh and fifteenth constructor arguments are always null, so those values
        // never come from JSON.
        return CascadingSelectField(
            isSkipped,
            isOptional,
            isSearchable,
            attributeQid,
            type,
            name,
            displayName,
            value,
            clientValue,
            null,
            null,
            title,
            tree,
            options,
            null
        )
    }
}
