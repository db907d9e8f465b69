package com.zendevan.android.utils

import io.sentry.android.core.SentryLogcatAdapter
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Utility class for managing request queuing logic
 */
class RequestQueue {
    
    companion object {
        private const val TAG = "RequestQueue"
    }

    /**
     * Data class representing a queued request
     */
    private data class QueuedRequest(
        val id: String,
        val request: suspend () -> Unit,
        val priority: RequestPriority,
        val timestamp: Long
    )

    private val pendingRequests = ConcurrentLinkedQueue<QueuedRequest>()
    private val mutex = Mutex()

    /**
     * Enqueue a request for later execution
     * @param id Unique identifier for the request
     * @param request The request to execute
     * @param priority Priority of the request
     */
    suspend fun enqueue(
        id: String,
        request: suspend () -> Unit,
        priority: RequestPriority = RequestPriority.NORMAL
    ) {
        mutex.withLock {
            pendingRequests.add(
                QueuedRequest(
                    id = id,
                    request = request,
                    priority = priority,
                    timestamp = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Process all queued requests
     * @return Number of requests processed
     */
    suspend fun processAll(): Int {
        // Snapshot and clear under the lock, but run requests after releasing it, because Mutex is
        // not reentrant and a request that calls enqueue would otherwise suspend forever. Requests
        // added meanwhile wait for the next call.
        val requestsToProcess = mutex.withLock {
            val requests = pendingRequests.toList()
            pendingRequests.clear()
            // sortedBy is stable, so lower ordinals run first and equal priorities keep enqueue
            // order.
            requests.sortedBy { it.priority.ordinal }
        }

        var processedCount = 0
        requestsToProcess.forEach { queuedRequest ->
            try {
                queuedRequest.request()
                processedCount++
            } catch (e: Exception) {
                SentryLogcatAdapter.e(TAG, "Failed to execute queued request: ${queuedRequest.id}", e)
            }
        }

        return processedCount
    }

    /**
     * Clear all queued requests
     */
    suspend fun clear() {
        mutex.withLock {
            pendingRequests.clear()
        }
    }

    /**
     * Get the number of queued requests
     */
    suspend fun size(): Int {
        return mutex.withLock {
            pendingRequests.size
        }
    }

    /**
     * Check if there are any queued requests
     */
    suspend fun isEmpty(): Boolean {
        return mutex.withLock {
            pendingRequests.isEmpty()
        }
    }

    /**
     * Remove expired requests older than the specified time in milliseconds
     */
    suspend fun removeExpired(maxAgeMs: Long) {
        mutex.withLock {
            val now = System.currentTimeMillis()
            val iterator = pendingRequests.iterator()
            while (iterator.hasNext()) {
                val request = iterator.next()
                // Only strictly older entries go: with maxAgeMs 5000, an entry aged 5000 stays and
                // one aged 5001 is removed.
                if (now - request.timestamp > maxAgeMs) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Check if there are any queued requests (non-suspending)
     */
    fun hasQueuedRequests(): Boolean {
        // Reads without the mutex so non-suspending callers can check; the result may already be
        // stale.
        return pendingRequests.isNotEmpty()
    }
}
