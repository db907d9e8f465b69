package za.ui.fragment.stock

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.google.gson.Gson
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.LocationReader
import za.NetworkMonitor
import za.PhotoImageLoader
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.cyvevan.FormCollectionContext
import za.cyvevan.StockTransferEntry
import za.cyvevan.StockUnitStatus
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.sollelor.PaygClockHourMoneyConsumer
import za.ui.ColoredStatusCard
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.card.PairedText
import za.ui.dialog.ButtonParameters
import za.ui.dialog.DialogBuilder
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * One stock unit: its state and details, and what the user may do with it. A unit in their stock
 * can start a registration, be sent to an agent or get a new condition; one they sent can be
 * called back. The stored copy shows at once; the server's copy is fetched when none is stored
 * or when asked to.
 */
class StockDetails(
    private val activity: Activity,
    private val arguments: Bundle?,
    private val unsyncedBanner: BannerCardView,
    private val cancelSendButton: Button,
    getColorCompat: (Int) -> Int,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>,
    private val context: Context,
    private val dialogBuilder: DialogBuilder,
    private val exceptionHandler: ComplexExceptionReporter,
    private val formBuilderContext: FormCollectionContext,
    private val fragmentMaker: FragmentMaker,
    private val gson: Gson,
    private val imageLoader: PhotoImageLoader,
    isRightToLeft: Boolean,
    private val recentKeycode: AccordionCardView,
    locationReader: LocationReader,
    private val navigator: Navigator,
    networkUtils: NetworkUtils,
    networkMonitor: NetworkMonitor,
    private val persistence: Persistence,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val registerButton: Button,
    requestMaker: RequestMaker,
    rootView: LinearLayout,
    private val sendButton: Button,
    private val stockDetailBox: View,
    private val statusCard: ColoredStatusCard,
    private val stockStatusQid: String?,
    timeReader: OfflineTimeReader,
    private val toolbarBuilder: ToolbarBuilder,
    private val unitDetails: AccordionCardView,
    private val unitQid: String?,
    private val updateConditionButton: Button,
) : DisposableHolder by DisposableHolder.Impl() {

    private val transferSender = StockTransferSender(requestMaker, persistence)

    fun onResume() {
        toolbarBuilder.clearMenu().withBackButton().title(R.string.stock_unit)
        unsyncedBanner.visibility = View.GONE
        recentKeycode.visibility = View.GONE
        disposables.add(
            completionObservable
                .filter { it.first.jobType == JobType.STOCK_UNIT_STATUS_GET || it.first.jobType == JobType.STOCK_GET }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (_, error) -> if (error == null) fetchFromDatabase(false) else exceptionHandler.errorDialog(activity, error) }
        )
        fetchFromDatabase(arguments?.getBoolean("KEY_ALWAYS_FETCH") == true)
    }

    fun onPause() {
        clear()
    }

    private fun fetchFromDatabase(alwaysFetch: Boolean) {
        val qid = stockStatusQid ?: return
        databaseDisposable?.dispose()
        databaseDisposable = persistence.observe { listOfNotNull(getStockUnitStatus(qid)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found ->
                found.firstOrNull()?.let(::render)
                if (found.isEmpty() || alwaysFetch) {
                    // Asked once: the fetch's completion reads the store again.
                    arguments?.putBoolean("KEY_ALWAYS_FETCH", false)
                    refreshIntentServiceMaker.stockUnitStatusRefresh(qid)
                }
            }, { exceptionHandler.errorDialog(activity, it) })
    }

    private fun render(status: StockUnitStatus) {
        val unit = status.embedded?.unit
        val session = persistence.session
        val userQid = persistence.loggedInUserQid
        val isHeld = status.state == StockUnitStatus.State.IN_STOCK && status.ownerQid == userQid
        val isSent = status.state == StockUnitStatus.State.IN_TRANSIT && status.ownerQid == userQid
        val isAllowed = status.isAllowedByLimit(persistence.getStockHoldingThreshold())

        statusCard.initFor(status.state)
        stockDetailBox.visibility = View.VISIBLE
        unitDetails.configureTitle(status.productDisplayName)
        unitDetails.setInfo(
            imageLoader,
            pairs = listOfNotNull(
                PairedText(name = context.getString(R.string.unit_number), value = status.accountNumber.orEmpty()),
                unit?.serialNumber?.let { PairedText(name = context.getString(R.string.serial_number), value = it) },
                unit?.let { PairedText(name = context.getString(R.string.condition), value = it.getConditionDisplayName(context)) },
                PairedText(name = context.getString(R.string.owner), value = status.ownerFullName),
                status.takeIf { it.state == StockUnitStatus.State.IN_TRANSIT }
                    ?.let { PairedText(name = context.getString(R.string.recipient), value = it.receiverFullName) },
            )
        )

        registerButton.show(isHeld && isAllowed && session?.isRegistrationAllowed == true) { register() }
        sendButton.show(isHeld && isAllowed && session?.isStockSendAllowed == true) {
            StockTransferEntry.from(status)?.let {
                navigator.showScreen(fragmentMaker.selectRecentUser(FragmentCreationContext.SEND_STOCK, arrayListOf(it)))
            }
        }
        cancelSendButton.show(isSent && session?.isStockSendAllowed == true) { confirmCancelSend(status) }
        updateConditionButton.show(isHeld && unit?.qid != null && session?.isUnitConditionEditAllowed == true) {
            formBuilderContext.clear()
            navigator.showScreen(
                fragmentMaker.unitConditionOptionList(
                    creationContext = FragmentCreationContext.STOCK_DETAILS,
                    stockStatusQid = status.qid,
                    unitQid = unit?.qid ?: unitQid!!
                )
            )
        }
    }

    private fun Button.show(visible: Boolean, onClick: () -> kotlin.Unit) {
        visibility = if (visible) View.VISIBLE else View.GONE
        setOnClickListener { onClick() }
    }

    /** A new registration starts with the choice of product group; this unit is then picked from stock. */
    private fun register() {
        formBuilderContext.clear()
        AsyncFormActor(persistence, PaygClockHourMoneyConsumer()).startForm(context, gson = gson, formCollectionContext = formBuilderContext)
        navigator.showScreen(fragmentMaker.list(FragmentCreationContext.REGISTRATION, 0, isProductGroupSelect = true))
    }

    private fun confirmCancelSend(status: StockUnitStatus) {
        dialogBuilder.show(
            activity,
            context.getString(R.string.cancel_send_body, status.accountNumber, status.receiverFullName),
            ButtonParameters(R.id.cancel_button, context.getString(R.string.cancel), null),
            ButtonParameters(android.R.id.button1, context.getString(R.string.cancel_send), { cancelSend(status) }),
            context.getString(R.string.cancel_send)
        )
    }

    private fun cancelSend(status: StockUnitStatus) {
        navigator.showLoadingScreen()
        disposables.add(
            transferSender.send("CANCEL", status.accountNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    navigator.hideLoadingScreen()
                    fetchFromDatabase(false)
                }, {
                    navigator.hideLoadingScreen()
                    exceptionHandler.errorDialog(activity, it)
                })
        )
    }
}
