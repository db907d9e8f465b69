/*
 * Drives the matching-client list. Construction sets up the toolbar, fills the recycler with an
 * adapter whose selection callback is onClientSelection, and wires the new-client button to that
 * same method with no client. A selection runs the matcher's association on the io scheduler, then
 * on the main thread moves to the next prospect or registration screen, or shows an error dialog.
 * Each request is kept in the inherited disposables, which onPause clears.
 */
package za.ui.fragment.input

import android.app.Activity
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import za.brilera.FormDriver
import za.brilera.SearchNMatcher
import za.renlenix.ComplexExceptionReporter
import za.cyvevan.Client
import za.cyvevan.FormCollectionContext
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.fragment.sync.ToolbarTitleMaker

/**
 * The button, recycler and toolbar parameters are not stored; they are used only inside init.
 */
internal class MatchingClientList
constructor(
    private val activity: Activity,
    adapterMaker: ((Client?) -> Unit) -> RecyclerView.Adapter<*>,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val creationContext: FragmentCreationContext?,
    private val formCollectionContext: FormCollectionContext?,
    private val formDriver: FormDriver,
    private val hideKeyboard: () -> Unit,
    private val matcher: SearchNMatcher.Impl,
    private val navigator: Navigator?,
    newClientButton: Button?,
    itemRecycler: RecyclerView?,
    toolbarBuilder: ToolbarBuilder?
) : DisposableHolder by DisposableHolder.Impl(), ToolbarTitleMaker {

    init {
        toolbarBuilder
            ?.clearMenu()
            ?.withBackButton()
            ?.title(getTitle(creationContext))

        itemRecycler?.run {
            layoutManager = LinearLayoutManager(context)
            // Because the adapter gets this method reference, tapping a row and tapping the
            // new-client button share one code path.
            adapter = adapterMaker(this@MatchingClientList::onClientSelection)
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // The keyboard is hidden when the user starts dragging the list, not on
                        // settling or idle states.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            hideKeyboard()
                        }
                    }
                }
            )
        }

        // A null client means no listed match was picked, and it is passed to the matcher as such.
        newClientButton?.setOnClickListener { onClientSelection(c = null) }
    }

    fun onClientSelection(c: Client?) {
        // The loading screen is shown before the request, and both the success and the error
        // branch hide it again.
        navigator?.showLoadingScreen()
        // The subscription is stored so that onPause can release it through clear.
        disposables.add(
            matcher
                .associate(c = c)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        navigator?.hideLoadingScreen()
                        when {
                            // Only an explicit prospect creation context picks the prospect flow;
                            // a null context falls through to registration.
                            creationContext?.isProspect == true -> {
                                formDriver.showNextProspectScreen(context = formCollectionContext)
                            }
                            else -> formDriver.showNextRegistrationScreen(formCollectionContext)
                        }
                    },
                    { t ->
                        navigator?.hideLoadingScreen()
                        // A failed association shows an error dialog and no navigation happens.
                        complexExceptionReporter.errorDialog(activity, t)
                    }
                )
        )
    }

    fun onPause() {
        clear()
    }
}
