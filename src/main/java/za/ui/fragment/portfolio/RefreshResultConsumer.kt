package za.ui.fragment.portfolio

import io.reactivex.rxjava3.functions.Consumer

/**
 * Only the second value is inspected. A Throwable that is not an Exception passes through
 * silently.
 */
internal object RefreshResultConsumer : Consumer<Pair<Pair<String, Long>?, Any?>> {
    override fun accept(it: Pair<Pair<String, Long>?, Any?>) {
        // An exception carried as the second value is rethrown.
        if (it.second is Exception) {
            throw it.second as Exception
        }
    }

}
