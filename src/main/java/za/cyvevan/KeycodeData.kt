/*
 * Carries one keycode's type, text, message id and seconds as Gson-mapped fields that can be
 * passed through a Parcel.
 */
package za.cyvevan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class KeycodeData(
    @SerializedName("type") val type: String,
    @SerializedName("keycode") val keycode: String,
    @SerializedName("message_id") val messageId: Int,
    @SerializedName("seconds") val seconds: Long
) : Parcelable {

    companion object
}
