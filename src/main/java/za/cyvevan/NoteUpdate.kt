/*
 * Holds when a note was last updated and by whom, read from JSON by Gson and passed between
 * components as a Parcelable. Both fields are non-null and written with no presence flag,
 * createdWhen first and then recorderStub. The CREATOR reads them back in that same order, so the
 * writes and reads must stay aligned.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.UserStub
import kotlinx.parcelize.parcelableCreator

class NoteUpdate(
        @SerializedName("created_when")
        val createdWhen: Iso8601Value,

        @SerializedName("recorder_stub")
        val recorderStub: UserStub) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Creator<NoteUpdate> = object : Creator<NoteUpdate> {
            override fun createFromParcel(source: Parcel): NoteUpdate {
                return NoteUpdate(
                        parcelableCreator<Iso8601Value>().createFromParcel(source),
                        UserStub.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<NoteUpdate?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        createdWhen.writeToParcel(dest, flags)
        recorderStub.writeToParcel(dest, flags)
    }
}
