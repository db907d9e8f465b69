/*
 * Holds one location fix as Gson-mapped fields, read from JSON or copied from an Android Location.
 * The copy also stamps the source time as now in UTC, and isValid and format read only the stored
 * accuracy and coordinates.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import za.miratra.orZero

data class Location(
    @SerializedName("accuracy_in_meters") val accuracyInMeters: Double?,
    @SerializedName("altitude") private val altitude: Double?,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("provider") val provider: String?,
    @SerializedName("provider_timestamp") val providerTimestamp: Iso8601Value?,
    @SerializedName("source_timestamp") private val sourceTimestamp: Iso8601Value?
) {
    /**
     * A null location yields 0,0 coordinates with null accuracy, provider and provider time, so
     * isValid is false.
     */
    constructor(location: android.location.Location?) : this(
        location?.accuracy?.toDouble(),
        location?.altitude,
        location?.latitude.orZero(),
        location?.longitude.orZero(),
        location?.provider,
        location?.let { Iso8601Value(it.time) },
        Iso8601Value(DateTime.now(DateTimeZone.UTC).millis)
    )

    /**
     * Accuracy must be known and under 5000 metres, so 4999.9 passes and 5000 fails.
     */
    val isValid: Boolean
        get() = accuracyInMeters != null && accuracyInMeters < 5000

    fun format(pattern: String): String {
        // English symbols keep '.' as the decimal separator whatever the device locale; pattern
        // "0.00" gives "(1.50, -2.25)".
        val format = DecimalFormat(pattern, DecimalFormatSymbols(Locale.ENGLISH))
        return "(" + format.format(latitude) + ", " + format.format(longitude) + ")"
    }

    companion object
}
