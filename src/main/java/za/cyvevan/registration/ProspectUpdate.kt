/*
 * Holds an update record with a creation time, note text, recording user stub and optional child
 * id, mapped from JSON by Gson and carried through a Parcel. writeToParcel and the Parcel
 * constructor share the fixed order createdWhen, note, recorderStub, childQid, with presence flags
 * only before the two object fields, since writeString and readString carry null themselves.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.Iso8601Value
import za.cyvevan.registration.fields.UserStub
import java.util.UUID
import kotlinx.parcelize.parcelableCreator

class ProspectUpdate(

    @SerializedName("created_when")
    val createdWhen: Iso8601Value? = null,
    @SerializedName("note")
    val note: String? = null,
    @SerializedName("recorder_stub")
    val recorderStub: UserStub? = null,
    @SerializedName("child_prospect_qid")
    val childQid: String? = null
) : Parcelable {
    // true when childQid is present and parses as a UUID
    val isChildUuid
        get() =
            try {
                // UUID.fromString is called only to validate, and its result is dropped; a
                // malformed string throws IllegalArgumentException, which is caught below to give
                // false, while a null childQid skips the call and gives false through the elvis.
                childQid
                    ?.also { UUID.fromString(it) }
                    ?.run { true }
                    ?: false
            } catch (e: IllegalArgumentException) {
                false
            }

    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.run { parcelableCreator<Iso8601Value>().createFromParcel(parcel) },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { UserStub.CREATOR.createFromParcel(parcel) },
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        createdWhen
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
        dest.writeString(note)
        recorderStub
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
        dest.writeString(childQid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProspectUpdate> =
            object : Parcelable.Creator<ProspectUpdate> {
                override fun createFromParcel(parcel: Parcel): ProspectUpdate {
                    return ProspectUpdate(parcel)
                }

                override fun newArray(size: Int): Array<ProspectUpdate?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
