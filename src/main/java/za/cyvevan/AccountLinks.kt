/*
 * Holds the HAL links of an account. Gson maps the JSON keys "self", "za:unit" and "za:group" onto
 * these links, and Android Parcelable support moves the object between components. writeToParcel
 * and CREATOR use one field order and one null-flag format, so the two must change together.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

class AccountLinks(@SerializedName("self") private val self: HalLink? = null,
                   @SerializedName("za:unit") private val unit: HalLink? = null,
                   @SerializedName("za:group") val group: HalLink? = null):  Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each link is written as an int flag, 0 for null or 1 for present, followed by the
        // HalLink's own parcel data only when the flag is 1.
        if (self == null) dest.writeInt(0) else { dest.writeInt(1); self.writeToParcel(dest, flags) }
        if (unit == null) dest.writeInt(0) else { dest.writeInt(1); unit.writeToParcel(dest, flags) }
        if (group == null) dest.writeInt(0) else { dest.writeInt(1); group.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<AccountLinks> {
        override fun createFromParcel(parcel: Parcel): AccountLinks {
            // Arguments are evaluated left to right, so the reads follow the write order of self,
            // unit, group. Any nonzero flag counts as present.
            return AccountLinks(
                    if(parcel.readInt() != 0) parcelableCreator<HalLink>().createFromParcel(parcel) else null,
                    if(parcel.readInt() != 0) parcelableCreator<HalLink>().createFromParcel(parcel) else null,
                    if(parcel.readInt() != 0) parcelableCreator<HalLink>().createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<AccountLinks?> = arrayOfNulls(size)
    }
}
