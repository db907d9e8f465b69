/*
 * Wraps a decimal held as a string and reads it as Int, Double or BigDecimal. asBigDecimal gives 0
 * for null or unparseable text, while the other two fall back through orZero.
 */
package za.cyvevan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import za.miratra.IntUtils
import za.miratra.orZero

/**
 * @property value of type Decimal.
 */
@Parcelize
data class DecimalValue(
    @SerializedName("value") val value : String? = null
) : Parcelable {
    /**
     * Gson writes this as _type, but it is not written to the parcel.
     */
    @IgnoredOnParcel @SerializedName("_type") private val type = "decimal"

    /**
     * Parses as Double and then truncates toward zero, so "12.9" gives 12 and "-1.5" gives -1.
     */
    val asInt get() = value?.toDoubleOrNull()?.toInt().orZero()

    val asDouble get() = value?.toDoubleOrNull().orZero()

    val asBigDecimal get() : BigDecimal = value?.toBigDecimalOrNull() ?: BigDecimal(0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DecimalValue) return false

        // Compares the raw strings, so "1.0" and "1" are not equal.
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }
}
