/*
 * Shows the user's clients in a searchable, sorted RecyclerView, using data read from persistence.
 * Client data flows from persistence into clientList on the main thread, and every change passes
 * through searchForClient, which filters, sorts and reloads the adapter. onResume asks for client
 * and session refreshes, opens a database subscription and watches job completions so that a
 * finished CLIENT_GET job re-reads persistence. onPause then hands cleanup to the internal holder,
 * which owns both the database subscription and the subscriptions added in onResume.
 */
package za.ui.fragment.portfolio

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import za.renlenix.ComplexExceptionReporter
import za.miratra.orZero
import za.veldaro.EventProcessor
import za.cyvevan.presentation.PortfolioClient
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.PortfolioClientAdapter

class ClientList(
    val activity: FragmentActivity,
    adapterMaker: ((PortfolioClient) -> Unit) -> RecyclerView.Adapter<*>?,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?,
    private val recycler: RecyclerView,
    val reporter: ComplexExceptionReporter,
    private val eventProcessor: EventProcessor,
    private val fragmentMaker: FragmentMaker,
    val hideKeyboard: () -> Unit,
    val navigator: Navigator?,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker?,
    val persistence: Persistence,
    val toolbarBuilder: ToolbarBuilder?
) : DisposableHolder {

    /**
     * Backs the DisposableHolder members at the end of the class, so this class stores none of
     * that state itself.
     */
    private val disposableHolder: DisposableHolder = DisposableHolder.Impl()

    /**
     * The last full list read from persistence; searches always filter this list, so clearing a
     * query restores every client.
     */
    var clientList: List<PortfolioClient> =
        emptyList()

    init {
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = adapterMaker(this::onClientClick)

        // Hides the soft keyboard as soon as the user starts dragging the list, not on every
        // scroll state.
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard()
                }
            }
        })
        toolbarBuilder
            ?.title(R.string.my_clients)
            ?.menu(R.menu.search_and_refresh_menu, {
                // The manual refresh button uses FORCE_QUEUE, while onResume uses AS_NEEDED.
                refreshResources(RefreshIntentServiceMaker.Urgency.FORCE_QUEUE, true)
                true
            }, null, object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean = true
                override fun onQueryTextChange(newText: String): Boolean {
                    searchForClient(newText)
                    return true
                }
            }) { v, hasFocus ->
                if (hasFocus) {
                    eventProcessor.searchFilterExpanded()
                    // Focusing the search box re-applies whatever query it already holds, so the
                    // list matches the visible text.
                    searchForClient((v as? SearchView)?.query?.toString() ?: "")
                }
            }
            ?.syncedWhenSubtitle(persistence.clientListCacheTime)
    }

    /**
     * Queues one-time client and session refreshes with the same urgency; if the refresh maker is
     * null, nothing is requested.
     */
    fun refreshResources(
        urgency: RefreshIntentServiceMaker.Urgency,
        forceCancelCurrent: Boolean = false
    ) {
        refreshIntentServiceMaker?.clientRefresh(
            mode = RefreshIntentServiceMaker.Mode.ONE_TIME,
            urgency = urgency,
        )
        refreshIntentServiceMaker?.sessionRefresh(
            mode = RefreshIntentServiceMaker.Mode.ONE_TIME,
            urgency = urgency,
        )
    }

    /**
     * Consumes the back press when the toolbar handles it for search, and resets to the unfiltered
     * list if the search view has collapsed.
     */
    val handlesBackPress: Boolean
        get() {
            toolbarBuilder?.let {
                if (it.handlesBackPressForSearch()) {
                    it.searchView?.let { searchView ->
                        if (searchView.isIconified) {
                            searchForClient(null)
                        }
                    }
                    return true
                }
            }
            return false
        }

    fun onPause() {
        clear()
    }

    fun onResume() {
        refreshResources(
            RefreshIntentServiceMaker.Urgency.AS_NEEDED
        )
        navigator?.showLoadingScreen()
        fetchFromPersistence()
        // Only CLIENT_GET jobs matter here: a failure shows an error dialog, and success re-reads
        // persistence so the list shows the refreshed data.
        completionObservable?.also {
            disposables.add(
                it
                    .filter { (job, _) ->
                        job.jobType == JobType.CLIENT_GET
                    }
                    .subscribe { (_, error) ->
                        error?.also { throwable ->
                            reporter.errorDialog(activity, throwable)
                        } ?: fetchFromPersistence()
                    }
            )
        }
    }

    /**
     * Any live database subscription is disposed first, so repeated calls from resume and job
     * completions never leave two observers updating the list.
     */
    fun fetchFromPersistence() {
        databaseDisposable?.also {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        databaseDisposable = persistence.observe {
            portfolioClientList
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEvent { _, _ -> navigator?.hideLoadingScreen() }
            .subscribe(
                {
                    toolbarBuilder?.syncedWhenSubtitle(
                        persistence.clientListCacheTime
                    )
                    clientList = it
                    // Passing null shows the whole new list, dropping any filter that was active.
                    searchForClient(null)
                },
                {
                    reporter.errorDialog(activity, it)
                }
            )
    }

    fun onClientClick(client: PortfolioClient?) {
        eventProcessor.touchClientListItem(client?.clientQid, client?.registrationUuid)
        navigator?.showScreen(
            fragmentMaker.clientDetails(
                persistence.session?.isClientEditAllowed ?: false,
                client?.clientName, client?.clientQid, client?.registrationUuid
            )
        )
        hideKeyboard()
    }


    /**
     * A null query keeps every client. Otherwise a client matches if any unit number contains the
     * text (case-sensitive), or its phone or name contains it ignoring case; for example "12"
     * matches unit "B12".
     */
    fun searchForClient(newText: String?) {
        val filtered = if (newText != null) {
            clientList.filter { client ->
                val containsUnit = client.accountList
                    ?.flatMap { account -> account.unitNumbers ?: emptyList() }
                    ?.any { unit -> unit.contains(newText) } ?: false
                val containsPhone =
                    client.clientPhone?.contains(newText, true) ?: false
                val containsName =
                    client.clientName?.contains(newText, true) ?: false
                containsUnit || containsPhone || containsName
            }
        } else {
            clientList
        }

        // Sorts by lowercase name, with a missing name counted as empty and so sorted first; equal
        // names put fewer accounts first, so "anna" with 1 account precedes "Anna" with 3.
        val list = filtered.sortedWith { left, right ->
            var c = left.clientName?.lowercase(Locale.ENGLISH).orEmpty()
                .compareTo(right.clientName?.lowercase(Locale.ENGLISH).orEmpty())
            if (c == 0) {
                c = left.accountList?.size.orZero().compareTo(right.accountList?.size.orZero())
            }
            c
        }.ifEmpty {
            // When nothing is left, the single "no clients match" string stands in for the list.
            listOfNotNull(activity.getString(R.string.no_clients_match))
        }

        (recycler.adapter as? PortfolioClientAdapter)?.reload(list)
        // Jumps back to the top so a new filter result is seen from its first item.
        recycler.scrollToPosition(0)
    }

    override fun clear() {
        disposableHolder.clear()
    }

    override var databaseDisposable: Disposable?
        get() = disposableHolder.databaseDisposable
        set(databaseDisposable) {
            disposableHolder.databaseDisposable = databaseDisposable
        }

    override val disposables: CompositeDisposable
        get() = disposableHolder.disposables

}
