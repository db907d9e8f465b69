/*
 * Holds a user record that Gson fills from the JSON keys named in each @SerializedName, and lets
 * Android pass it between components through a Parcel. writeToParcel and CREATOR.createFromParcel
 * must visit the fields in the same order. Nullable objects and Ints are preceded by an int flag,
 * where 0 means absent and 1 means a value follows. Strings go through writeString and readString,
 * which carry null themselves. The nested Embedded type and UserLinks follow the same flag scheme,
 * so a User parcel contains their bytes inline.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and any
 * subset of JSON keys yields a valid object with the rest null.
 */
class User(
        @SerializedName("cash_collection_limit")
        val cashCollectionLimit: DecimalValue? = null,
        @SerializedName("cash_installment_minimum_days")
        val cashInstallmentMinimumDays: Int? = null,
        @SerializedName("username")
        val userName: String? = null,
        @SerializedName("email")
        val email: String? = null,
        @SerializedName("email_address")
        val emailAddress: String? = null,
        @SerializedName("email_verified")
        val emailVerified: String? = null,
        @SerializedName("_embedded")
        val embedded: Embedded? = null,
        @SerializedName("first_name")
        val firstName: String? = null,
        @SerializedName("keycode_reservation_window")
        val keycodeReservationWindow: Int? = null,
        @SerializedName("last_name")
        val lastName: String? = null,
        @SerializedName("_links")
        val links: UserLinks? = null,
        @SerializedName("mobile_settings")
        val mobileSettings: MobileSettings? = null,
        @SerializedName("qid")
        val qid: String? = null,
        @SerializedName("stock_holding_limit")
        val stockHoldingLimit: Int? = null,
        @SerializedName("primary_phone")
        val primaryPhone: String? = null,
        @SerializedName("suppress_activator_app_upgrade")
        val suppressAppUpdate: Boolean = false
) : Parcelable {

    /**
     * Holds the objects under the "_embedded" key; both are optional, and each one is parceled
     * after its own presence flag.
     */
    data class Embedded(
            @SerializedName("za:balances")
            val balances: Balances? = null,
            @SerializedName("za:primary_organization")
            val organization: Organization? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The reader always consumes the flag first, and it reads an object body only when
            // that flag is 1, so the flag must be written even for null.
            if (balances == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                balances.writeToParcel(dest, flags)
            }
            if (organization == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                organization.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Embedded> = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(source: Parcel): Embedded {
                    // Kotlin evaluates the arguments left to right, so the reads follow the write
                    // order: the balances flag and body first, then the organization flag and
                    // body.
                    return Embedded(
                            if (source.readInt() == 0) null else Balances.CREATOR.createFromParcel(source),
                            if (source.readInt() == 0) null else Organization.CREATOR.createFromParcel(source)
                    )
                }

                override fun newArray(size: Int): Array<Embedded?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Joins both names with one space, or falls back to whichever name is present. For example,
     * "Ann" and "Lee" give "Ann Lee", "Ann" and null give "Ann", and two nulls give null.
     */
    val fullName: String?
        get() = if (firstName != null && lastName != null) {
            firstName + " " + lastName
        } else (firstName ?: lastName)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // DecimalValue is read back through parcelableCreator<DecimalValue>() rather than a
        // CREATOR field, but it uses the same flag and body layout.
        if (cashCollectionLimit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            cashCollectionLimit.writeToParcel(dest, flags)
        }
        // writeInt cannot carry null, so each nullable Int gets a flag. A present value of 5 is
        // written as 1 and then 5, while null is written as a single 0.
        if (cashInstallmentMinimumDays == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(cashInstallmentMinimumDays)
        }
        dest.writeString(userName)
        dest.writeString(email)
        dest.writeString(emailAddress)
        dest.writeString(emailVerified)
        if (embedded == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            embedded.writeToParcel(dest, flags)
        }
        dest.writeString(firstName)
        if (keycodeReservationWindow == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(keycodeReservationWindow)
        }
        dest.writeString(lastName)
        if (links == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            links.writeToParcel(dest, flags)
        }
        if (mobileSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            mobileSettings.writeToParcel(dest, flags)
        }
        dest.writeString(qid)
        if (stockHoldingLimit == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(stockHoldingLimit)
        }
        dest.writeString(primaryPhone)
        // The reader turns any non-zero int into true, so 1 round-trips to true and 0 to false.
        dest.writeInt(if (suppressAppUpdate) 1 else 0)
    }

    companion object {
        /**
         * Determines whether a logged in user is a "debug" user,
         * that is, whether the token is marked "offline".
         *
         * @return whether a user is a debug user
         */
        fun isDebug(token: LoginToken?): Boolean = token?.authName == "offline"

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                // The arguments are positional and match the constructor order, and their reads
                // must match the writeToParcel order field for field. Adding or reordering a field
                // means changing the constructor, the writer and this reader together, or every
                // later value is read from the wrong place.
                return User(
                        if (source.readInt() == 0) null else parcelableCreator<DecimalValue>().createFromParcel(source),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else Embedded.CREATOR.createFromParcel(source),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        if (source.readInt() == 0) null else UserLinks.CREATOR.createFromParcel(source),
                        if (source.readInt() == 0) null else MobileSettings.CREATOR.createFromParcel(source),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
