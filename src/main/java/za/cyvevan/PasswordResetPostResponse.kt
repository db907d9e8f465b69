/*
 * Gson model of a password reset POST response, with SMS count, phone number, session reference
 * and expiry, each defaulting to null.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class PasswordResetPostResponse(
    @SerializedName("num_codes_available")
    val smsLeft: Int? = null,

    @SerializedName("phone_number")
    val phoneNumber: String? = null,

    @SerializedName("session_xref")
    val sessionXref: String? = null,

    @SerializedName("expires_when")
    val expiresWhen: Iso8601Value? = null
)
