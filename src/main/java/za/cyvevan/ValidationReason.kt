/*
 * Describes one validation failure for a named input, with its reason text and optional support
 * codes.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class ValidationReason(
        @SerializedName("name")
        val inputName: String? = null,
        @SerializedName("reason")
        val reason: String? = null,
        @SerializedName("support_code")
        val supportCode: String? = null,
        @SerializedName("support_code_extra")
        val supportCodeExtra: String? = null
)
