/*
 * Gson fills in the upgrade mode, the APK URL and the CRC32 checksum. The upgrade mode string is
 * then matched against fixed values, ignoring case. If the mode is null, every is* check returns
 * false.
 */
package za.cyvevan

import com.google.gson.annotations.SerializedName

class AppUpdate {
    @SerializedName("upgrade_mode")
    private var upgradeMode: String? = null

    @SerializedName("apk_url")
    var apkUrl: String? = null
        private set

    @SerializedName("crc32_checksum")
    var crc32Checksum: Long? = null
        private set

    val isAvailable get() = upgradeMode.equals("available", ignoreCase = true)

    val isRecommended get() = upgradeMode.equals("recommended", ignoreCase = true)

    val isRequired get() = upgradeMode.equals("required", ignoreCase = true)

    val isNoUpgrade get() = upgradeMode.equals("no_upgrade", ignoreCase = true)

    /**
     * Automatic download happens only for the "required" and "recommended" modes.
     */
    val isAutomaticDownload get() = isRequired || isRecommended
}
