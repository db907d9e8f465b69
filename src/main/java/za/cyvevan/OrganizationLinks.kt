/*
 * Holds the HAL links of an organization, each under the JSON key given by its SerializedName, and
 * parcels them for Android. writeToParcel emits the five links in a fixed order. Each link is
 * preceded by an int flag that is 0 for null and 1 when the link's own parcel data follows.
 * CREATOR reads them back in that same order.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

class OrganizationLinks(
        @SerializedName("self") val self: HalLink? = null,
        @SerializedName("za:mobile_logo") val logoLink: HalLink? = null,
        @SerializedName("za:registration_inputs") val registrationInputs: HalLink? = null,
        @SerializedName("za:unit_condition_options") val unitConditionOptions: HalLink? = null,
        @SerializedName("za:user_transactions") val userTransactions: HalLink? = null) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Adding or reordering a link needs the same change in createFromParcel; otherwise every later
     * link is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (self == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            self.writeToParcel(dest, flags)
        }

        if (logoLink == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            logoLink.writeToParcel(dest, flags)
        }

        if (registrationInputs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            registrationInputs.writeToParcel(dest, flags)
        }

        if (unitConditionOptions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            unitConditionOptions.writeToParcel(dest, flags)
        }

        if (userTransactions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            userTransactions.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrganizationLinks> = object : Parcelable.Creator<OrganizationLinks> {
            override fun createFromParcel(parcel: Parcel): OrganizationLinks {
                // parcelableCreator supplies the HalLink creator, pairing with the
                // HalLink.writeToParcel call on the writing side.
                val self = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)
                val logoLink = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)
                val registryInputs = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)
                val unitConditionOptions = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)
                val userTransactions = if (parcel.readInt() == 0) null else parcelableCreator<HalLink>().createFromParcel(parcel)

                // Positional arguments follow the constructor order: self, logo, registration
                // inputs, unit condition options, user transactions.
                return OrganizationLinks(self, logoLink, registryInputs, unitConditionOptions, userTransactions)
            }

            override fun newArray(size: Int): Array<OrganizationLinks?> = arrayOfNulls(size)
        }
    }
}
