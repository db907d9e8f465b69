/*
 * Carries an activation type string and its KeycodeData for JSON and Parcel. In the Parcel, the
 * type string comes first and the KeycodeData fields follow directly, with no null flag. Reading
 * must follow that same order.
 */
package za.cyvevan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

class ActivationDataToUnit(
    @SerializedName("type") private val type: String,
    @SerializedName("keycode") val keycodeData: KeycodeData
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        type = parcel.readString()!!,
        keycodeData = parcelableCreator<KeycodeData>().createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(type)
            // The keycode data writes itself into the same Parcel, so the creator in the
            // constructor reads it in place.
            keycodeData.writeToParcel(this, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActivationDataToUnit> {
        override fun createFromParcel(parcel: Parcel): ActivationDataToUnit {
            return ActivationDataToUnit(parcel)
        }

        override fun newArray(size: Int): Array<ActivationDataToUnit?> {
            return arrayOfNulls(size)
        }
    }
}
