/*
 * Gson model of the root GET response, holding the minimum password length or null.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class RootGetResponse(
    @SerializedName("user_minimum_password_length")
    val minLength: Int? = null
)
