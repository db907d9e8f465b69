/*
 * Holds the validation details Gson parses from a response: an overall reason, a reason for each
 * input, and support codes. Every field may be null.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class ValidationContext(
        @SerializedName("reasons")
        val reasonList: List<ValidationReason>? = null,
        @SerializedName("reason")
        val reason: String? = null,
        @SerializedName("hours_until_available")
        private val hoursAvailable: Int? = null,
        @SerializedName("support_code")
        val supportCode: String? = null,
        @SerializedName("support_code_extra")
        val supportCodeExtra: String? = null
)
