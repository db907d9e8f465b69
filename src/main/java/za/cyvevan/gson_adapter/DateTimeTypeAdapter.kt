/*
 * Converts Joda DateTime values to and from ISO-8601 strings holding the date, hours, minutes,
 * seconds and a fraction of a second, always in UTC.
 */
package za.cyvevan.gson_adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class DateTimeTypeAdapter : TypeAdapter<DateTime?>() {

    override fun write(out: JsonWriter, time: DateTime?) {
        if (time == null) {
            out.nullValue()
        } else {
            val timeValue: String = isoDateTimeFormat.print(time)
            out.value(timeValue)
        }
    }

    /**
     * A JSON null reads as null.
     */
    override fun read(reader: JsonReader): DateTime? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val s: String = reader.nextString()
        return isoDateTimeFormat.parseDateTime(s)
    }

    companion object {
        /**
         * withZoneUTC makes printing convert to UTC and gives parsed values the UTC zone; text not
         * in this shape makes parseDateTime throw IllegalArgumentException.
         */
        private val isoDateTimeFormat: DateTimeFormatter = ISODateTimeFormat.dateHourMinuteSecondFraction().withZoneUTC()
    }
}
