package za.ui.fragment.sync.connection

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.privorix.agent.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import za.LocationReader
import za.RequestMaker
import za.brilera.UnitIdentityConsumerBase
import za.calnovan.NetworkUtils
import za.cyvevan.FormCollectionContext
import za.cyvevan.StockUnitStatus
import za.cyvevan.activation.unit_data.NumberUnitData
import za.cyvevan.registration.UnitSelection
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.jobs.HubActionJob
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.recycler.StockListAdapter
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * The agent's units in stock that fit (the product asked for, an allowed condition, not chosen
 * already); tapping one identifies it as if its number had been typed.
 */
class PickUnitFromStock(
    private val delegate: AsyncActivationActor,
    override val creationContext: FragmentCreationContext?,
    private val fragmentMaker: FragmentMaker,
    private val arguments: Bundle,
    private val persistence: Persistence,
    private val asyncFormActor: AsyncFormActor,
    private val accountNumbers: List<String>?,
    private val unitConditionQids: List<String>?,
    private val activity: Activity,
    private val context: Context,
    private val completionObservable: Observable<Pair<HubActionJob, Throwable?>>,
    private val complexExceptionReporter: ComplexExceptionReporter,
    private val formCollectionContext: FormCollectionContext,
    bundle: Bundle,
    private val gson: Gson,
    private val locationProvider: Navigator,
    private val locationReader: LocationReader,
    private val networkUtils: NetworkUtils,
    private val timeReader: OfflineTimeReader,
    private val recyclerView: RecyclerView,
    private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
    private val requestMaker: RequestMaker,
    private val stockAdapterMaker: (List<StockUnitStatus>, (StockUnitStatus) -> Unit, (StockUnitStatus) -> Unit) -> StockListAdapter,
    private val stockHeading: TextView,
    private val unitIdentityToolbar: ToolbarBuilder?,
    private val originalProductQid: String?,
    private val unitSelection: UnitSelection?,
) : DisposableHolder by DisposableHolder.Impl(),
    PostUnitSelectionBackHandler by PostUnitSelectionBackHandler.Impl(creationContext, formCollectionContext, locationProvider) {

    fun onResume() {
        unitIdentityToolbar?.clearMenu()?.withBackButton()?.title(R.string.pick_from_stock)
        stockHeading.setText(R.string.pick_from_stock)
        render()
        disposables.add(
            completionObservable.filter { it.first.jobType == JobType.STOCK_GET }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { render() }
        )
    }

    fun onPause() = clear()

    private fun render() {
        val chosen = accountNumbers.orEmpty()
        val units = persistence.stockList.filter { status ->
            val unit = status.embedded?.unit
            status.state == StockUnitStatus.State.IN_STOCK && unit != null && status.accountNumber !in chosen &&
                (originalProductQid == null || unit.productQid == originalProductQid) &&
                (unitConditionQids.isNullOrEmpty() || unit.conditionOptionQid in unitConditionQids)
        }
        recyclerView.adapter = stockAdapterMaker(units, ::pick, ::pick)
    }

    private fun pick(status: StockUnitStatus) {
        val unit = status.embedded?.unit ?: return
        locationProvider.showLoadingScreen()
        val consumer = UnitIdentityConsumerBase.Impl().getTransformer(
            activity, delegate, asyncFormActor, context, complexExceptionReporter, creationContext, formCollectionContext, arguments,
            fragmentMaker, gson, locationReader, locationProvider, networkUtils, persistence, refreshIntentServiceMaker, requestMaker,
            timeReader, unitSelection,
        )
        disposables.add(
            Observable.just(listOf(UnitIdentificationResult(null, unit, NumberUnitData(status.accountNumber ?: unit.defaultAccountNumber.orEmpty()))))
                .compose(consumer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {
                    locationProvider.hideLoadingScreen()
                    complexExceptionReporter.errorDialog(activity, it)
                })
        )
    }
}
