/*
 * Holds the HAL links of a user, where each link is optional and stored as a HalLink. All five
 * fields are private, so within these files the links are only carried along when a User is
 * parceled. Each link is written as a 0 or 1 presence flag followed by the link's own body. The
 * links are read back in the same order through parcelableCreator<HalLink>().
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

class UserLinks(
        @SerializedName("self")
        private val self: HalLink? = null,
        @SerializedName("za:accounts")
        private val accounts: HalLink? = null,
        @SerializedName("za:balances")
        private val balances: HalLink? = null,
        @SerializedName("za:ledger_register")
        private val ledgerRegister: HalLink? = null,
        @SerializedName("za:primary_organization")
        private val primaryOrganization: HalLink? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order of the links (self, accounts, balances, ledgerRegister, primaryOrganization)
        // is the parcel layout. It must match the argument order in createFromParcel.
        if (self == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            self.writeToParcel(dest, flags)
        }
        if (accounts == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            accounts.writeToParcel(dest, flags)
        }
        if (balances == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            balances.writeToParcel(dest, flags)
        }
        if (ledgerRegister == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            ledgerRegister.writeToParcel(dest, flags)
        }
        if (primaryOrganization == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            primaryOrganization.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserLinks> = object : Parcelable.Creator<UserLinks> {
            override fun createFromParcel(source: Parcel): UserLinks {
                // Each argument reads its flag before deciding whether to read a HalLink. A flag
                // of 0 leaves that link null and moves straight on to the next flag.
                return UserLinks(
                        if (source.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(source),
                        if (source.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(source),
                        if (source.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(source),
                        if (source.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(source),
                        if (source.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<UserLinks?> {
                return arrayOfNulls(size)
            }
        }
    }
}
