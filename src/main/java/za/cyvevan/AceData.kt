/*
 * Holds three credit counts: applied, consumed and effective. They can be built from raw byte
 * arrays, from an Activation, or from a Parcel, and are sent through Gson and Parcel. The Parcel
 * read order in the private constructor must match the write order in writeToParcel.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.activation.Activation

data class AceData(
    @SerializedName("applied_credit") private val appliedCredit: Int,
    @SerializedName("consumed_credit") private val consumedCredit: Int,
    @SerializedName("effective_credit") private val effectiveCredit: Int
) : Parcelable {

    /**
     * Each array must hold at least four bytes, and any bytes after the fourth are ignored.
     */
    constructor(applied: ByteArray, consumed: ByteArray, effective: ByteArray) :
            this(appliedCredit = fromByteArray(applied),
                 consumedCredit = fromByteArray(consumed),
                 effectiveCredit = fromByteArray(effective))

    /**
     * Each credit field on the Activation must be non-null, or the !! throws a
     * NullPointerException.
     */
    constructor(activation: Activation) :
            this(activation.appliedCredit!!.asInt,
                 activation.consumedCredit!!.asInt,
                 activation.effectiveCredit!!.asInt)

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Writes applied, consumed, effective, the same order the Parcel constructor reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(appliedCredit)
            writeInt(consumedCredit)
            writeInt(effectiveCredit)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AceData> {

        // Reads the first four bytes as a little-endian int
        private fun fromByteArray(bytes: ByteArray): Int =
            (0 until 4).fold(0L) { acc, index -> acc + ((bytes[index].toLong() and 0xFFL) shl 8 * index) }.toInt()

        override fun createFromParcel(parcel: Parcel): AceData {
            return AceData(parcel)
        }

        override fun newArray(size: Int): Array<AceData?> {
            return arrayOfNulls(size)
        }
    }
}
