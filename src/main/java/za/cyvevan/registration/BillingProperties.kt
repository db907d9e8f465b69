/*
 * Carries billing terms read from JSON by Gson: the source account's remaining balance and nominal
 * term, the target account's nominal term, prices, minimum value and payment amount and period,
 * plus an upfront price, a nominal term, a payment period and a billing type. Every field is
 * nullable and defaults to null, so Kotlin callers may set any subset. Parcelable is implemented
 * by hand with one int presence marker per field, and the Parcel constructor must consume the
 * twelve fields in exactly the order writeToParcel emits them. The billing type travels as its
 * enum name and is turned back into a constant with valueOf.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue
import kotlinx.parcelize.parcelableCreator

class BillingProperties(
    @SerializedName("from_account_remaining_balance")
    val fromAccountRemainingBalance: DecimalValue? = null,
    @SerializedName("from_account_remaining_nominal_term")
    val fromAccountNominalTerm: TimeDeltaValue? = null,
    @SerializedName("to_account_nominal_term")
    val toAccountNominalTerm: TimeDeltaValue? = null,
    @SerializedName("nominal_term")
    private val nominalTerm: TimeDeltaValue? = null,
    @SerializedName("to_account_price_clock_hour")
    val toAccountPriceClockHour: DecimalValue? = null,
    @SerializedName("to_account_price_unlock")
    val toAccountPriceUnlock: DecimalValue? = null,
    @SerializedName("to_account_value_minimum")
    val toAccountValueMinimum: DecimalValue? = null,
    @SerializedName("price_upfront")
    val priceUpfront: DecimalValue? = null,
    @SerializedName("ui_payment_period")
    private val paymentPeriod: TimeDeltaValue? = null,
    @SerializedName("to_account_payment_amount_per_period")
    val toAccountPaymentPerPeriod: DecimalValue? = null,
    @SerializedName("to_account_ui_payment_period")
    val toAccountPaymentPeriod: TimeDeltaValue? = null,
    @SerializedName("type")
    val billingType: BillingType? = null,
) : Parcelable {

    /**
     * Reads in writeToParcel order: DecimalValue fields come through the creator that
     * parcelableCreator resolves, and TimeDeltaValue fields through TimeDeltaValue.CREATOR. For an
     * object with only billingType set, eleven 0 markers give eleven nulls, then marker 1 leads to
     * reading the name string.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else BillingType.valueOf(parcel.readString() as String),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (fromAccountRemainingBalance == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            fromAccountRemainingBalance.writeToParcel(parcel, flags)
        }
        if (fromAccountNominalTerm == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            fromAccountNominalTerm.writeToParcel(parcel, flags)
        }
        if (toAccountNominalTerm == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            toAccountNominalTerm.writeToParcel(parcel, flags)
        }
        // nominalTerm and paymentPeriod are private with no accessor in this class, yet they still
        // occupy their slots, fourth and ninth, so they survive a parcel round trip.
        if (nominalTerm == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            nominalTerm.writeToParcel(parcel, flags)
        }
        if (toAccountPriceClockHour == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            toAccountPriceClockHour.writeToParcel(parcel, flags)
        }
        if (toAccountPriceUnlock == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            toAccountPriceUnlock.writeToParcel(parcel, flags)
        }
        if (toAccountValueMinimum == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            toAccountValueMinimum.writeToParcel(parcel, flags)
        }
        if (priceUpfront == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            priceUpfront.writeToParcel(parcel, flags)
        }
        if (paymentPeriod == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            paymentPeriod.writeToParcel(parcel, flags)
        }
        if (toAccountPaymentPerPeriod == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            toAccountPaymentPerPeriod.writeToParcel(parcel, flags)
        }
        if (toAccountPaymentPeriod == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            toAccountPaymentPeriod.writeToParcel(parcel, flags)
        }
        // Only the enum name is written. The reader's valueOf throws IllegalArgumentException if
        // the name matches no BillingType constant, for example after a constant is renamed.
        if (billingType == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeString(billingType.name)
        }
    }

    /**
     * 0 declares that the parcelled data holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillingProperties> = object : Parcelable.Creator<BillingProperties> {
            override fun createFromParcel(parcel: Parcel) = BillingProperties(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BillingProperties>(size)
        }
    }
}
