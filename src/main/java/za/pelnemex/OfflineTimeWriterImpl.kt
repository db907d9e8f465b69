/*
 * Saves a time value with its source, the current boot identifier and the uptime when it was
 * stored, which lets the reader extrapolate from it later. When the boot identifier cannot be
 * read, it stores empty and -1 values, which the reader treats as a changed boot.
 */
package za.pelnemex

import android.content.Context

import za.zalneren.Persistence

class OfflineTimeWriterImpl(
    private val bootIdentifier: BootIdentifier,
    private val persistence: Persistence,
    private val uptimeProvider: () -> Long
) : OfflineTimeWriter {

    override fun updateCache(context: Context, value: Long, source: String) {
        val connectedBootIdentifier = bootIdentifier.read(context)
        if (connectedBootIdentifier.isNotEmpty()) {
            persistence.bootIdentifier = connectedBootIdentifier
            persistence.offlineTimeValue = value
            persistence.offlineTimeAt = uptimeProvider()
            persistence.offlineTimeFrom = source
        } else {
            persistence.bootIdentifier = ""
            persistence.offlineTimeValue = -1
            persistence.offlineTimeAt = -1
            persistence.offlineTimeFrom = ""
        }
    }

}
