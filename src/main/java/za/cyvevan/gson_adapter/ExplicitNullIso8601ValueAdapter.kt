package za.cyvevan.gson_adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import za.cyvevan.ExplicitNullIso8601Value
import za.cyvevan.Iso8601Value

/**
 * Wrapping the value lets callers tell "send an explicit null" (a wrapper with a null inner value)
 * apart from a field left out (no wrapper).
 */
class ExplicitNullIso8601ValueAdapter(private val delegateAdapter: TypeAdapter<Iso8601Value>) : TypeAdapter<ExplicitNullIso8601Value>() {

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: ExplicitNullIso8601Value?) {
        // Keep track of the original setting for null serialization
        val defaultValue = out.serializeNulls

        // If we wish to explicitly set a null value then we write write that to out. Test if the
        // object is null first because it might be a null object if we are skipping a value
        if(value!=null && value.nullIso8601Value == null) {
            // Ensure we serialize nulls so the null will get sent to the back-end
            out.serializeNulls = true
            // serializeNulls is forced on so the writer emits the name and null instead of
            // dropping the field. It is restored afterwards so other fields keep the writer's own
            // setting.
            out.nullValue()
            // Set the value of serializeNulls back to its default value
            out.serializeNulls = defaultValue;
        } else {
            // Otherwise write the value using the delegateAdapter
            delegateAdapter.write(out, value?.nullIso8601Value);
        }
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): ExplicitNullIso8601Value? {
        // A JSON null reads back as no wrapper at all, not as a wrapper holding null.
        return if (input.peek() == JsonToken.NULL) {
            // A null from the server is read as a null value
            input.nextNull()
            null
        } else ExplicitNullIso8601Value(delegateAdapter.read(input));
    }
}
