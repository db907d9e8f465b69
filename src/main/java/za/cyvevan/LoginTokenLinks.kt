/*
 * Holds the HAL link that Gson reads from the "za:user" key.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class LoginTokenLinks {
    @SerializedName("za:user") private var user: HalLink? = null
}
