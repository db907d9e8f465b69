/*
 * Chooses a concrete UnitData subclass for Gson from the keys in the JSON object, and writes any
 * UnitData by its runtime class.
 */
package za.cyvevan.gson_adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import za.cyvevan.activation.unit_data.AceUnitData
import za.cyvevan.activation.unit_data.LegacyUnitData
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.activation.unit_data.UnitData

class ActivationUnitDataSerializer : JsonDeserializer<UnitData>, JsonSerializer<UnitData> {
    override fun serialize(src: UnitData, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // Passing the runtime class makes Gson write the subclass's own fields, not just those of
        // the declared type.
        return context.serialize(src, src.javaClass)
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): UnitData? {
        if (json.isJsonNull) return null

        val jsonObject = json as JsonObject

        // The checks run in order, so an object with both account_number and ace_data becomes
        // NumberUnitData. An object with omnipay_data gives null, and anything else falls back to
        // LegacyUnitData.
        return when {
            jsonObject.has("account_number") -> context.deserialize(json, NumberUnitData::class.java)
            jsonObject.has("ace_data") -> context.deserialize(json, AceUnitData::class.java)
            jsonObject.has("omnipay_data") -> null
            else -> context.deserialize(json, LegacyUnitData::class.java)
        }
    }
}
