/*
 * Streams an option tree from JSON into a temporary file instead of holding it in memory. read
 * copies the incoming array or object token by token into the file got from FileHandler and
 * returns an empty OptionTree, while write always emits null. The two private helpers recurse over
 * objects whose leaf values are arrays of strings.
 */
package za.cyvevan.gson_adapter

import android.content.Context
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.sentry.instrumentation.file.SentryFileWriter
import java.io.IOException
import za.cyvevan.registration.fields.OptionTree
import za.zalneren.FileHandler
import za.zalneren.FileType

class OptionTreeTypeAdapter(private val context: Context, private val fileHandler: FileHandler) : TypeAdapter<OptionTree?>() {
    override fun read(reader: JsonReader): OptionTree {
        // The same file name is used on every read, so each parse replaces the previous tree.
        val file = fileHandler.getFile(context, FileType.OPTION_VALUES, "option_value_temp")
        if (file.exists()) file.delete()
        val fileWriter = SentryFileWriter(file)
        val writer = JsonWriter(fileWriter)

        try {
            when (reader.peek()) {
                JsonToken.BEGIN_ARRAY -> {
                    processArray(reader, writer)
                    // Closing the JsonWriter also closes fileWriter; the finally below covers the
                    // path where copying throws.
                    writer.close()
                }
                JsonToken.BEGIN_OBJECT -> {
                    processObject(reader, writer)
                    writer.close()
                }
                else -> reader.nextNull()
            }
        } finally {
            fileWriter.close()
        }
        // The returned tree is empty; the parsed content exists only in the file.
        return OptionTree()
    }

    override fun write(writer: JsonWriter, tree: OptionTree?) {
        writer.nullValue()
    }

    companion object {
        @Throws(IOException::class)
        private fun processArray(reader: JsonReader, writer: JsonWriter) {
            reader.beginArray()
            writer.beginArray()
            while (reader.hasNext()) {
                // nextString also accepts a number and returns its text, so numeric entries are
                // written as strings; a nested array or object makes it throw.
                writer.value(reader.nextString())
            }
            reader.endArray()
            writer.endArray()
        }

        @Throws(IOException::class)
        private fun processObject(reader: JsonReader, writer: JsonWriter) {
            reader.beginObject()
            writer.beginObject()
            // Example: {"a":{"b":["x"],"c":["y"]}} recurses into a, copies b as an array, then the
            // inner loop copies c; once one member of an object is an array, every later member of
            // that object is read as an array.
            while (reader.peek() == JsonToken.NAME) {
                writer.name(reader.nextName())
                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    processArray(reader, writer)
                    while (reader.peek() == JsonToken.NAME) {
                        writer.name(reader.nextName())
                        processArray(reader, writer)
                    }
                    continue
                }
                processObject(reader, writer)
            }
            reader.endObject()
            writer.endObject()
        }
    }
}
