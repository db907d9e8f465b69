/*
 * Holds a lightweight user summary that can be built from Gson JSON or from a User, and passed
 * through an Android Parcel.
 */
package za.cyvevan.registration.fields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.User

data class UserStub(
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("is_primary") val isPrimary: Boolean = false,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("qid") val qid: String? = null,
    @SerializedName("username") val username: String? = null
) : Parcelable {

    /**
     * Copies the names and qid from the User, stores its email as username, and leaves isPrimary
     * false.
     */
    constructor(user: User) : this(
        firstName = user.firstName,
        lastName = user.lastName,
        qid = user.qid,
        username = user.email
    )

    /**
     * Prefers both names joined by a space, then either name alone, then username, and falls back
     * to "-"; for example firstName "Ann" with an empty lastName gives "Ann".
     */
    val fullName: String get() = when {
        !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty() -> "$firstName $lastName"
        !firstName.isNullOrEmpty() -> firstName
        !lastName.isNullOrEmpty() -> lastName
        !username.isNullOrEmpty() -> username
        else -> "-"
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(firstName)
        // isPrimary is stored as 1 or 0, and CREATOR reads the fields back in this same order.
        writeInt(if (isPrimary) 1 else 0)
        writeString(lastName)
        writeString(qid)
        writeString(username)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<UserStub> {
            override fun createFromParcel(source: Parcel) = UserStub(
                firstName = source.readString(),
                isPrimary = source.readInt() != 0,
                lastName = source.readString(),
                qid = source.readString(),
                username = source.readString()
            )

            override fun newArray(size: Int): Array<UserStub?> = arrayOfNulls(size)
        }
    }
}
