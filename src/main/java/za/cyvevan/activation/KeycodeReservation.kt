/*
 * Holds one keycode reservation read from JSON and lets it travel as a Parcel between Android
 * components. writeToParcel and the nested Creator must keep the same field order.
 */
package za.cyvevan.activation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class KeycodeReservation(
    @Transient
    val isUsed: Boolean? = null,
    @SerializedName("message_id")
    val messageId: Int? = null,
    @SerializedName("qid")
    val qid: String? = null,
    @SerializedName("unit_qid")
    val unitQid: String? = null,
    @SerializedName("user_qid")
    val userQid: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A boolean takes two ints: a presence flag, then 1 for true or 0 for false. This keeps
        // null, true and false apart.
        isUsed?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
        messageId?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(qid)
        dest.writeString(unitQid)
        dest.writeString(userQid)
    }

    class Creator : Parcelable.Creator<KeycodeReservation> {
        /**
         * Reads the flags and values in write order. An isUsed of false is read back as false, not
         * null, because the presence flag is checked first.
         */
        override fun createFromParcel(parcel: Parcel): KeycodeReservation {
            val isUsed = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val messageId = if (parcel.readInt() != 0) parcel.readInt() else null
            val qid = parcel.readString()
            val unitQid = parcel.readString()
            val userQid = parcel.readString()
            return KeycodeReservation(isUsed, messageId, qid, unitQid, userQid)
        }

        override fun newArray(size: Int): Array<KeycodeReservation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KeycodeReservation> =
            Creator()
    }
}
