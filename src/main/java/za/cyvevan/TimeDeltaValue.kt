package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * A span of time as the server sends it: a number of seconds in decimal text, tagged "timedelta"
 * the way DecimalValue is tagged "decimal". Null or non-numeric text counts as 0 seconds.
 */
data class TimeDeltaValue(
    @SerializedName("value") val value: String? = null
) : Parcelable {

    @Suppress("unused")
    @SerializedName("_type") private val type = "timedelta"

    val asBigDecimal: BigDecimal get() = value?.toBigDecimalOrNull() ?: BigDecimal.ZERO

    val asDouble: Double get() = value?.toDoubleOrNull() ?: 0.0

    /**
     * The span in the given unit, with the fraction kept: 129600 seconds are 1.5 days.
     */
    fun toUnit(unit: TimeUnit): Double = asDouble * TimeUnit.SECONDS.toNanos(1) / unit.toNanos(1)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<TimeDeltaValue> {
        override fun createFromParcel(parcel: Parcel) = TimeDeltaValue(parcel.readString())

        override fun newArray(size: Int): Array<TimeDeltaValue?> = arrayOfNulls(size)
    }
}
