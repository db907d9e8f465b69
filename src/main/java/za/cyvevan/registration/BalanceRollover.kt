/*
 * Holds the JSON fields, mapped by Gson through @SerializedName, that describe a rollover from a
 * source account to a target account: the source's outstanding balance and remaining nominal term,
 * plus two number fields for each account. The four account-number fields are private and reach
 * callers only through oldNumber and newNumber, which each pick one value from a pair. Parcelable
 * is implemented by hand, so writeToParcel and the private Parcel constructor must handle the same
 * six fields in the same order, each behind an int presence marker.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue
import kotlinx.parcelize.parcelableCreator

class BalanceRollover(
    @SerializedName("from_account_outstanding_balance")
    val remainingBalance: DecimalValue?,
    @SerializedName("from_account_remaining_nominal_term")
    val remainingTerm: TimeDeltaValue?,
    @SerializedName("from_account_number")
    private val oldAccountNumber: Long?,
    @SerializedName("from_account_last_number")
    private val oldAccountLastNumber: Long?,
    @SerializedName("to_account_number")
    private val newAccountNumber: Long?,
    @SerializedName("to_account_last_number")
    private val newAccountLastNumber: Long?,
) : Parcelable {
    /**
     * Prefers the last number over the account number: last 7 and number 3 gives 7, last null and
     * number 3 gives 3, and both null gives null.
     */
    val oldNumber: Long? get() = oldAccountLastNumber ?: oldAccountNumber
    /**
     * The precedence is the reverse of oldNumber: the account number wins, and the last number is
     * only the fallback.
     */
    val newNumber: Long? get() = newAccountNumber ?: newAccountLastNumber

    /**
     * Each field starts with an int marker; 0 yields null and reads nothing further, while any
     * other value means the payload follows.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
    ) {
    }

    /**
     * Writes marker 1 then the value, or marker 0 alone. A new field must go at the same position
     * here and in the Parcel constructor, or every later field is read misaligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (remainingBalance == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            remainingBalance.writeToParcel(parcel, flags)
        }
        if (remainingTerm == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            remainingTerm.writeToParcel(parcel, flags)
        }
        if (oldAccountNumber == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(oldAccountNumber)
        }
        if (oldAccountLastNumber == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(oldAccountLastNumber)
        }
        if (newAccountNumber == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(newAccountNumber)
        }
        if (newAccountLastNumber == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(newAccountLastNumber)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BalanceRollover> = object : Parcelable.Creator<BalanceRollover> {
            override fun createFromParcel(parcel: Parcel) = BalanceRollover(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BalanceRollover>(size)
        }
    }
}
