/*
 * Sends tracker calls to the Heap analytics SDK, which is set up once in the constructor. Property
 * values are turned into strings before sending. Each method first checks the initialized flag.
 */
package za.veldaro

import android.content.Context
import android.util.Log

import com.heapanalytics.android.Heap

class TrackerHeapImpl(context: Context) : Tracker {
    private val initialized: Boolean

    init {
        Heap.init(context, "YOUR_HEAP_APP_ID")
        initialized = true
        Log.d("Heap", "Heap initialized to Production")
    }

    override fun track(eventName: String, properties: Map<String, Any>?) {
        if (!initialized) return

        // Event names get a prefix, so "login" is sent as "Custom: login"; null properties are
        // passed on as null.
        Heap.track(
            "Custom: $eventName",
            properties?.mapValues { it.value.toString() }
        )
    }

    override fun identify(identity: String?) {
        if (!initialized) return

        // A null identity is ignored.
        if (identity != null) Heap.identify(identity)
    }

    override fun addUserProperties(properties: Map<String, Any>?) {
        if (!initialized) return

        // Null or empty maps are skipped, so Heap is not called.
        if (properties != null && properties.isNotEmpty()) {
            Heap.addUserProperties(properties.mapValues { it.value.toString() })
        }
    }

    override fun addEventProperties(properties: Map<String, Any>?) {
        if (!initialized) return

        if (properties != null && properties.isNotEmpty()) {
            Heap.addEventProperties(properties.mapValues { it.value.toString() })
        }
    }
}
