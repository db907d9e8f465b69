/*
 * Drives a screen for picking in-stock units to transfer: it loads the stock the logged-in user
 * owns, lists it, records the chosen entries in the argument bundle and then moves on to a
 * confirmation or recipient-picking screen. The constructor sets up the toolbar, titles, Next
 * button and adapter. onResume subscribes to the persisted stock list and marks entries already in
 * the payload as selected. The adapter calls onSelection for each toggle, which keeps the payload
 * and counter in step. onPause clears the subscriptions, so updates stop until onResume runs
 * again.
 */
package za.ui.fragment.stock

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privorix.agent.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import util.buildVersionIsAtLeast
import za.renlenix.ComplexExceptionReporter
import za.miratra.getCreationContext
import za.miratra.getRecipient
import za.cyvevan.Agent
import za.cyvevan.StockTransferEntry
import za.cyvevan.StockUnitStatus
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder

class StockMultiSelect(
    private val activity: Activity,
    private val arguments: Bundle,
    adapterMaker: ((StockTransferEntry, Boolean, Int) -> Unit) -> RecyclerView.Adapter<*>,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val context: Context?,
    private val fragmentMaker: FragmentMaker,
    private val navigator: Navigator?,
    private val nextButton: Button?,
    private val persistence: Persistence,
    private val recyclerView: RecyclerView?,
    private val subTitleTextView: TextView?,
    view: TextView?,
    builder: ToolbarBuilder?
) : DisposableHolder by DisposableHolder.Impl() {

    init {
        builder?.clearMenu()?.withBackButton()?.title(R.string.stock_select_units)
        nextButton?.setText(R.string.next)
        nextButton?.setOnClickListener {
            // When the bundle already names a recipient, go straight to confirmation with a copy
            // of the payload; otherwise open the recent-user picker, passing the same copy as
            // agentList.
            recipient?.also { user ->
                arrayOf(fragmentMaker.stockConfirmation(arrayListOf(*payload.toTypedArray()), user))
                    .also { next -> navigator?.showScreens(true, *next) }
            } ?: navigator?.showScreen(
                fragmentMaker.selectRecentUser(
                    context = arguments.getCreationContext(),
                    agentList = arrayListOf(*payload.toTypedArray())
                )
            )
        }
        view?.apply {
            setText(R.string.stock_unit_select_title)
        }
        subTitleTextView?.apply {
            text = context?.getString(R.string.stock_unit_counter, 0)
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter reports every toggle back through onSelection, along with the running total
        // of selected rows.
        recyclerView?.adapter = adapterMaker.invoke(this::onSelection)
    }

    /**
     * Read from the bundle on every access, using the typed overload on API 33 and above; when
     * nothing is stored, a new empty list is put under the same key so later edits in onSelection
     * act on the list the bundle holds.
     */
    private val payload: ArrayList<StockTransferEntry>
        get() = arguments.run {
            if (buildVersionIsAtLeast(33)) {
                getParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", StockTransferEntry::class.java)
            } else {
                getParcelableArrayList<StockTransferEntry>("KEY_STOCK_TRANSFER_PAYLOAD")
            }
        } ?: ArrayList<StockTransferEntry>().also {
            arguments.putParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", it)
        }

    private val recipient: Agent?
        get() = arguments.getRecipient()

    fun onResume() {
        navigator?.showLoadingScreen()
        disposables.add(
            persistence.observe { stockList }
                .map { list ->
                    list.mapNotNull { item ->
                        if (StockUnitStatus.State.IN_STOCK == item.state) {
                            // Only IN_STOCK items whose owner is the logged-in user survive; every
                            // other item maps to null and mapNotNull drops it.
                            if (persistence.loggedInUserQid == item.ownerQid) {
                                StockTransferEntry.from(item)
                            } else null
                        } else null
                    }
                }
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list: List<StockTransferEntry> ->
                    navigator?.hideLoadingScreen()

                    // The old item count is read before setList so the removal notice below covers
                    // the rows that were showing.
                    val adapter = recyclerView?.adapter as MultiSelectStockAdapter?
                    val previousCount = adapter?.itemCount ?: 0
                    adapter?.setList(list)
                    // were we in the middle of a selection of stock
                    // added mid flow?
                    var selectedCount = 0
                    // The selection array is indexed like the new list, and matching is by
                    // defaultAccountNumber; for example, if the payload holds two accounts and
                    // both appear in the list, two rows are marked, the counter shows 2 and Next
                    // is enabled.
                    list.forEachIndexed { index, entry ->
                        if (payload.any { it.defaultAccountNumber == entry.defaultAccountNumber }) {
                            adapter?.selectionArray?.set(index, true)
                            selectedCount += 1
                        }
                    }
                    nextButton?.apply {
                        isEnabled = selectedCount > 0
                    }
                    subTitleTextView?.apply {
                        text = this@StockMultiSelect.context?.getString(R.string.stock_unit_counter, selectedCount)
                    }
                    // Every old row is reported removed and every new row inserted, so the whole
                    // list redraws.
                    adapter?.notifyItemRangeRemoved(0, previousCount)
                    adapter?.notifyItemRangeInserted(0, list.size)
                }, { throwable: Throwable ->
                    navigator?.hideLoadingScreen()
                    // A failed load hides the spinner and shows an error dialog on the activity.
                    activity.apply { complexExceptionReporter.errorDialog(this, throwable) }
                }))
    }

    fun onPause() {
        clear()
    }

    /**
     * The adapter supplies totalSelected, so the button and counter follow its count rather than
     * the payload size; deselecting removes every payload entry with that account number,
     * duplicates included.
     */
    fun onSelection(entry: StockTransferEntry, selected: Boolean, totalSelected: Int) {
        nextButton?.isEnabled = totalSelected > 0
        subTitleTextView?.apply {
            text = this@StockMultiSelect.context?.getString(R.string.stock_unit_counter, totalSelected)
        }
        if (selected) {
            payload.add(entry)
        } else {
            payload.removeAll { it.defaultAccountNumber == entry.defaultAccountNumber }
        }
    }
}
