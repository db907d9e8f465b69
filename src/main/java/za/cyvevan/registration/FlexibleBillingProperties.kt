/*
 * Carries a flat set of billing terms read from JSON by Gson: billing type, initial value and its
 * period, payment amount and period, unlock and upfront prices, minimum value and nominal term. It
 * uses the same Parcelable scheme as BillingProperties, an int marker per field with 0 for null,
 * but with its own field order, so the two classes' parcels are not interchangeable. Unlike
 * BillingProperties, the billing type comes from the JSON key billing_type and is written first.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.BillingType
import za.cyvevan.DecimalValue
import za.cyvevan.TimeDeltaValue
import kotlinx.parcelize.parcelableCreator

class FlexibleBillingProperties(
    @SerializedName("billing_type")
    val billingType: BillingType? = null,
    @SerializedName("initial_value")
    private val initialValue: DecimalValue? = null,
    @SerializedName("payment_amount_per_period")
    val paymentPerPeriod: DecimalValue? = null,
    @SerializedName("price_unlock")
    val priceUnlock: DecimalValue? = null,
    @SerializedName("price_upfront")
    val priceUpfront: DecimalValue? = null,
    @SerializedName("ui_initial_value_period")
    private val initialValuePeriod: TimeDeltaValue? = null,
    @SerializedName("ui_payment_period")
    val paymentPeriod: TimeDeltaValue? = null,
    @SerializedName("value_minimum")
    val valueMinimum: DecimalValue? = null,
    @SerializedName("nominal_term")
    val nominalTerm: TimeDeltaValue? = null,
) : Parcelable {

    /**
     * Nine reads mirror writeToParcel: the billing type name first, then four DecimalValues, two
     * TimeDeltaValues, one DecimalValue and one TimeDeltaValue. If the type at any position
     * differs from the writer's, that payload and every one after it are parsed as the wrong type.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else BillingType.valueOf(parcel.readString() as String),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else TimeDeltaValue.CREATOR.createFromParcel(parcel),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is stored as its name and restored with valueOf, which throws
        // IllegalArgumentException for a name that matches no constant.
        if (billingType == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeString(billingType.name)
        }
        if (initialValue == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            initialValue.writeToParcel(parcel, flags)
        }
        if (paymentPerPeriod == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            paymentPerPeriod.writeToParcel(parcel, flags)
        }
        if (priceUnlock == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            priceUnlock.writeToParcel(parcel, flags)
        }
        if (priceUpfront == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            priceUpfront.writeToParcel(parcel, flags)
        }
        // initialValue and initialValuePeriod are private with no accessor here, but they are
        // still written, second and sixth, so a round trip keeps them.
        if (initialValuePeriod == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            initialValuePeriod.writeToParcel(parcel, flags)
        }
        if (paymentPeriod == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            paymentPeriod.writeToParcel(parcel, flags)
        }
        if (valueMinimum == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            valueMinimum.writeToParcel(parcel, flags)
        }
        if (nominalTerm == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            nominalTerm.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexibleBillingProperties> = object : Parcelable.Creator<FlexibleBillingProperties> {
            override fun createFromParcel(parcel: Parcel) = FlexibleBillingProperties(parcel)

            override fun newArray(size: Int) = arrayOfNulls<FlexibleBillingProperties>(size)
        }
    }
}
