/*
 * Maps an order JSON object through Gson and passes it between Android components as a Parcelable.
 * Every field is nullable. writeToParcel puts a 0/1 int flag before the enum and each nullable
 * object, while plain strings go straight through writeString, and the CREATOR must read in the
 * same order. Embedded bundles the order's prospect, a page of units and the account.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.Prospect
import kotlinx.parcelize.parcelableCreator

data class Order(
        @field:SerializedName("qid")
        val qid: String? = null,

        @field:SerializedName("state")
        val state: OrderState? = null,

        @field:SerializedName("signature_url")
        val signatureUrl: String? = null,

        @field:SerializedName("orphaned_receipts_amount")
        val totalOrphans: DecimalValue? = null,

        @field:SerializedName("price_upfront")
        val priceUpfront: DecimalValue? = null,

        @field:SerializedName("_embedded")
        val embedded: Embedded? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Creator<Order> = object : Creator<Order> {
            override fun createFromParcel(source: Parcel): Order {
                return Order(
                        source.readString(),
                        if (source.readInt() == 0) null else OrderState.valueOf(source.readString()!!),
                        source.readString(),
                        if (source.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(source),
                        if (source.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(source),
                        if (source.readInt() != 0) Embedded.CREATOR.createFromParcel(source) else null)
            }

            override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(qid)
        // Example: a null state writes only 0, and the reader then skips the name read, so the
        // next string it reads is signatureUrl.
        if (state == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(state.name)
        }
        writeString(signatureUrl)
        // totalOrphans holds the JSON field orphaned_receipts_amount. Both DecimalValue fields are
        // flagged so that null amounts come back as null.
        if (totalOrphans == null) {
            writeInt(0)
        } else {
            writeInt(1)
            totalOrphans.writeToParcel(this, flags)
        }
        if (priceUpfront == null) {
            writeInt(0)
        } else {
            writeInt(1)
            priceUpfront.writeToParcel(this, flags)
        }
        if (embedded == null) {
            writeInt(0)
        } else {
            writeInt(1)
            embedded.writeToParcel(this, flags)
        }
    }

    data class Embedded(
            @field:SerializedName("za:prospect")
            val prospect: Prospect? = null,

            @field:SerializedName("za:units")
            val units: BasePage<Unit>? = null,

            @field:SerializedName("za:account")
            val account: Account? = null
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Creator<Embedded> = object : Creator<Embedded> {
                override fun createFromParcel(source: Parcel): Embedded {
                    return Embedded(
                            if (source.readInt() == 0) null else Prospect.CREATOR.createFromParcel(source),
                            source.readParcelable<BasePage<Unit>>(Embedded::class.java.classLoader),
                            if (source.readInt() != 0) Account.CREATOR.createFromParcel(source) else null)
                }

                override fun newArray(size: Int): Array<Embedded?> = arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            if (prospect == null) {
                writeInt(0)
            } else {
                writeInt(1)
                prospect.writeToParcel(this, flags)
            }
            // These three writes must stay in the order createFromParcel reads them. Swapping them
            // would make a flag be read as part of another field's data.
            writeParcelable(units, flags)
            if (account == null) {
                writeInt(0)
            } else {
                writeInt(1)
                account.writeToParcel(this, flags)
            }
        }
    }
}
