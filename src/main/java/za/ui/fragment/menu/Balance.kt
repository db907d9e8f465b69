/*
 * Drives a balance screen with two tabs: a per-currency summary and a transaction list grouped by
 * date. onResume asks for background refreshes, shows the loading screen and reads both data sets
 * from persistence. The transaction subscriber then builds the tabs, toolbar and list adapter on
 * the main thread, and each completed refresh job triggers fresh reads. Choosing a tab only
 * switches which containers are visible and which cache time the toolbar subtitle shows. Every
 * subscription goes into the delegated disposables, so onPause has to follow each onResume to stop
 * them from piling up.
 */
package za.ui.fragment.menu

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R
import com.google.android.material.tabs.TabLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.Currency
import za.renlenix.ComplexExceptionReporter
import za.miratra.IntUtils
import za.miratra.setMode
import za.miratra.show
import za.veldaro.EventProcessor
import za.cyvevan.Balances
import za.cyvevan.DecimalValue
import za.cyvevan.Iso8601Value
import za.cyvevan.Transaction
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.recycler.StickHeaderItemDecoration
import za.ui.recycler.TransactionListAdapter

/**
 * tabLayout, persistence and balanceContainer must be non-null once data arrives, because
 * setupToolbar, buildResult and the balance subscriber dereference them with !!.
 */
class Balance(private val activity: Activity, private val balanceContainer: LinearLayout?, private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>?, private val complexExceptionReporter: ComplexExceptionReporter, private val context: Context, private val eventProcessor: EventProcessor, private val fromDetailsFragment: Boolean, private val fragmentMaker: FragmentMaker, private val inflater: LayoutInflater, private val isRightToLeft: Boolean, private val itemPosition: Int, private val navigator: Navigator, private val persistence: Persistence?, private val refreshIntentServiceMaker: RefreshIntentServiceMaker, private val specMaker: (Int, Int, Int, Int) -> Int, private val tabLayout: TabLayout?, private val toolbarBuilder: ToolbarBuilder, private val transactionTitlesContainer: LinearLayout?, private val recyclerView: RecyclerView?) : DisposableHolder by DisposableHolder.Impl() {

  fun onResume() {
    // Resuming asks for ONE_TIME refreshes with AS_NEEDED urgency, unlike the toolbar's
    // FORCE_QUEUE ones. Their outcomes arrive later through completionObservable.
    refreshIntentServiceMaker.sessionRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.AS_NEEDED)
    refreshIntentServiceMaker.transactionRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.AS_NEEDED)
    // Only the transaction subscriber hides this screen, either when data arrives or when it
    // reports an error.
    navigator.showLoadingScreen()
    fetchTransactionsFromDatabase()
    fetchBalanceFromDatabase()
    listenForCompletedJobs()
  }


  /**
   * These values are used as tab tags, and the selection listener dispatches on them rather than
   * on tab positions.
   */
  enum class BalancesFragmentTab {
    SUMMARY, TRANSACTIONS
  }

  private fun listenForCompletedJobs() {
    // When completionObservable is null, the safe-call chain yields null and ?: return exits
    // before add, so nothing is subscribed.
    disposables.add(
        completionObservable
            ?.filter {
              // Only these four job types change data this screen shows; jobs of any other type
              // are ignored.
              it.first.jobType in arrayOf(JobType.PAYMENT_PUT, JobType.REGISTRATION_PUT, JobType.SESSION_GET, JobType.TRANSACTION_GET)
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { (_, error) ->
              when (error) {
                // A successful job reloads both data sets from persistence instead of using
                // anything carried by the job itself.
                null -> {
                  fetchTransactionsFromDatabase()
                  fetchBalanceFromDatabase()
                }
                else -> complexExceptionReporter.errorDialog(activity, error)
              }
            } ?: return)
  }

  private fun setupToolbar() {
    toolbarBuilder
        .clearMenu()
        .menu(R.menu.refresh_menu, {
          // The menu's refresh item forces both refreshes into the queue, whatever the urgency
          // rules would otherwise decide.
          refreshIntentServiceMaker.sessionRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE, true)
          refreshIntentServiceMaker.transactionRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE, true)
          true
        }, null)
        .withBackButton()
        .title(R.string.balance)
        .run {
          // Tab position 0 is the summary tab, so it shows the balances cache time and the
          // transactions tab shows the transactions cache time. Before any tabs exist, the
          // balances time is used.
          if (tabLayout!!.tabCount > 0) {
            when (tabLayout.selectedTabPosition) {
              0 -> syncedWhenSubtitle(persistence!!.balancesCacheTime)
              else -> syncedWhenSubtitle(persistence!!.transactionsCacheTime)
            }
          } else {
            syncedWhenSubtitle(persistence!!.balancesCacheTime)
          }
        }
  }


  // Inserts a date header before each run of same-day transactions and a closing footer line.
  private fun processList(list: List<Any?>): List<Any?> {
    // The 45-day value only feeds the empty-list and footer messages; nothing here filters
    // transactions by date.
    val days = 45
    if (list.isEmpty()) {
      // An empty input returns just this message, with no headers and no footer.
      return listOf(context.getString(R.string.no_transaction_after, days))
    }

    return list.toMutableList().let { transactions ->
      val numberOfDays = transactions.count { (it as? Transaction)?.createdWhen != null }
      // If no transaction has a createdWhen, a single null header goes in front instead of per-day
      // headers.
      if (numberOfDays == 0) {
        transactions.add(0, null)
      } else {
        var transaction = list.getOrNull(0) as? Transaction
        var index = 0
        var lastDay: Iso8601Value? = null
        // Headers are inserted in place, so index always lands on the transaction just handled
        // before ++index steps past it. Example: [A(Mon), B(Mon), C(Tue)] becomes [Mon, A, B, Tue,
        // C]. A inserts Mon at 0, B matches Mon, and C inserts Tue at 3. The walk stops at the
        // first element that is not a Transaction.
        while (transaction != null) {
          with(transaction.createdWhen) {
            // A header is added at the first dated entry, at a switch from dated to undated (as a
            // null header) and at each change of local date. isSameLocalDateAs is only reached
            // when both values are non-null.
            if (lastDay == null && this != null
                || lastDay != null && this == null
                || this != null && !isSameLocalDateAs(lastDay)) {
              transactions.add(index++, this)
              lastDay = this
            }
            transaction = transactions.getOrNull(++index) as? Transaction
          }
        }
      }
        // The footer is appended after either branch, so the null-header case gets one too. A list
        // of 10000 or more gets the maximum-history text, judged by the original size without
        // headers.
        transactions.add(when {
          list.size >= 10000 -> {
            context.getString(R.string.end_of_transaction_history_max)
          }
          else -> {
            context.getString(R.string.end_of_x_day_history, days)
          }
        })
        transactions
    }
  }

  private fun fetchBalanceFromDatabase() {
    // Observable.just evaluates its argument immediately, so the limit and balances are read on
    // the calling thread; subscribeOn(io) only moves the emission.
    val cashCollectionLimit = persistence?.session?.user?.cashCollectionLimit
    disposables.add(
        Observable
            .just(androidx.core.util.Pair.create(cashCollectionLimit, persistence?.balances))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ limitAndBalances ->
              balanceContainer!!.removeAllViews()
              // The container is emptied first, so repeated reloads replace the rows rather than
              // appending to them.
              buildResult(limitAndBalances.first, limitAndBalances.second!!).forEach(balanceContainer::addView)
            }, {
              complexExceptionReporter.errorDialog(activity, it)
            }
            ))
  }

  private fun fetchTransactionsFromDatabase() {
    persistence
        ?.observe { transactionList }
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe({ transactionList ->
          setupTabLayout()
          // These run on every emission. setupTabLayout adds tabs only when none exist, and
          // setupToolbar refreshes the subtitle with the latest cache time.
          setupToolbar()
          navigator.hideLoadingScreen()
          // The unsynced flag comes from the raw list, before headers and the footer are mixed in.
          val willHaveUnsyncedEntries = transactionList.any { it.isUnsynced }
          // A new adapter is built for each emission from the processed list, so its positions
          // count header and footer rows.
          adapter = TransactionListAdapter(
              isAnyUnsynced = willHaveUnsyncedEntries,
              context = context,
              isRightToLeft = isRightToLeft,
              onClick = { position, transaction ->
                eventProcessor.touchTransactionListItem(transaction.paymentPutUuid, transaction.registrationPutUuid, transaction.qid)
                navigator.showScreen(fragmentMaker.transactionDetailsFragment(position, transaction.paymentPutUuid, transaction.registrationPutUuid, transaction.qid))
              },
              dpToPx = { IntUtils.getDpToPx(it) },
              list = processList(transactionList).toMutableList()
          )
          recyclerView?.layoutManager = LinearLayoutManager(context)
          // Indices are collected from the highest down and removed in that order, so each removal
          // leaves the lower indices valid. This drops the decoration bound to the previous
          // adapter before one for the new adapter is added.
          recyclerView?.let { rv ->
            (rv.itemDecorationCount - 1 downTo 0)
                .filter { rv.getItemDecorationAt(it) is StickHeaderItemDecoration }
                .forEach { rv.removeItemDecorationAt(it) }
          }
          recyclerView?.addItemDecoration(StickHeaderItemDecoration(adapter!!, specMaker))
          recyclerView?.adapter = adapter
          // An itemPosition of 0 means no scroll. Otherwise scrollToPosition indexes the adapter's
          // processed list, headers included.
          if (itemPosition != 0) {
            recyclerView?.scrollToPosition(itemPosition)
          }
        }, {
          navigator.hideLoadingScreen()
          complexExceptionReporter.errorDialog(activity, it)
        })?.let { disposables.add(it) }
  }


  /**
   * Remaining credit per currency is prepaidFor - balanceOwed + limit. With prepaid 20, owed 50
   * and limit 100, that gives 70 and an elaboration row. With owed 150 and nothing prepaid, it
   * gives -50, which shows the limit message instead. Owed, credit and limit rows are sorted by
   * currency, while remaining rows keep the input order.
   */
  private fun buildResult(cashCollectionLimit: DecimalValue?, balances: Balances): List<TextView> {
    val viewList = mutableListOf<TextView>()
    val balancesOwed = mutableListOf<Pair<Currency, Double>>()
    val prepaidForList = mutableListOf<Pair<Currency, Double>>()
    val remainingList = mutableListOf<Pair<Currency, String>>()
    val cashCollectionLimitList = mutableListOf<Pair<Currency, Double>>()


    balances.balanceList.forEach {
      if (it.balanceOwed > 0) {
        balancesOwed += (it.currency to it.balanceOwed)
      }
      if (it.prepaidFor > 0) {
        prepaidForList += (it.currency to it.prepaidFor)
      }
      if (cashCollectionLimit != null) {
        val updatedCashCollectionLimit = (it.prepaidFor - it.balanceOwed + cashCollectionLimit.asDouble)
        if (updatedCashCollectionLimit > 0) {
          remainingList += (it.currency to
              context.getString(R.string.balance_remaining_elaboration).format(it.currency.format(updatedCashCollectionLimit))
              )
        } else {
          remainingList += (it.currency to context.getString(R.string.cash_collection_limit_message))
        }
        if (cashCollectionLimit.asDouble > 0) {
          cashCollectionLimitList += (it.currency to cashCollectionLimit.asDouble)
        }
      }
    }

    val compareFirsts = Comparator<Pair<Currency, Any>> { a, b ->
      a.first.compareTo(b.first)
    }

    balancesOwed.sortWith(compareFirsts)
    prepaidForList.sortWith(compareFirsts)
    cashCollectionLimitList.sortWith(compareFirsts)


    viewList += (inflater.inflate(R.layout.row_balance_title, balanceContainer, false) as TextView).apply {
      setText(R.string.balance)
    }

    if (balancesOwed.isNotEmpty()) {
      balancesOwed.forEach { (currency, balanceOwed) ->
        viewList += (inflater.inflate(R.layout.row_balance, balanceContainer, false) as TextView).apply {
          text = context.getString(R.string.you_owe).format(currency.format(balanceOwed))
          // Owed rows get their own text colour; credit rows keep the layout's colour.
          setTextColor(-65536)
        }
      }
    }
    if (prepaidForList.isNotEmpty()) {
      prepaidForList.forEach { (currency, prepaidFor) ->
        viewList += (inflater.inflate(R.layout.row_balance, balanceContainer, false) as TextView).apply {
          text = context.getString(R.string.you_have_in_credit).format(currency.format(prepaidFor))
        }
      }
    }
    // With neither owed nor credit entries, one row shows zero in the session's default currency,
    // which requires a session to be present.
    if (prepaidForList.isEmpty() && balancesOwed.isEmpty()) {
      viewList += (inflater.inflate(R.layout.row_balance, balanceContainer, false) as TextView).apply {
        text = persistence!!.session!!.defaultCurrency.format(0.0)
      }
    }

    // The limit section appears only for a non-null, positive limit, with one row per currency
    // that all show the same amount.
    if (cashCollectionLimitList.isNotEmpty()) {
      viewList += (inflater.inflate(R.layout.row_balance_title, balanceContainer, false) as TextView).apply {
        setText(R.string.cash_collection_limit)
      }
      cashCollectionLimitList.forEach { (currency, cashCollectionLimit) ->
        viewList += (inflater.inflate(R.layout.row_balance, balanceContainer, false) as TextView).apply {
          if (cashCollectionLimit > 0) {
            text = currency.format(cashCollectionLimit)
          }
        }
      }
    }
    if (remainingList.isNotEmpty()) {
      // No text is set on this heading here, so it shows whatever its layout defines.
      viewList += (inflater.inflate(R.layout.row_balance_title, balanceContainer, false) as TextView)
      remainingList.forEach { (_, remaining) ->
        viewList += (inflater.inflate(R.layout.row_balance, balanceContainer, false) as TextView).apply {
          text = remaining
        }
      }
    }
    return viewList
  }


  private fun setupTabLayout() {
    tabLayout?.apply {
      show()
      // Tabs and the listener are added only while the layout has no tabs, so repeated emissions
      // add no duplicates.
      if (this.tabCount == 0) {
        addTab(this.newTab().setTag(BalancesFragmentTab.SUMMARY).setText(R.string.summary))
        addTab(this.newTab().setTag(BalancesFragmentTab.TRANSACTIONS).setText(R.string.transactions))
        setMode()
        addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
              override fun onTabReselected(tab: TabLayout.Tab?) {
              }

              override fun onTabUnselected(tab: TabLayout.Tab?) {
              }

              // The subtitle is refreshed first, because setupToolbar reads the newly selected
              // position.
              override fun onTabSelected(tab: TabLayout.Tab) {
                setupToolbar()
                when (tab.tag) {
                  BalancesFragmentTab.SUMMARY -> renderSummary()
                  BalancesFragmentTab.TRANSACTIONS -> renderTransactions()
                }
              }
            })
        // On arrival from the transaction details screen, the first setup opens the transactions
        // tab at position 1.
        if (fromDetailsFragment) {
          getTabAt(1)?.let {
            it.select()
            renderTransactions()
          }
        }
      }
    }
  }

  private fun renderTransactions() {
    // Only visibility changes here; the list and the summary rows stay populated while hidden.
    balanceContainer?.visibility = View.GONE
    transactionTitlesContainer?.visibility = View.VISIBLE
    recyclerView?.visibility = View.VISIBLE
  }

  private fun renderSummary() {
    balanceContainer?.visibility = View.VISIBLE
    transactionTitlesContainer?.visibility = View.GONE
    recyclerView?.visibility = View.GONE
  }

  /**
   * Holds the latest adapter, which each transaction emission replaces and hands to the
   * sticky-header decoration.
   */
  private var adapter: TransactionListAdapter? = null

  fun onPause() {
    // Releases the subscriptions collected in disposables through the DisposableHolder delegate;
    // without this, each onResume would stack another set.
    clear()
  }
}
