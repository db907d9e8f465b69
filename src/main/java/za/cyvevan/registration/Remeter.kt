/*
 * Represents a remeter record with a private id, an optional embedded activation and registration,
 * and a status from a fixed enum, for Gson parsing and Parcel transport. Each writeToParcel pairs
 * with a Parcel constructor that reads in the same order, and nullable objects get a 1/0 flag
 * first. Embedded is written inline within the outer parcel rather than behind a class name.
 */
package za.cyvevan.registration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.activation.Activation
import kotlinx.parcelize.parcelableCreator

class Remeter(

    @SerializedName("qid")
    private val qid: String?,
    @SerializedName("_embedded")
    val embedded: Embedded?,
    @SerializedName("status")
    val status: Status?

) : Parcelable {

    enum class Status {
        WAITING_FOR_UNIT_RESET,
        WAITING_FOR_CONFIRMATION,
        CONFIRMED,
        UNKNOWN
    }

    /**
     * Carries activation and registration, each behind its own presence flag; with only activation
     * set, the writes are 1, the activation data, then 0.
     */
    class Embedded(
        @SerializedName("za:activation")
        val activation: Activation?,
        @SerializedName("za:registration")
        val registration: Registration?
    ) : Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.run { Activation.CREATOR.createFromParcel(parcel) },
            parcel.readInt().takeIf { it != 0 }?.run { parcelableCreator<Registration>().createFromParcel(parcel) }
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            activation
                ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
                ?: run { dest.writeInt(0) }
            registration
                ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
                ?: run { dest.writeInt(0) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Embedded> = object : Parcelable.Creator<Embedded> {
                override fun createFromParcel(parcel: Parcel): Embedded {
                    return Embedded(parcel)
                }

                override fun newArray(size: Int): Array<Embedded?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * Status travels as its enum name after a flag, and Status.valueOf throws
     * IllegalArgumentException if the stored name matches none of the four constants.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run { Embedded(parcel) },
        parcel.readInt().takeIf { it != 0 }?.run { Status.valueOf(parcel.readString()!!) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(qid)
        embedded
            ?.also { dest.writeInt(1); it.writeToParcel(dest, flags) }
            ?: run { dest.writeInt(0) }
        // Writing the name rather than the ordinal ties reads to constant names, so reordering the
        // enum does not shift decoded values.
        status
            ?.also { dest.writeInt(1); it.name.also { s -> dest.writeString(s) } }
            ?: run { dest.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Remeter> = object : Parcelable.Creator<Remeter> {
            override fun createFromParcel(parcel: Parcel): Remeter {
                return Remeter(parcel)
            }

            override fun newArray(size: Int): Array<Remeter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
