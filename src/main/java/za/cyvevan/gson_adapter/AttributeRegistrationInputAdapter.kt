/*
 * Reads and writes AttributeRegistrationInput with Gson's streaming API and delegates each
 * property to a Gson adapter fetched in the constructor. write emits a fixed set of keys, or a
 * JSON null for a null value. read collects values into locals while walking the object, skipping
 * nulls and unknown keys. Only after the walk does it build the input, and it fails if a required
 * field is missing. When the embedded attribute is a CascadingListAttribute, read also moves a
 * temporary option-value file through the app's persistence, so reading has a side effect and
 * needs the Context passed in.
 */
package za.cyvevan.gson_adapter

import android.content.Context
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import za.RennezoAgentApp
import za.cyvevan.attribute.CascadingListAttribute
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.RegistrationType
import za.cyvevan.registration.inputs.AttributeRegistrationInput
import za.cyvevan.registration.inputs.RegistrationInputLinks

class AttributeRegistrationInputAdapter(
        private val context: Context,
        gson: Gson
) : TypeAdapter<AttributeRegistrationInput>() {
    /**
     * Each delegate adapter is looked up from the supplied Gson once, at construction, rather than
     * on every read or write.
     */
    private val linksAdapter: TypeAdapter<RegistrationInputLinks> = gson.getAdapter(
            RegistrationInputLinks::class.java
    )
    private val isInAllGroupsAdapter: TypeAdapter<Boolean> = gson.getAdapter(
            Boolean::class.java
    )
    private val descriptionAdapter: TypeAdapter<String> = gson.getAdapter(String::class.java)
    private val displayNameAdapter: TypeAdapter<String> = gson.getAdapter(String::class.java)
    private val inputNameAdapter: TypeAdapter<String> = gson.getAdapter(String::class.java)
    private val isEnabledAdapter: TypeAdapter<Boolean> = gson.getAdapter(Boolean::class.java)
    private val isArchivedAdapter: TypeAdapter<Boolean> = gson.getAdapter(Boolean::class.java)
    private val isOptionalAdapter: TypeAdapter<Boolean> = gson.getAdapter(Boolean::class.java)
    private val isSearchableAdapter: TypeAdapter<Boolean> = gson.getAdapter(Boolean::class.java)
    private val positionAdapter: TypeAdapter<Int> = gson.getAdapter(Int::class.java)
    private val qidAdapter: TypeAdapter<String> = gson.getAdapter(String::class.java)
    private val typeAdapter: TypeAdapter<FormType> = gson.getAdapter(FormType::class.java)
    private val registrationTypeAdapter: TypeAdapter<RegistrationType> = gson.getAdapter(
            RegistrationType::class.java
    )
    private val embeddedAdapter: TypeAdapter<AttributeRegistrationInput.Embedded> = gson
            .getAdapter(AttributeRegistrationInput.Embedded::class.java)

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: AttributeRegistrationInput?) {
        // A null value writes a JSON null rather than an empty object, and read turns that null
        // back into null.
        value?.let {
            // These key names must match the ones read checks for, or a value written here is
            // skipped when it is read back.
            out.beginObject()
            out.name("_links")
            linksAdapter.write(out, value.links)
            out.name("all_groups")
            isInAllGroupsAdapter.write(out, value.isInAllGroups)
            out.name("display_description")
            descriptionAdapter.write(out, value.description)
            out.name("display_name")
            displayNameAdapter.write(out, value.displayName)
            out.name("input_name")
            inputNameAdapter.write(out, value.inputName)
            out.name("is_enabled")
            isEnabledAdapter.write(out, value.isEnabled)
            out.name("is_archived")
            isArchivedAdapter.write(out, value.isArchived)
            out.name("is_optional")
            isOptionalAdapter.write(out, value.isOptional)
            out.name("is_searchable")
            isSearchableAdapter.write(out, value.isSearchable)
            out.name("position")
            positionAdapter.write(out, value.position)
            out.name("qid")
            qidAdapter.write(out, value.qid)
            out.name("type_enum")
            typeAdapter.write(out, value.type)
            out.name("registration_type")
            registrationTypeAdapter.write(out, value.registrationType)
            out.name("_embedded")
            embeddedAdapter.write(out, value.embedded)
            out.endObject()
        } ?: out.nullValue()
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): AttributeRegistrationInput? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }

        // Booleans default to false and position defaults to 0 when their key is absent or null.
        // The nullable locals are checked with !! after the loop.
        var links: RegistrationInputLinks? = null
        var isInAllGroups = false
        var description: String? = null
        var displayName: String? = null
        var inputName: String? = null
        var isEnabled = false
        var isArchived = false
        var isOptional = false
        var isSearchable = false
        var position = 0
        var qid: String? = null
        var type: FormType? = null
        var registrationType: RegistrationType? = null
        var embedded: AttributeRegistrationInput.Embedded? = null

        `in`.beginObject()

        while (`in`.hasNext()) {
            val key = `in`.nextName()

            // Null values are consumed and skipped here so the Boolean and Int adapters never
            // return null into the non-null locals. Such keys keep their defaults.
            if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
                continue
            }

            // Unrecognised keys are consumed with skipValue, so extra fields in the JSON are
            // tolerated.
            when (key) {
                "_links" -> links = linksAdapter.read(`in`)
                "all_groups" -> isInAllGroups = isInAllGroupsAdapter.read(`in`)
                "display_description" -> description = descriptionAdapter.read(`in`)
                "display_name" -> displayName = displayNameAdapter.read(`in`)
                "input_name" -> inputName = inputNameAdapter.read(`in`)
                "is_enabled" -> isEnabled = isEnabledAdapter.read(`in`)
                "is_archived" -> isArchived = isArchivedAdapter.read(`in`)
                "is_optional" -> isOptional = isOptionalAdapter.read(`in`)
                "is_searchable" -> isSearchable = isSearchableAdapter.read(`in`)
                "position" -> position = positionAdapter.read(`in`)
                "qid" -> qid = qidAdapter.read(`in`)
                "type_enum" -> type = typeAdapter.read(`in`)
                "registration_type" -> registrationType = registrationTypeAdapter.read(`in`)
                "_embedded" -> embedded = embeddedAdapter.read(`in`)
                else -> `in`.skipValue()
            }
        }

        `in`.endObject()

        // Move the temporarily stored option values to the file for this qid
        if (embedded?.attribute is CascadingListAttribute) {
            // The move waits until the whole object is read because qid may appear after _embedded
            // in the JSON. qid must be present whenever the embedded attribute is a cascading
            // list, or qid!! throws NullPointerException.
            RennezoAgentApp.persistence.moveOptionValueFile(context, "option_value_temp", qid!!)
        }

        // links, description, displayName, inputName, qid, type and embedded are required, and a
        // missing one throws NullPointerException here. Only registrationType may stay null.
        return AttributeRegistrationInput(
                links!!,
                isInAllGroups,
                description!!,
                displayName!!,
                inputName!!,
                isEnabled,
                isArchived,
                isOptional,
                isSearchable,
                position,
                qid!!,
                type!!,
                registrationType,
                embedded!!
        )
    }
}
