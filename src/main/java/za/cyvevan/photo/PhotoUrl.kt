/*
 * Holds an upload URL that Gson reads from the upload_url key.
 */
package za.cyvevan.photo

import com.google.gson.annotations.SerializedName

class PhotoUrl {
    @SerializedName("upload_url")
    var uploadUrl: String? = null
        private set
}
