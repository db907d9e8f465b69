/*
 * Holds an agent's names, qid and username as nullable strings, built from a UserStub or a Parcel.
 * All four fields go into the Parcel in a fixed order: first name, last name, qid, username. The
 * private constructor reads them back in that same order, so adding a field means changing both
 * places.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import za.cyvevan.registration.fields.UserStub

data class Agent(
    override val firstName: String?,
    override val lastName: String?,
    val qid: String?,
    val username: String?
) : Parcelable, PersonBase {

    /**
     * Copies the four fields from the UserStub one by one.
     */
    constructor(user: UserStub) : this(user.firstName, user.lastName, user.qid, user.username)

    private constructor(parcel: Parcel) : this(
        firstName = parcel.readString(),
        lastName = parcel.readString(),
        qid = parcel.readString(),
        username = parcel.readString()
    )

    /**
     * writeString accepts null, so absent names and ids survive the round trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(firstName)
            writeString(lastName)
            writeString(qid)
            writeString(username)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Agent> {
        override fun createFromParcel(parcel: Parcel): Agent {
            return Agent(parcel)
        }

        override fun newArray(size: Int): Array<Agent?> {
            return arrayOfNulls(size)
        }
    }
}
