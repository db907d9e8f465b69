/*
 * Maps a note JSON object through Gson and passes it between Android components as a Parcelable.
 * The CREATOR reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. An int flag comes before each optional nested object, 0 for absent and 1 for present.
 * Embedded holds a page of further notes, so a note can carry nested notes.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.google.gson.annotations.SerializedName

import za.cyvevan.registration.fields.UserStub
import kotlinx.parcelize.parcelableCreator

data class Note (
        @field:SerializedName("account_qid")
        val accountQid: String?,

        @Transient
        val accountRegistrationUuid: String? = null,

        @field:SerializedName("body")
        val body: String,

        @field:SerializedName("_embedded")
        val embedded: Embedded? = null,

        @field:SerializedName("recorded_when")
        val recordedWhen: Iso8601Value,

        @field:SerializedName("last_note_update")
        val lastNoteUpdate: NoteUpdate? = null,

        @field:SerializedName("qid")
        val qid: String? = null,

        @field:SerializedName("recorder_stub")
        val recorderStub: UserStub,

        @Transient
        var uuid: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Creator<Note> = object : Creator<Note> {
            override fun createFromParcel(source: Parcel): Note {
                // Arguments follow the constructor's order. The second string read goes to
                // accountRegistrationUuid. body uses !! because writeToParcel always writes it
                // from a non-null property.
                return Note(
                        source.readString(),
                        source.readString(),
                        source.readString()!!,
                        if (source.readInt() == 0) null else Embedded.CREATOR.createFromParcel(source),
                        parcelableCreator<Iso8601Value>().createFromParcel(source),
                        if (source.readInt() != 0) NoteUpdate.CREATOR.createFromParcel(source) else null,
                        source.readString(),
                        UserStub.CREATOR.createFromParcel(source),
                        source.readString())
            }

            override fun newArray(size: Int): Array<Note?> = arrayOfNulls(size)
        }
    }


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(accountQid)
        writeString(accountRegistrationUuid)
        writeString(body)
        // A 0 here makes createFromParcel pass null without reading any Embedded data. A 1 tells
        // it an Embedded payload follows.
        if (embedded == null) {
            writeInt(0)
        } else {
            writeInt(1)
            embedded.writeToParcel(this, flags)
        }
        recordedWhen.writeToParcel(this, flags)
        if (lastNoteUpdate == null) {
            writeInt(0)
        } else {
            writeInt(1)
            lastNoteUpdate.writeToParcel(this, flags)
        }
        writeString(qid)
        recorderStub.writeToParcel(this, flags)
        writeString(uuid)
    }

    data class Embedded(
            @field:SerializedName("za:notes")
            val notes: BasePage<Note>? = null) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Creator<Embedded> = object : Creator<Embedded> {
                override fun createFromParcel(source: Parcel): Embedded {
                    return Embedded(
                            source.readParcelable<BasePage<Note>>(Embedded::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<Embedded?> = arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            // writeParcelable stores the page with its class name and accepts null, so no presence
            // flag is needed. Reading it back needs Embedded's class loader to resolve that class.
            writeParcelable(notes, flags)
        }
    }
}
