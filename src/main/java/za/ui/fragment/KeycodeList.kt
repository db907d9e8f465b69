/*
 * Shows an account's keycodes as a list grouped under date headers, with a refresh item in the
 * toolbar. The host builds it with an existing RecyclerView and toolbar, then calls onResume and
 * onPause. onResume loads the account from persistence and listens for finished ACCOUNT_GET jobs;
 * onPause clears what was added to disposables. Each load maps the account to its phone number and
 * keycodes, passes them through processList, and then either builds the adapter or swaps the list
 * of the existing one.
 */
package za.ui.fragment

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.renlenix.ComplexExceptionReporter
import za.miratra.IntUtils
import za.cyvevan.Iso8601Value
import za.cyvevan.presentation.Keycode
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.KeycodeListAdapter
import za.ui.recycler.StickHeaderItemDecoration

class KeycodeList(private val activity: Activity, private val accountQid: String?, private val accountUuid: String?, private val accountLastUpdated: Long?,
                   private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?, private val complexExceptionReporter: ComplexExceptionReporter,
                   private val fragmentMaker: FragmentMaker, private val isRightToLeft: Boolean, private val itemPosition: Int, private val persistence: Persistence,
                   private val navigator: Navigator?, private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
                   private val specMaker: (Int, Int, Int, Int) -> Int, private val toolbarBuilder: ToolbarBuilder,
                   private val recyclerView: RecyclerView):
        DisposableHolder by DisposableHolder.Impl() {

    /**
     * Stays null until the first load; later loads only replace its list, so the layout manager
     * and sticky header decoration are attached once.
     */
    private var adapter: KeycodeListAdapter? = null

    init {
        toolbarBuilder
                .clearMenu()
                .also {
                    if (accountQid != null) {
                        // The refresh item exists only when accountQid is non-null, because the
                        // click hands that value to accountRefresh.
                        toolbarBuilder.menu(R.menu.refresh_menu, {
                            refreshIntentServiceMaker.accountRefresh(accountQid, true)

                            true
                        }, null)
                    }
                }
                .withBackButton()
                .title(R.string.recent_activity_title)
                .syncedWhenSubtitle(accountLastUpdated ?: -1)
    }

    fun onResume() {
        fetchFromDatabase()
        listenForRefresh()
    }

    private fun listenForRefresh() {
        // A non-null throwable shows an error dialog; otherwise the list is reloaded from the
        // database.
        completionObservable?.let {
            disposables.add(
                    it
                            .filter { pair -> pair.first.jobType == JobType.ACCOUNT_GET }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { (_, throwable) ->
                                throwable?.let { complexExceptionReporter.errorDialog(activity, it) } ?:
                                fetchFromDatabase()
                            }
            )
        }

    }



    private fun fetchFromDatabase() {
        // The account lookup runs on the io scheduler and the rest on the main thread, so map may
        // touch the toolbar and context.
        disposables.add(persistence.observe {
            getAccountByIdentifier(accountQid, accountUuid)!!
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    toolbarBuilder.syncedWhenSubtitle(it.lastUpdated ?: -1)
                    // An account without embedded units yields an empty keycode list, which
                    // processList turns into a null placeholder plus the footer.
                    Pair(it.phoneNumber, it.embedded?.units?.items?.let { units ->
                        Keycode.fromUnitList(recyclerView.context, units)
                    } ?: emptyList())
                }
                .subscribe({ (phone, keycodeList) ->

                    if (adapter != null) {
                        adapter?.list = processList(keycodeList)
                        adapter?.notifyDataSetChanged()
                    } else {

                        // Item clicks open keycode details for the tapped position and item, with
                        // the phone number taken from this first emission.
                        adapter = KeycodeListAdapter(recyclerView.context, isRightToLeft,
                                { position, item ->
                                    navigator?.showScreen(fragmentMaker.keycodeDetails(accountQid, accountUuid,
                                            accountLastUpdated, position, item, phone))
                                },
                                { IntUtils.getDpToPx(it) },
                                processList(keycodeList))
                        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        // adapter was assigned just above, so the assertion holds; specMaker
                        // supplies the decoration's child measure specs.
                        recyclerView.addItemDecoration(StickHeaderItemDecoration(adapter!!,
                                specMaker))
                        recyclerView.adapter = adapter

                        // Position 0 is already the top, so no scroll is needed.
                        if (itemPosition != 0) {

                            recyclerView.scrollToPosition(itemPosition)
                        }

                    }

                }, {
                    complexExceptionReporter.errorDialog(activity, it)
                })
        )
    }

    // Inserts a date header before each run of keycodes sharing a local date, or a null placeholder
    // when no keycode has a date, and appends the footer text.
    private fun processList(keycodes: List<Any?>): MutableList<Any?> {

        // True only if some element is a Keycode with an effectiveWhen; otherwise no date headers
        // are built.
        val hasKeycodes = keycodes.any {
            if (it is Keycode) {
                return@any it.effectiveWhen != null
            } else {

                return@any false
            }
        }

        val newList = keycodes.toMutableList()

        if (!hasKeycodes) {

            newList.add(0, null)
        } else {
            var compareDate: Iso8601Value? = null
            var index = 0
            // Walks only the leading run of Keycode elements. After a header is inserted, index++
            // leaves index on the same keycode, which is checked again, now matches compareDate
            // and is stepped over. Example: [A(d1), B(d1), C(d2)] becomes [d1, A, B, d2, C].
            while (newList.getOrNull(index) is Keycode) {

                val date = (newList[index] as Keycode).effectiveWhen

                if (((compareDate == null && date != null) || (compareDate != null) && date == null) ||
                        (date != null && !date.isSameLocalDateAs(compareDate))) {

                    newList.add(index++, date)
                    compareDate = date
                } else {

                    index += 1
                }
            }
        }

        // The footer is appended in both branches, so the list is never empty.
        newList.add(recyclerView.context.getString(R.string.last_3_keycode_on_account))

        return newList
    }

    /**
     * Pairs with onResume, which adds new subscriptions on each call.
     */
    fun onPause() {
        clear()
    }
}
