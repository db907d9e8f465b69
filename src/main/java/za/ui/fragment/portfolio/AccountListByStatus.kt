/*
 * Shows accounts split into three payment-state tabs plus a free-text search, on top of the shared
 * list behaviour in AccountList. The init block turns a tab name stored in the arguments Bundle
 * into a row filter, adds the three tabs, selects the matching one and then listens for tab
 * changes. Each tab change writes the tab name back into that same Bundle, rebuilds the filter and
 * calls updateUI. getFilter gives the search filter priority over the tab filter. Both filters
 * keep SpannableString rows, test AccountElement rows and drop everything else.
 */
package za.ui.fragment.portfolio

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.View.GONE
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import com.google.android.material.tabs.TabLayout
import extensions.orFalse
import io.reactivex.rxjava3.core.Observable
import za.renlenix.ComplexExceptionReporter
import za.miratra.setMode
import za.veldaro.EventProcessor
import za.cyvevan.AccountElement
import za.cyvevan.AccountState
import za.cyvevan.AccountState.DISABLED
import za.cyvevan.AccountState.ENABLED
import za.cyvevan.AccountState.OVERDUE
import za.cyvevan.AccountState.UNLOCKED
import za.ixvito.jobs.HubActionJob
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.fragment.portfolio.AccountListByStatus.Tab.LATE
import za.ui.fragment.portfolio.AccountListByStatus.Tab.ON_TIME
import za.ui.fragment.portfolio.AccountListByStatus.Tab.PAID_IN_FULL
import za.ui.recycler.AccountsAdapter

class AccountListByStatus(
    private val activity: Activity,
    adapterMaker: () -> AccountsAdapter,
    arguments: Bundle,
    observable: Observable<Pair<HubActionJob, Throwable?>>?,
    complexExceptionReporter: ComplexExceptionReporter,
    context: Context,
    private val currentTimeProvider: () -> Number,
    private val eventProcessor: EventProcessor,
    hideKeyboard: () -> Unit,
    navigator: Navigator,
    private val persistence: Persistence,
    recyclerView: RecyclerView,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val tabLayout: TabLayout?,
    private val toolbarBuilder: ToolbarBuilder?
) : AccountList(
    activity,
    adapterMaker,
    observable,
    complexExceptionReporter,
    context,
    hideKeyboard,
    navigator,
    persistence,
    recyclerView,
    refreshIntentServiceMaker,
    tabLayout,
    toolbarBuilder
) {
    init {
        (arguments.getString("KEY_TAB_NAME")?.let(Tab::valueOf)).let { tabId: Tab? ->
            currentFilter = filterForTab(tabId)
            tabLayout?.apply {
                // Each tab's tag holds its Tab constant, so the listener and getFilter can map a
                // selected tab back to a filter. The visible text comes from AccountState string
                // ids.
                val lateTab = newTab().let {
                    it.setText(AccountState.OVERDUE.stringId)
                    it.setTag(LATE)
                    addTab(it)
                    it
                }

                val earlyTab = newTab().let {
                    it.setText(AccountState.ENABLED.stringId)
                    it.setTag(ON_TIME)
                    addTab(it)
                    it
                }

                val onTimeTab = newTab().let {
                    it.setText(AccountState.UNLOCKED.stringId)
                    it.setTag(PAID_IN_FULL)
                    addTab(it)
                    it
                }
                setMode()

                // The when is exhaustive over Tab?, so adding a Tab constant forces a matching
                // branch here.
                when (tabId) {
                    null, LATE -> lateTab
                    ON_TIME -> earlyTab
                    PAID_IN_FULL -> onTimeTab
                }.select()

                // The listener is registered after the initial select(), so that first selection
                // does not call onTabSelected or updateUI.
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // Remember the chosen tab so it is restored when the list is rebuilt
                        arguments.putString("KEY_TAB_NAME", tab.tag.toString())
                        // tab.tag.toString() above stores the enum name, which valueOf parses back
                        // later. A tab without a Tab tag gives null here, which falls back to the
                        // LATE filter.
                        currentFilter = filterForTab(tab.tag as? Tab)
                        updateUI()
                    }

                    override fun onTabReselected(p0: TabLayout.Tab) {
                    }

                    override fun onTabUnselected(p0: TabLayout.Tab) {
                    }
                })
            }
        }

        setRecycler()
    }

    override fun setToolbar() {
        toolbarBuilder?.withBackButton()
            ?.title(R.string.my_accounts)
            ?.menu(R.menu.search_and_refresh_menu, {
                // The refresh menu action queues a forced account refresh instead of filtering.
                AccountRepository.refreshAccounts(
                    refreshIntentServiceMaker,
                    RefreshIntentServiceMaker.Urgency.FORCE_QUEUE,
                    true
                )
                true
            }, null, object : SearchView.OnQueryTextListener {
                // Filtering already happens on every text change, so submit adds nothing;
                // returning true tells SearchView the query was handled.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Every keystroke replaces the search filter. With empty text, contains("") is
                    // true for any non-null field, so every account with at least one unit number,
                    // serial number, name or phone passes.
                    searchFilter = makeSearchFilter(newText)
                    updateUI()
                    return true
                }
            }, { view: View, hasFocus: Boolean ->
                if (hasFocus) {
                    // On focus, the current query is applied at once; a view that is not a
                    // SearchView gives empty text. The tabs are hidden because the search filter
                    // now overrides the tab filter in getFilter.
                    searchFilter = makeSearchFilter(
                        if (view is SearchView) {
                            view.query.toString()
                        } else {
                            ""
                        }
                    )

                    tabLayout.apply {
                        this?.visibility = GONE
                    }

                    eventProcessor.searchFilterExpanded()
                    updateUI()
                }
            })
            ?.syncedWhenSubtitle(persistence.clientListCacheTime)
    }

    override fun getFilter(): ((Any) -> Boolean)? {
        // For example, with search text "07" and the LATE tab selected, the search filter wins, so
        // on-time accounts whose phone contains "07" also show.
        return searchFilter ?: currentFilter ?: filterForTab(
            tabLayout?.let { tabLayout: TabLayout ->
                tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? Tab
            }
        )
    }

    private fun makeSearchFilter(text: String): (Any) -> Boolean = { account: Any ->
        when (account) {
            is AccountElement -> {
                // Unit numbers, serial numbers and client name match case-insensitively; the phone
                // number must match exactly as typed. Null lists or fields count as no match
                // through orFalse. For example, "ab" matches the unit "XAB12".
                account.unitNumberList?.any { unitNumber ->
                    unitNumber.contains(text, ignoreCase = true)
                }.orFalse() || account.serialNumberList?.any { serialNumber ->
                    serialNumber.contains(text, ignoreCase = true)
                }.orFalse() || account.clientName?.contains(text, ignoreCase = true).orFalse()
                        || account.clientPhoneNumber?.contains(text).orFalse()
            }
            is SpannableString -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun filterForTab(tab: Tab?): (Any) -> Boolean = { account: Any ->
        when (account) {
            is AccountElement -> {
                // The state is recomputed from the current time on every filter pass, so an
                // account can move between tabs as time passes with no change to its data.
                account.computedState(currentTimeProvider().toLong()).let { accountState: AccountState ->
                    when (tab) {
                        // LATE groups both DISABLED and OVERDUE accounts.
                        LATE, null -> listOf(DISABLED, OVERDUE).contains(accountState)
                        ON_TIME -> accountState == ENABLED
                        PAID_IN_FULL -> accountState == UNLOCKED
                    }
                }
            }
            is SpannableString -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The constant names are stored as strings under KEY_TAB_NAME, so renaming one makes older
     * stored values fail in valueOf.
     */
    enum class Tab {
        LATE, ON_TIME, PAID_IN_FULL
    }
}
