/*
 * Maps one unit choice for an account and product from JSON through Gson field names and lets it
 * pass between Android components as a Parcelable. writeToParcel and CREATOR share one fixed
 * layout: four strings, then a 0/1 flag that, when 1, is followed by the SyncProtocol constant's
 * name.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.SyncProtocol

data class UnitSelection(

        @field:SerializedName("account_number")
        val accountNumber: String? = null,

        @field:SerializedName("product_qid")
        val productQid: String? = null,

        @field:SerializedName("product_name")
        val productName: String? = null,

        @field:SerializedName("unit_qid")
        val unitQid: String? = null,

        @field:SerializedName("sync_protocol")
        val syncProtocol: SyncProtocol? = null

) : Parcelable {
    /**
     * Only unitQid decides this, so a selection with account and product filled but unitQid null
     * still counts as unanswered.
     */
    val isAnswered: Boolean
        get() = unitQid != null

    override fun describeContents(): Int = 0
    /**
     * The write order is the wire format that createFromParcel reads back, so any new field must
     * be added to both sides at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountNumber)
        dest.writeString(productQid)
        dest.writeString(productName)
        dest.writeString(unitQid)
        // A null enum is written as flag 0 with nothing after it, which lets the reader skip the
        // valueOf call entirely.
        if (syncProtocol == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(syncProtocol.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitSelection> = object : Parcelable.Creator<UnitSelection> {
            override fun createFromParcel(source: Parcel): UnitSelection {
                // The reads follow the writer's order exactly. valueOf throws
                // IllegalArgumentException if the stored name is no longer a SyncProtocol
                // constant.
                return UnitSelection(
                    accountNumber = source.readString(),
                    productQid = source.readString(),
                    productName = source.readString(),
                    unitQid = source.readString(),
                    syncProtocol = if (source.readInt() == 0) null else SyncProtocol.valueOf(source.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<UnitSelection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
