/*
 * Reads the global boot count as a string and returns an empty string when the setting cannot be
 * read.
 */
package za.pelnemex

import android.content.Context
import android.provider.Settings

class BootIdentifier {

    fun read(context: Context): String {
        return try {
            return Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.BOOT_COUNT
            ).toString()
        } catch (ignored: Exception) {
            ""
        }
    }

}
