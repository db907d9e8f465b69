package za.calsato

import android.Manifest

/**
 * The runtime permissions screens ask for. A request is identified by its ordinal, so constants
 * are only ever added at the end.
 */
enum class RequestCode(val permissions: Array<String>) {
    REQUEST_LOCATION(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    REQUEST_CAMERA(arrayOf(Manifest.permission.CAMERA)),
    REQUEST_AUDIO(arrayOf(Manifest.permission.RECORD_AUDIO)),
    REQUEST_IMAGES_34(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED));

    companion object {
        fun fromOrdinal(ordinal: Int): RequestCode? = entries.getOrNull(ordinal)
    }
}
