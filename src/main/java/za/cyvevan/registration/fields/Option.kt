/*
 * Parcelable pair of an id and text, where the text comes from the JSON key "value".
 */
package za.cyvevan.registration.fields

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class Option constructor(
        @SerializedName("id") val id: String?,
        @SerializedName("value") val text: String?
) : Parcelable
