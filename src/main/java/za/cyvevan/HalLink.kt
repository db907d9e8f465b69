/*
 * A parcelable link whose href and templated values map by name through Gson.
 */
package za.cyvevan

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class HalLink(@SerializedName("href") val href: String? = null, @SerializedName("templated") val templated: Boolean? = false):
    Parcelable {

    /**
     * Returns the trimmed last path segment, so "a/b/c" gives "c"; a null href gives null.
     */
    fun getEntityQid() = href?.split("/")?.last()?.trim()
}
