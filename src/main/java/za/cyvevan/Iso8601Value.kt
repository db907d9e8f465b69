/*
 * Wraps an optional Joda DateTime as a value that Gson can serialize and Android can parcel, and
 * turns it into epoch millis, pattern-formatted text or a relative phrase for display. asMillis
 * feeds the other methods and uses -1 for a missing value. getTimeString picks a string resource
 * from TimeStringType by how many whole hours lie between the value and now, in the device's
 * default zone.
 */
package za.cyvevan

import android.content.Context
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import org.joda.time.format.DateTimeFormat

@Parcelize
data class Iso8601Value(
    @SerializedName("value") val value: DateTime? = null
) : Parcelable {

    constructor(millis: Long, timeZone: DateTimeZone) : this(DateTime(millis, timeZone))
    constructor(millis: Long) : this(millis, DateTimeZone.UTC)

    /**
     * Gson writes this marker next to value, but the parcel leaves it out.
     */
    @Suppress("unused")
    @IgnoredOnParcel
    @SerializedName("_type")
    private val type: String = "iso8601"

    /**
     * Returns -1 when value is null, which getTimeString treats as having no time to show.
     */
    @IgnoredOnParcel
    val asMillis: Long
        get() = value?.millis ?: -1L

    /**
     * Returns an empty string when value is null; otherwise prints the millis with the given
     * pattern in the formatter's default zone.
     */
    fun getLocalizedDateTime(formatString: String): String {
        if (value == null) return ""

        return DateTimeFormat.forPattern(formatString).print(asMillis)
    }

    fun getTimeString(context: Context?, timeStringType: TimeStringType): String {
        val nowDateTime = DateTime.now(DateTimeZone.getDefault())
        val timeString = context?.run {
            // This return leaves getTimeString itself, so a value at or before the epoch gives an
            // empty string, as a null context does.
            if (asMillis <= 0) return ""
            val dateTime = DateTime(asMillis, DateTimeZone.getDefault())
            // Whole hours, truncated, are positive when dateTime is before now; the leading zero
            // is then dropped from the time, so "09:05" becomes "9:05".
            val difference = Hours.hoursBetween(dateTime, nowDateTime).hours
            val time = dateTime.toLocalTime().toString(TIME_FORMAT).removePrefix("0")

            // For example, 130 hours ago gives onDate with an ISO date, 30 hours ago gives
            // dayAtTime with a short weekday, and 26 hours ahead gives futureDayAtTime, or an
            // empty string when that resource is null.
            when {
                difference >= 120 || difference <= -120 ->
                    resources.getString(timeStringType.onDate, dateTime.toLocalDate().toString())
                difference >= 24 ->
                    resources.getString(
                        timeStringType.dayAtTime,
                        dateTime.dayOfWeek().asShortText,
                        time
                    )
                difference <= -24 ->
                    timeStringType.futureDayAtTime?.let {
                        resources.getString(
                            it,
                            dateTime.dayOfWeek().asShortText,
                            time
                        )
                    }
                else -> when {
                    // dateTime is in the past but later in the day than now, so it was yesterday
                    // (a gap of only 1 minute still counts as today)
                    !dateTime.isAfterNow && dateTime.minuteOfDay().get() - nowDateTime.minuteOfDay().get() > 1 ->
                        resources.getString(
                            timeStringType.yesterdayAtTime,
                            time
                        )
                    // dateTime is in the future but earlier in the day than now, so it is tomorrow
                    // (a gap of only 1 minute still counts as today)
                    dateTime.isAfterNow && nowDateTime.minuteOfDay().get() - dateTime.minuteOfDay().get() > 1 ->
                        timeStringType.tomorrowAtTime?.let {
                            resources.getString(
                                it,
                                time
                            )
                        }
                    else -> resources.getString(timeStringType.todayAtTime, time)
                }
            }
        }
        return timeString ?: ""
    }

    fun isAfterNow(): Boolean = value?.isAfterNow ?: false
    /**
     * Both values move into the default zone before their calendar dates are compared; if either
     * is missing, the result is false.
     */
    fun isSameLocalDateAs(value: Iso8601Value?): Boolean {
        val localDate1 = value?.value?.withZone(DateTimeZone.getDefault())?.toLocalDate()
        val localDate2 = this.value?.withZone(DateTimeZone.getDefault())?.toLocalDate()
        return localDate1 != null && localDate2 != null && (localDate1 == localDate2)
    }

    companion object {
        private const val TIME_FORMAT = "HH:mm"
    }
}
