/*
 * Wraps an optional HAL self link for Gson parsing and Parcel transport, writing a 1/0 flag before
 * the link so that the CREATOR, which reads the parcel inline instead of through a secondary
 * constructor, knows whether a HalLink follows.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.HalLink
import kotlinx.parcelize.parcelableCreator

class IdentityLinks(
    @SerializedName("self")val self: HalLink? = null
) :Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        self
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdentityLinks> =
            object : Parcelable.Creator<IdentityLinks> {
                override fun createFromParcel(parcel: Parcel): IdentityLinks {
                    // Reading must mirror writeToParcel: the flag first, then HalLink contents
                    // only when the flag is non-zero.
                    return IdentityLinks(
                        parcel.readInt().takeIf { it != 0 }?.run { parcelableCreator<HalLink>().createFromParcel(parcel) }
                    )
                }

                override fun newArray(size: Int): Array<IdentityLinks?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
