/*
 * Opens a maps app at a coordinate pair through a geo URI. It does nothing when the context or
 * either coordinate is null, or when no activity can handle the intent.
 */
package za.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

class MapsLauncher {
    fun fire(context: Context?, latitude: Double?, longitude: Double?) {
        val gmmIntentUri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

        if (context != null && mapIntent.resolveActivity(context.packageManager) != null && latitude != null && longitude != null) {
            context.startActivity(mapIntent)
        }
    }
}
