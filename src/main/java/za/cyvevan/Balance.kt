/*
 * Stores an amount in one currency, where the amount may be absent. The amount's sign is split
 * into money owed and money prepaid. In the Parcel, the currency enum name comes first, then a 0/1
 * flag for whether the amount is present, then the amount itself.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.Currency
import za.miratra.orZero
import kotlinx.parcelize.parcelableCreator

class Balance(
    @SerializedName("currency") val currency: Currency,
    @SerializedName("amount") val amount: DecimalValue?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        currency = Currency.valueOf(parcel.readString()!!),
        amount = if (parcel.readInt() != 0) parcelableCreator<DecimalValue>().createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(currency.name)
            // A flag is written first so that the reading constructor knows whether any
            // DecimalValue bytes follow.
            if (amount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                amount.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A positive amount is what is owed. For example, 40.0 gives 40.0, and -25.5 gives 0.0.
     */
    val balanceOwed get() = if (amount?.asDouble.orZero() > 0) amount!!.asDouble else 0.0

    /**
     * A negative amount is prepaid credit, given as a positive value. For example, -25.5 gives
     * 25.5, and 40.0 gives 0.0.
     */
    val prepaidFor get() = if (amount?.asDouble.orZero() < 0) -amount!!.asDouble else 0.0

    companion object CREATOR : Parcelable.Creator<Balance> {
        override fun createFromParcel(parcel: Parcel): Balance {
            return Balance(parcel)
        }

        override fun newArray(size: Int): Array<Balance?> {
            return arrayOfNulls(size)
        }
    }
}
