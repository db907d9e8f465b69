/*
 * Gson writes the device id and a Play-availability flag-and-text pair under snake_case keys.
 */
package za.calnovan

import com.google.gson.annotations.SerializedName

internal class PhoneInfo(
    @SerializedName("android_id")
    val androidId: String,
    @SerializedName("google_play_available")
    val isGooglePlayAvailable: Pair<Boolean, String?>
) {
}
