/*
 * Routes the polymorphic Attribute type to one adapter per concrete attribute class. Writing picks
 * the adapter by the runtime class of the value. Reading first buffers the whole JSON object as a
 * tree, then picks the adapter from its "type_enum" string, so the stream is read once and the
 * chosen adapter decodes from the tree. Objects with no "type_enum", or with a type not matched
 * below, are decoded as UnknownAttribute. ClientAttributeAdapterFactory supplies all the adapters.
 */
package za.cyvevan.gson_adapter

import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import za.cyvevan.attribute.AgeAttribute
import za.cyvevan.attribute.Attribute
import za.cyvevan.attribute.CascadingListAttribute
import za.cyvevan.attribute.DateAttribute
import za.cyvevan.attribute.GenderAttribute
import za.cyvevan.attribute.LocationAttribute
import za.cyvevan.attribute.NameAttribute
import za.cyvevan.attribute.PhoneAttribute
import za.cyvevan.attribute.PhotoAttribute
import za.cyvevan.attribute.SelectFromListAttribute
import za.cyvevan.attribute.TextAttribute
import za.cyvevan.attribute.UnknownAttribute
import za.cyvevan.registration.fields.FormType

/**
 * Each constructor argument handles one concrete class, except jsonElementAdapter, which is used
 * only to buffer input on read.
 */
class AttributeTypeAdapter(private val jsonElementAdapter: TypeAdapter<JsonElement>,
                           private val cascadeAdapter: TypeAdapter<CascadingListAttribute>,
                           private val clientAgeAdapter: TypeAdapter<AgeAttribute>,
                           private val clientGenderAdapter: TypeAdapter<GenderAttribute>,
                           private val clientNameAdapter: TypeAdapter<NameAttribute>,
                           private val clientPhoneAdapter: TypeAdapter<PhoneAttribute>,
                           private val selectFromListAdapter: TypeAdapter<SelectFromListAttribute>,
                           private val photoAdapter: TypeAdapter<PhotoAttribute>,
                           private val textAdapter: TypeAdapter<TextAttribute>,
                           private val locationAdapter: TypeAdapter<LocationAttribute>,
                           private val unknownAdapter: TypeAdapter<UnknownAttribute>,
                           private val dateAdapter: TypeAdapter<DateAttribute>): TypeAdapter<Attribute>() {


    override fun write(out: JsonWriter, attribute: Attribute?) {
        // The first matching branch wins, so if one attribute class extended another, the earlier
        // branch would take it; a value of no listed class, including null, leaves the writer
        // untouched.
        when(attribute ) {
            is CascadingListAttribute -> cascadeAdapter.write(out, attribute)
            is AgeAttribute -> clientAgeAdapter.write(out, attribute)
            is GenderAttribute -> clientGenderAdapter.write(out, attribute)
            is NameAttribute -> clientNameAdapter.write(out, attribute)
            is PhoneAttribute -> clientPhoneAdapter.write(out, attribute)
            is SelectFromListAttribute -> selectFromListAdapter.write(out, attribute)
            is PhotoAttribute -> photoAdapter.write(out, attribute)
            is TextAttribute -> textAdapter.write(out, attribute)
            is LocationAttribute -> locationAdapter.write(out, attribute)
            is UnknownAttribute -> unknownAdapter.write(out, attribute)
            is DateAttribute  -> dateAdapter.write(out, attribute)
        }
    }

    override fun read(reader: JsonReader): Attribute? {
        // Reading into a JsonElement consumes the full value, and asJsonObject throws
        // IllegalStateException when that value is not an object, such as an array or a bare
        // string.
        val p = jsonElementAdapter.read(reader).asJsonObject
        if (p.has("type_enum")) {
            val type: FormType = FormType.parse(p.get("type_enum").asString)
            // Three pairs of FormType values share an adapter: PHONE_NUMBER reads like
            // CUSTOMER_PHONE, GENERIC_PHOTO like PHOTO, and TEXT_SCANNED like TEXT_LINE. For
            // example, an object whose "type_enum" parses to GENERIC_PHOTO comes back as a
            // PhotoAttribute.
            return when(type) {
                FormType.CUSTOMER_NAME -> clientNameAdapter.fromJsonTree(p)
                FormType.CUSTOMER_GENDER -> clientGenderAdapter.fromJsonTree(p)
                FormType.CUSTOMER_AGE -> clientAgeAdapter.fromJsonTree(p)
                FormType.CUSTOMER_PHONE, FormType.PHONE_NUMBER -> clientPhoneAdapter.fromJsonTree(p)
                FormType.SELECT_FROM_LIST -> selectFromListAdapter.fromJsonTree(p)
                FormType.CASCADING_SELECT -> cascadeAdapter.fromJsonTree(p)
                FormType.PHOTO, FormType.GENERIC_PHOTO -> photoAdapter.fromJsonTree(p)
                FormType.TEXT_LINE, FormType.TEXT_SCANNED -> textAdapter.fromJsonTree(p)
                FormType.LOCATION -> locationAdapter.fromJsonTree(p)
                FormType.DATE -> dateAdapter.fromJsonTree(p)
                else -> unknownAdapter.fromJsonTree(p)
            }
        }
        // Reached only when the object lacks "type_enum".
        return unknownAdapter.fromJsonTree(p)
    }



}
