/*
 * Suspends the caller while the action runs on the Main dispatcher.
 */
package za.ui.fragment.input

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runOnMainThread(action: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        action()
    }
}
