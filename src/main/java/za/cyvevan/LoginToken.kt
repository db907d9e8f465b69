/*
 * Holds the auth name and token from a login response and builds a bearer header from them.
 * encoder is transient, so Gson skips it; by default it Base64-encodes without line breaks.
 */
package za.cyvevan

import android.util.Base64
import com.google.gson.annotations.SerializedName

class LoginToken(
    @SerializedName("auth_name") val authName: String? = null,
    @SerializedName("token") private val authToken: String? = null,
    @SerializedName("_links") private val links: LoginTokenLinks? = null,
    @Transient private val encoder: (ByteArray) -> String = {
        Base64.encodeToString(
            it,
            Base64.NO_WRAP
        )
    }) {

    fun makeOAuth2Header(): String = "Bearer $authToken"

    companion object {
        /**
         * Builds an offline token with fixed values and no links.
         */
        fun debugToken() = LoginToken(authName = "offline", authToken = "zatest")
    }

}
