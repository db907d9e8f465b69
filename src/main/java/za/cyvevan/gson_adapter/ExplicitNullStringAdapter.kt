package za.cyvevan.gson_adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import za.cyvevan.ExplicitNullString

// TypeAdapter to serialize nulls

class ExplicitNullStringAdapter : TypeAdapter<ExplicitNullString?>() {

     @Throws(IOException::class)
     override fun write(out: JsonWriter, string: ExplicitNullString?) {
          // Keep track of the original setting for null serialization
          val defaultValue = out.serializeNulls
          // If we wish to explicitly set a null value then we write write that to out. Test if the
          // object is null first because it might be a null object if we are skipping a value
          if (string == null) {
               // A null wrapper means the field is skipped, so follow the writer's own setting
               out.nullValue()
          } else if (string.nullString == null) {
               // Ensure we serialize nulls so the null will get sent to the back-end
               out.serializeNulls = true
               // serializeNulls must be on here, or the writer drops the field instead of sending
               // null. The earlier setting is restored for the remaining fields.
               out.nullValue()
               // Set the value of serializeNulls back to its default value
               out.serializeNulls = defaultValue
          } else {
               // Write the non-null string value
               out.value(string.nullString)
          }
     }

     @Throws(IOException::class)
     override fun read(input: JsonReader): ExplicitNullString {
          val token = input.peek()
          // Only strings and nulls are accepted. Numbers, booleans, arrays and objects fail rather
          // than being coerced.
          return when (token) {
               JsonToken.STRING -> ExplicitNullString(input.nextString())
               JsonToken.NULL -> {
                    // When we get a null back from the server we want to return back a ExplicitNullString instance
                    // Leave nullString at its default to represent the explicitly null value
                    input.nextNull()
                    // read never returns null, so a null from the server still yields a wrapper.
                    ExplicitNullString()
               }
               else -> throw IOException("Not null nor string")
          }
     }
}
