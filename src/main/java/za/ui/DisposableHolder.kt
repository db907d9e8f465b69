/*
 * Holds an Rx CompositeDisposable plus one separately tracked database subscription, and clear
 * releases both.
 */
package za.ui

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

interface DisposableHolder {

    val disposables: CompositeDisposable
    var databaseDisposable: Disposable?

    fun clear() {
        databaseDisposable?.dispose()
        // clear, unlike dispose, leaves the composite usable for new subscriptions;
        // databaseDisposable is disposed but not reset to null.
        disposables.clear()
    }

    class Impl(
        override val disposables: CompositeDisposable = CompositeDisposable(),
        override var databaseDisposable: Disposable? = null
    ) : DisposableHolder

}
