/*
 * Chooses a time source and emits the time as a Single, logging both the request and the result.
 * If the boot count differs from the stored one or the cached time is missing, it tries GPS, then
 * falls back to the phone clock when automatic time is on, or to an error otherwise. If the boot
 * count matches, it extrapolates the cached time by elapsed uptime. A successful GPS-or-fallback
 * result is remembered for 12 hours of uptime.
 */
package za.pelnemex

import android.annotation.SuppressLint
import android.content.Context

import io.reactivex.rxjava3.core.Single

import java.util.concurrent.TimeUnit

import za.LocationReader
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.veldaro.EventProcessor
import za.zalneren.Persistence

class OfflineTimeReaderImpl(
    private val autoTimeSettingReader: AutoTimeSettingReader,
    private val bootIdentifier: BootIdentifier,
    private val mockChecker: MockLocationIdentifier,
    private val persistence: Persistence,
    private val locationReader: LocationReader,
    private val uptimeProvider: () -> Long,
    private val currentTimeProvider: () -> Long,
    private val processor: EventProcessor
) : OfflineTimeReader {

    /**
     * Uptime of the last successful first-branch result; -1 keeps isAutoTimeRecentlyRead false
     * until one occurs.
     */
    private var lastAutoTimeUsage: Long = -1

    @SuppressLint("MissingPermission")
    override fun getTimeStream(context: Context): Single<TimeInfo> {
        processor.elapsedTimestamp(
            "Time Request Initiated",
            uptimeProvider()
        )

        val connectedBootIdentifier = bootIdentifier.read(context)

        val bootHasChanged = connectedBootIdentifier.isEmpty()
                || connectedBootIdentifier != persistence.bootIdentifier
                || persistence.offlineTimeValue <= 0
                || persistence.offlineTimeAt <= 0

        val offlineTimeSourceStream: Single<TimeInfo>
        // isAutoTime is checked at call time, while defer reads the clock only at subscription.
        if (autoTimeSettingReader.isAutoTime(context)) {
            offlineTimeSourceStream =
                Single.defer { Single.just(TimeInfo(currentTimeProvider(), "TIME_PHONE_CLOCK")) }
        } else {
            offlineTimeSourceStream =
                Single.error(ActivatorException(SupportCode.CANNOT_FIND_TIME))
        }

        val timeStream: Single<TimeInfo>
        if (bootHasChanged && !isAutoTimeRecentlyRead()) {
            timeStream = locationReader.getGpsStream(mockChecker).map {
                // timeSpent is how far GPS time lags the phone clock. For example, a lag of 7100
                // days exceeds the 7000-day threshold, so 7168 days are added.
                val timeSpent = currentTimeProvider() - it.time
                // GPS time far in the past is corrected by one 1024-week rollover
                TimeInfo(
                    if (timeSpent > TimeUnit.DAYS.toMillis(7000)) it.time + TimeUnit.DAYS.toMillis(7168) else it.time,
                    "TIME_SOURCE_GPS"
                )
            }.onErrorResumeNext {
                offlineTimeSourceStream
            }.doOnSuccess {
                lastAutoTimeUsage = uptimeProvider()
            }
        } else if (!bootHasChanged || !isAutoTimeRecentlyRead()) {
            // For example, a cached value of 1,000,000 taken at uptime 5,000 becomes 1,060,000 at
            // uptime 65,000.
            timeStream = Single.just(
                TimeInfo(
                persistence.offlineTimeValue + (uptimeProvider() - persistence.offlineTimeAt),
                persistence.offlineTimeFrom!!
            ))
        } else {
            // Reached only when the boot changed and the last success is under 12 hours old.
            timeStream = offlineTimeSourceStream
        }

        // Only successes are logged; errors pass through unlogged.
        return timeStream.doOnSuccess {
            processor.offlineTimeObtained(
                it.source,
                uptimeProvider(),
                it.millis
            )
        }
    }

    private fun isAutoTimeRecentlyRead(): Boolean {
        return lastAutoTimeUsage > 0 && (uptimeProvider() - lastAutoTimeUsage < TimeUnit.HOURS.toMillis(
            12
        ))
    }

}
