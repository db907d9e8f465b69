/*
 * Turns a one-shot LocationManager request into an RxJava Single, whose listener emits the first
 * location it receives as success. The provider is taken by name when one was given; otherwise the
 * criteria choose it.
 */
package za.calnovan

import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

internal class LocationBridge(
    private val locationManager: LocationManager,
    private val providerName: String? = null,
    private val criteria: Criteria = Criteria()
) : SingleOnSubscribe<Location> {

    var listener: LocationListener? = null
        private set

    override fun subscribe(emitter: SingleEmitter<Location>) {
        // Only the latest listener is kept in the field, so one left over from an earlier
        // subscription is unregistered before the new one is added.
        removeLocationListener()
        val newListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                emitter.onSuccess(location)
            }

            override fun onStatusChanged(providerName: String, status: Int, extras: Bundle) {}
            override fun onProviderEnabled(providerName: String) {}
            override fun onProviderDisabled(providerName: String) {}
        }
        listener = newListener

        try {
            when {
                providerName != null -> locationManager.requestSingleUpdate(providerName, newListener, null)
                else -> locationManager.requestSingleUpdate(criteria, newListener, null)
            }
            // Disposing the Single unregisters this listener. A SecurityException from the
            // request, for example when location permission is missing, becomes the Single's
            // error.
            emitter.setCancellable { locationManager.removeUpdates(newListener) }
        } catch (exception: SecurityException) {
            emitter.onError(exception)
        }
    }

    private fun removeLocationListener() {
        listener?.let { locationManager.removeUpdates(it) }
    }
}
