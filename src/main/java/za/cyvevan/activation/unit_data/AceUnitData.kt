/*
 * Unit data that reports SyncProtocol.CABLE_ACE and pairs a hardware id with an AceData payload.
 * Equality and hashing use both fields. In the parcel, the hardware id string comes first and
 * AceData's own fields follow. The creator reads them back in that same order.
 */
package za.cyvevan.activation.unit_data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.AceData
import za.cyvevan.SyncProtocol

class AceUnitData(@SerializedName("hardware_id") override val hardwareId: String, @SerializedName("ace_data") val aceData: AceData) : SignedUnitData {
    override val syncProtocol: SyncProtocol
        get() = SyncProtocol.CABLE_ACE

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is AceUnitData)
            return false
        if (hardwareId != other.hardwareId)
            return false;
        if (aceData != other.aceData)
            return false;
        return true
    }

    override fun hashCode(): Int {
        // Both fields feed the hash, so equal instances hash equally; any change to the fields
        // compared in equals must be matched here.
        return 31 * hardwareId.hashCode() + aceData.hashCode()
    }

    override fun toString(): String {
        return "AceUnitData(hardwareId=$hardwareId, aceData=$aceData)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hardwareId);
        aceData.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<AceUnitData> {
        override fun createFromParcel(parcel: Parcel): AceUnitData {
            // The hardware id must be read before AceData's creator runs, mirroring writeToParcel.
            // The !! throws if the string slot held null.
            return AceUnitData(parcel.readString()!!, AceData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AceUnitData?> {
            return arrayOfNulls(size)
        }
    }
}
