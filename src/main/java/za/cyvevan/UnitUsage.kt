/*
 * Gson model pairing a version number with an optional data string.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class UnitUsage(
    @SerializedName("version")
    private val version: Int,

    @SerializedName("data")
    private val data: String?,
)
