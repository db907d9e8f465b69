/*
 * Contract for storing a time value and its source as the offline time cache.
 */
package za.pelnemex

import android.content.Context

interface OfflineTimeWriter {
    fun updateCache(context: Context, value: Long, source: String)
}
