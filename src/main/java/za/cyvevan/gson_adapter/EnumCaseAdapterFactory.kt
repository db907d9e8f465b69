package za.cyvevan.gson_adapter

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.Locale
import timber.log.Timber

/**
 * This custom factory is used because of the possibility that the server will be sending capitalized
 * enums instead of lowercase enums
 * If that is the case, let's be extra lenient and allow the opposite case at well
 * here we will check if the value is equal if you ignore case
 */
enum class EnumCaseAdapterFactory: TypeAdapterFactory {
    /**
     * The single enum constant serves as the one shared factory instance.
     */
    SINGLETON;

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        // Returning null lets Gson fall through to its other factories for any non-enum type.
        if (!rawType.isEnum) {
            return null
        }

        // get a mapping of lowercase versions of all enum values to the enum instance
        val nameToConstant: MutableMap<String, Any?> = HashMap()
        val constants = rawType.enumConstants
        if (constants != null) {
            for (constant in constants) {
                // Keys come from toString(), not name(), lowercased with Locale.ENGLISH so the
                // result does not depend on the device locale. Two constants that differ only by
                // case share a key, and the later one wins.
                nameToConstant[constant.toString().lowercase(Locale.ENGLISH)] = constant
            }
        }
        return object : TypeAdapter<Any?>() {
            @Throws(IOException::class)
            override fun write(out: JsonWriter, value: Any?) {
                if (value == null) {
                    out.nullValue()
                } else {
                    // always back to the server in all caps
                    out.value(value.toString().uppercase(Locale.ENGLISH))
                }
            }

            @Throws(IOException::class)
            override fun read(reader: JsonReader): Any? {
                // get the value sent from the server and lowercase it
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    // A JSON null maps to a constant whose toString() is "null" in any case, if
                    // the enum has one.
                    if (nameToConstant.containsKey("null")) {
                        return nameToConstant["null"]
                    }
                    return null
                } else {
                    val name = reader.nextString().lowercase(Locale.ENGLISH)
                    // An unmatched string falls back to a constant named "unknown" in any case.
                    // Without one, reading fails.
                    return if (nameToConstant.containsKey(name)) {
                        // see if there is a match in the nameToConstant and return it if so
                        nameToConstant[name]
                    } else if (nameToConstant.containsKey("unknown")) {
                        // otherwise see if there is an unknown option and return that if it exists
                        nameToConstant["unknown"]
                    } else {
                        val e = JsonParseException("%s does not contain key: %s".format(rawType.canonicalName, name))
                        Timber.e(e);
                        throw e
                    }
                }
            }
        } as TypeAdapter<T>
    }

}
