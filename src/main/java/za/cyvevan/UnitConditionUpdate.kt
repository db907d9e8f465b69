/*
 * Gson model for a response whose _embedded object may carry a za:unit entry.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

data class UnitConditionUpdate(
    @SerializedName("_embedded")
    val embedded: Embedded? = null,
) {
    data class Embedded(
        @SerializedName("za:unit")
        val unit: Unit? = null,
    )
}
