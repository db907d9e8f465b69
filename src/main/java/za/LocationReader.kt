/*
 * Supplies device locations through LocationManager, either as an instant best guess or as RxJava
 * Singles that request a fresh fix. getCachedLocation picks the newest valid fix among the last
 * known network and GPS locations and the value last stored by getLocationStream. Both stream
 * methods first check the service, cancel the listener left by their own previous request, then
 * wrap a new LocationBridge, time out after 240 seconds and remove the listener when the Single
 * finishes or is disposed. getGpsStream also rejects mocked fixes and records the GPS time.
 */
package za

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit
import za.pelnemex.MockLocationIdentifier
import za.pelnemex.OfflineTimeWriter
import za.calnovan.LocationBridge

class LocationReader(
        private val context: Context,
        private val timeWriter: OfflineTimeWriter,
        initialLocationMaker: (String) -> Location,
) {

    companion object

    /**
     * A placeholder with time 0 and the worst accuracy, so any valid fix with a later time wins in
     * getCachedLocation.
     */
    private val initialLocation = initialLocationMaker("").apply {
        accuracy = Float.MAX_VALUE
        time = 0
    }

    private var cachedLocation: Location = initialLocation

    private var spaceBridge: LocationBridge? = null
    private var timeBridge: LocationBridge? = null

    @SuppressLint("MissingPermission")
    fun getCachedLocation(): Location {

        val available = mutableListOf<Location>()

        // A SecurityException from a missing permission is swallowed, which leaves cachedLocation
        // as the only candidate.
        try {
            // Attempt to provide a quick response with the best of the cached locations.
            val locationService = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            locationService?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)?.apply(available::add)
            locationService?.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.apply(available::add)
        } catch (se: SecurityException) {
            /* Deliberately empty */
        }

        available.add(cachedLocation)
        // Newest valid location wins
        return available.filter { za.cyvevan.Location(it).isValid }.maxByOrNull { it.time } ?: initialLocation
    }

    fun getLocationStream(gpsOnly: Boolean): Single<Location> {
        val locationService = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        getLocationFetchError(locationService, gpsOnly)?.let {
            return Single.error(it)
        }

        // This tracks spaceBridge only, separate from timeBridge, so a GPS stream request does not
        // cancel this one.
        spaceBridge?.listener?.let { locationService!!.removeUpdates(it) }

        val bridge = LocationBridge(locationService!!, if (gpsOnly) LocationManager.GPS_PROVIDER else null)
        spaceBridge = bridge

        return Single.create(bridge)
                .map {
                    // Invalid fixes reset the cache to the placeholder instead of storing the bad
                    // location.
                    cachedLocation = if (!za.cyvevan.Location(it).isValid) initialLocation else it
                    cachedLocation
                }
                .timeout(240L, TimeUnit.SECONDS)
                .doOnDispose { bridge.listener?.let { locationService.removeUpdates(it) } }
                .doOnEvent { _, _ -> bridge.listener?.let { locationService.removeUpdates(it) } }
                ?: Single.just(Location(""))

        // Check for null btw. Should never happen in reality
    }

    fun getGpsStream(mockChecker: MockLocationIdentifier): Single<Location> {
        val locationService = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        getLocationFetchError(locationService, true)?.let {
            return Single.error(it)
        }

        timeBridge?.listener?.let(locationService!!::removeUpdates)
        val bridge = LocationBridge(locationService!!, LocationManager.GPS_PROVIDER)
        timeBridge = bridge

        return Single.create(bridge)
                .doOnSuccess {
                    // Reject mocked locations
                    if (mockChecker.isMock(it)) {
                        // Throwing inside doOnSuccess turns the fix into an error for subscribers,
                        // so mocked fixes never reach the time cache.
                        throw Exception("Mock location")
                    }

                    timeWriter.updateCache(context, it.time, "TIME_SOURCE_GPS")
                }
                .timeout(240L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { bridge.listener?.let(locationService::removeUpdates) }
                .doOnEvent { _, _ -> bridge.listener?.let(locationService::removeUpdates) }
                ?: Single.just(Location(""))

        // Check for null btw. Should never happen in reality
    }

    /**
     * GPS-only requests need the GPS provider to be both listed and enabled; other requests pass
     * once the service exists, so getLocationStream(false) still runs with GPS disabled.
     */
    private fun getLocationFetchError(locationService: LocationManager?, gpsOnly: Boolean): Exception? = when {
        locationService == null -> Exception("No LOCATION_SERVICE")
        gpsOnly -> {
            when {
                !locationService.allProviders.contains(LocationManager.GPS_PROVIDER)
                        || !locationService.isProviderEnabled(LocationManager.GPS_PROVIDER) ->
                    Exception("No GPS-based Location")
                else -> null
            }
        }
        else -> null
    }
}
