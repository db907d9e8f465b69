/*
 * Suspends the caller while the action runs on the IO dispatcher.
 */
package za.ui.fragment.input

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runOnIoThread(action: suspend () -> Unit) {
    withContext(Dispatchers.IO) {
        action()
    }
}
