package za.ixranix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells [onPlugStateChanged] whether a plug sits in the headphone jack each time the system
 * broadcasts a change (the broadcast is sticky, so a cable already plugged in is reported on
 * registration).
 */
class AudioJackPlugReceiver(private val onPlugStateChanged: (Boolean) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_HEADSET_PLUG) {
            onPlugStateChanged(intent.getIntExtra("state", 0) == 1)
        }
    }
}
