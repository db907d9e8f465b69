/*
 * Contract for obtaining the current time as a single asynchronous TimeInfo.
 */
package za.pelnemex

import android.content.Context

import io.reactivex.rxjava3.core.Single

interface OfflineTimeReader {
    fun getTimeStream(context: Context): Single<TimeInfo>
}
