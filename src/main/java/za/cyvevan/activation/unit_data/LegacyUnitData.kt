/*
 * Unit data that reports SyncProtocol.CABLE_LEGACY and is identified only by its hardware id.
 * Equality, hashing and parcelling all use that single field, so two instances with the same id
 * compare equal and hash alike.
 */
package za.cyvevan.activation.unit_data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import za.cyvevan.SyncProtocol

class LegacyUnitData(
        @SerializedName("hardware_id") override val hardwareId: String) : SignedUnitData {

    override val syncProtocol: SyncProtocol
        get() {
            return SyncProtocol.CABLE_LEGACY
        }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LegacyUnitData)
            return false
        if (hardwareId != other.hardwareId)
            return false
        return true
    }

    override fun hashCode(): Int {
        return hardwareId.hashCode()
    }

    override fun toString(): String {
        return "LegacyUnitData(hardwareId=$hardwareId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the id is written, because syncProtocol is fixed by the class and needs no storage.
        dest.writeString(hardwareId)
    }

    companion object CREATOR : Parcelable.Creator<LegacyUnitData> {
        override fun createFromParcel(parcel: Parcel): LegacyUnitData {
            // Reads the single string that writeToParcel wrote; nothing else is stored for this
            // type.
            val id = parcel.readString()
            return LegacyUnitData(id)
        }

        override fun newArray(size: Int): Array<LegacyUnitData?> {
            return arrayOfNulls(size)
        }
    }
}
