/*
 * Builds the subset of a StockUnitStatus needed for a stock transfer and carries it between
 * Android components as a Parcelable. The from factory returns an entry only when the status has
 * both an account number and an owner-update time, and takes the unit details from the embedded
 * unit when there is one. writeToParcel and CREATOR.createFromParcel handle fields in one fixed
 * sequence, so adding, removing or reordering a field has to be done in both places together.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

class StockTransferEntry(
    val defaultAccountNumber: String,
    val serialNumber: String?,
    val ownerUpdatedWhen: Iso8601Value,
    val productImageUrl: String?,
    val productName: String,
    val conditionDisplayName: String?,
    private val conditionOptionQid: String?,
    val conditionValue: String?,
) : Parcelable {

    companion object {
        fun from(status: StockUnitStatus?): StockTransferEntry? {
            // Smart casts after these checks let accountNumber and ownerUpdatedWhen be passed as
            // non-null. A null status short-circuits through ?. and reaches the null return.
            if (status?.accountNumber != null && status.ownerUpdatedWhen != null) {
                return StockTransferEntry(
                    defaultAccountNumber = status.accountNumber,
                    serialNumber = status.embedded?.unit?.serialNumber,
                    ownerUpdatedWhen = status.ownerUpdatedWhen,
                    productImageUrl = status.productImageUrl,
                    productName = status.productDisplayName,
                    conditionDisplayName = status.embedded?.unit?.conditionDisplayName,
                    conditionOptionQid = status.embedded?.unit?.conditionOptionQid,
                    conditionValue = status.embedded?.unit?.conditionValue,
                )
            }
            return null
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<StockTransferEntry> {
            // Reads fields in exactly the order writeToParcel writes them. The two !! reads match
            // values written from non-null properties.
            override fun createFromParcel(parcel: Parcel) = StockTransferEntry(
                defaultAccountNumber = parcel.readString()!!,
                serialNumber = parcel.readString(),
                ownerUpdatedWhen = parcelableCreator<Iso8601Value>().createFromParcel(parcel),
                productImageUrl = parcel.readString(),
                productName = parcel.readString()!!,
                conditionDisplayName = parcel.readString(),
                conditionOptionQid = parcel.readString(),
                conditionValue = parcel.readString(),
            )

            override fun newArray(size: Int): Array<StockTransferEntry?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(defaultAccountNumber)
        dest.writeString(serialNumber)
        // This is written inline rather than as a nested Parcelable, so the creator reads it back
        // with parcelableCreator<Iso8601Value>() at this same position.
        ownerUpdatedWhen.writeToParcel(dest, flags)
        dest.writeString(productImageUrl)
        dest.writeString(productName)
        dest.writeString(conditionDisplayName)
        dest.writeString(conditionOptionQid)
        dest.writeString(conditionValue)
    }
}
