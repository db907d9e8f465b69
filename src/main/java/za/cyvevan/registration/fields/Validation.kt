/*
 * Pairs an optional regular-expression string with its error message, read from Gson JSON and
 * passed through an Android Parcel.
 */
package za.cyvevan.registration.fields

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Validation(
    @SerializedName("regex") val regex: String?,
    @SerializedName("error_message") val errorMessage: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(regex)
            writeString(errorMessage)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Validation> = object : Parcelable.Creator<Validation> {
            // Kotlin evaluates arguments left to right, so regex is read first, matching the write
            // order.
            override fun createFromParcel(source: Parcel): Validation = Validation(source.readString(), source.readString())
            override fun newArray(size: Int): Array<Validation?> = arrayOfNulls(size)
        }
    }
}
