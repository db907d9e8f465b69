package za.ui.fragment.stock

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.RequestMaker
import za.cyvevan.StockSummaryRow
import za.cyvevan.StockTransferEntry
import za.cyvevan.StockUnitStatus
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.setMode
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.dialog.DialogBuilder
import za.ui.recycler.StockListAdapter
import za.ui.recycler.StockSummaryAdapter
import za.veldaro.EventProcessor
import za.zalneren.Persistence

/**
 * The user's stock in three tabs: a summary per product, the units in stock, and the units in
 * transit (sent by the user, or sent to the user and waiting to be accepted). Above them the
 * total in stock and the user's holding limit; below, adding and sending stock.
 */
class StockList(
    private val activity: Activity,
    private val startButton: Button,
    private val bundle: Bundle?,
    private val centerText: TextView,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>,
    private val exceptionHandler: ComplexExceptionReporter,
    private val context: Context,
    dialogBuilder: DialogBuilder,
    eventProcessor: EventProcessor,
    private val fragmentMaker: FragmentMaker,
    private val dailyStockLimitText: TextView,
    private val navigator: Navigator,
    private val persistence: Persistence,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val endButton: Button,
    private val recycler: RecyclerView,
    requestMaker: RequestMaker,
    private val tabs: TabLayout,
    private val buttonsHolder: View,
    private val toolbarBuilder: ToolbarBuilder,
    private val totalUnits: TextView,
    private val spannableStringMaker: (String) -> SpannableString,
    private val stockListMaker: (List<StockUnitStatus>, (StockUnitStatus) -> Unit, (StockUnitStatus) -> Unit) -> StockListAdapter,
    private val summaryAdapterMaker: (MutableList<StockSummaryRow>) -> StockSummaryAdapter,
) : DisposableHolder by DisposableHolder.Impl() {

    enum class Tab { SUMMARY, IN_STOCK, IN_TRANSIT }

    val handlesBackPress: Boolean get() = false

    private val transferSender = StockTransferSender(requestMaker, persistence)

    private var stock: List<StockUnitStatus> = listOf()

    private var chosenTab: Tab? = null

    private var tab: Tab
        get() = chosenTab ?: Tab.entries.find { it.name == bundle?.getString("KEY_TAB_NAME") } ?: Tab.IN_STOCK
        set(value) { chosenTab = value; bundle?.putString("KEY_TAB_NAME", value.name) }

    init {
        recycler.layoutManager = LinearLayoutManager(context)
        val session = persistence.session
        startButton.visibility = if (session?.isStockAddAllowed == true) View.VISIBLE else View.GONE
        endButton.visibility = if (session?.isStockSendAllowed == true) View.VISIBLE else View.GONE
        buttonsHolder.visibility = if (session?.isStockAddAllowed == true || session?.isStockSendAllowed == true) View.VISIBLE else View.GONE
        startButton.setOnClickListener { addStock() }
        endButton.setOnClickListener {
            // The selection is kept in the arguments' payload list, so the list goes in from the start.
            navigator.showScreen(
                fragmentMaker.stockMultiSelect(
                    bundleOf(
                        "KEY_CREATION_CONTEXT" to FragmentCreationContext.SEND_STOCK,
                        "KEY_STOCK_TRANSFER_PAYLOAD" to arrayListOf<StockTransferEntry>()
                    )
                )
            )
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selected: TabLayout.Tab) {
                tab = selected.tag as Tab
                render()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    fun onResume() {
        toolbarBuilder.clearMenu().withBackButton().menu(R.menu.refresh_menu, {
            refreshIntentServiceMaker.stockRefresh(RefreshIntentServiceMaker.Mode.ONE_TIME, RefreshIntentServiceMaker.Urgency.FORCE_QUEUE)
            true
        }).title(R.string.my_stock).syncedWhenSubtitle(persistence.stockListCacheTime)
        refreshIntentServiceMaker.stockRefresh(
            RefreshIntentServiceMaker.Mode.ONE_TIME,
            if (bundle?.getBoolean("KEY_FORCE_REFRESH") == true) RefreshIntentServiceMaker.Urgency.FORCE_QUEUE
            else RefreshIntentServiceMaker.Urgency.AS_NEEDED
        )
        // The forced refresh is asked for once; coming back to the list reads what is stored.
        bundle?.putBoolean("KEY_FORCE_REFRESH", false)
        disposables.add(
            completionObservable
                .filter { it.first.jobType == JobType.STOCK_GET || it.first.jobType == JobType.STOCK_UNIT_STATUS_GET }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (_, error) ->
                    if (error == null) fetchFromDatabase() else exceptionHandler.errorDialog(activity, error)
                }
        )
        fetchFromDatabase()
    }

    fun onPause() {
        clear()
    }

    private fun fetchFromDatabase() {
        databaseDisposable?.dispose()
        databaseDisposable = persistence.observe { stockList }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                stock = it
                toolbarBuilder.syncedWhenSubtitle(persistence.stockListCacheTime)
                render()
            }, { exceptionHandler.errorDialog(activity, it) })
    }

    private fun inStock() = stock.filter { it.state == StockUnitStatus.State.IN_STOCK }

    private fun inTransit() = stock.filter { it.state == StockUnitStatus.State.IN_TRANSIT }

    private fun render() {
        val held = inStock()
        totalUnits.text = spannableStringMaker(context.resources.getQuantityString(R.plurals.stock_total_units, held.size, held.size))
        val limit = persistence.session?.user?.stockHoldingLimit
        dailyStockLimitText.visibility = if (limit == null) View.GONE else View.VISIBLE
        limit?.let { dailyStockLimitText.text = context.getString(R.string.stock_holding_limit, it) }
        renderTabs()
        val (count, adapter) = when (tab) {
            Tab.SUMMARY -> StockUnitStatus.createSummaryFrom(held.toMutableList(), persistence.loggedInUserQid)
                .let { it.size to summaryAdapterMaker(it) }
            Tab.IN_STOCK -> held.size to stockListMaker(held, ::accept, ::showDetails)
            Tab.IN_TRANSIT -> inTransit().let { it.size to stockListMaker(it, ::accept, ::showDetails) }
        }
        recycler.adapter = adapter
        centerText.visibility = if (count == 0) View.VISIBLE else View.GONE
        centerText.setText(R.string.stock_empty)
    }

    /** The tabs are built again with their counts; the one last chosen stays selected. */
    private fun renderTabs() {
        val chosen = tab
        val counts = mapOf(Tab.SUMMARY to null, Tab.IN_STOCK to inStock().size, Tab.IN_TRANSIT to inTransit().size)
        if (tabs.tabCount == 0) {
            Tab.entries.forEach { tabs.addTab(tabs.newTab().setTag(it), false) }
            tabs.setMode()
        }
        Tab.entries.forEachIndexed { i, t ->
            tabs.getTabAt(i)?.text = when (t) {
                Tab.SUMMARY -> context.getString(R.string.summary)
                Tab.IN_STOCK -> context.getString(R.string.stock_tab_in_stock, counts[t])
                Tab.IN_TRANSIT -> context.getString(R.string.stock_tab_in_transit, counts[t])
            }
        }
        if (tabs.selectedTabPosition != chosen.ordinal) tabs.getTabAt(chosen.ordinal)?.select()
    }

    private fun showDetails(status: StockUnitStatus) {
        navigator.showScreen(fragmentMaker.stockDetailsFragment(status.qid, status.embedded?.unit?.qid))
    }

    /** A unit sent to the user joins their stock. */
    private fun accept(status: StockUnitStatus) {
        navigator.showLoadingScreen()
        disposables.add(
            transferSender.send("ACCEPT", status.accountNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    navigator.hideLoadingScreen()
                    fetchFromDatabase()
                }, {
                    navigator.hideLoadingScreen()
                    exceptionHandler.errorDialog(activity, it)
                })
        )
    }

    /** No stock is added while the user holds units for longer than their limit. */
    private fun addStock() {
        if (persistence.getStockHoldingThreshold()?.isNotEmpty() == true) {
            exceptionHandler.errorDialog(activity, ActivatorException(SupportCode.STOCK_OPERATION_NOT_ALLOWED))
            return
        }
        navigator.showScreen(
            fragmentMaker.syncProtocolScreen(
                context = FragmentCreationContext.ADD_STOCK,
                syncProtocolList = persistence.session?.syncProtocolList.orEmpty(),
                includeStock = false
            )
        )
    }
}
