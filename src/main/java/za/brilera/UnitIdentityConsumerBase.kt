package za.brilera

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable

import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

import za.LocationReader
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.cyvevan.FormCollectionContext
import za.cyvevan.Order
import za.cyvevan.StockTransferEntry
import za.cyvevan.StockUnitTransfer
import za.cyvevan.registration.UnitSelection
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.queue.RefreshIntentServiceMaker
import za.miratra.getOrder
import za.miratra.getParcelableArrayListCompat
import za.miratra.getRecipient
import za.pelnemex.OfflineTimeReader
import za.renlenix.ActivatorException
import za.renlenix.ComplexExceptionReporter
import za.renlenix.SupportCode
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.OrderNavigation
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * What follows a unit identified by typing or scanning, by the context that asked for it: the
 * account (existing account), the payment (payment), the replacement note (replacement), the form
 * (registration, prospect), the merchant's order, or the stock being added or sent.
 */
interface UnitIdentityConsumerBase {
    fun getTransformer(
        activity: Activity,
        actor: AsyncActivationActor,
        formActor: AsyncFormActor,
        context: Context,
        exceptionReporter: ComplexExceptionReporter,
        creationContext: FragmentCreationContext?,
        formCollectionContext: FormCollectionContext?,
        arguments: Bundle,
        fragmentMaker: FragmentMaker,
        gson: Gson,
        locationReader: LocationReader,
        navigator: Navigator?,
        networkUtils: NetworkUtils,
        persistence: Persistence,
        refreshIntentServiceMaker: RefreshIntentServiceMaker,
        requestMaker: RequestMaker,
        timeReader: OfflineTimeReader,
        unit: UnitSelection? = null,
    ): ObservableTransformer<List<UnitIdentificationResult>, *>

    class Impl : UnitIdentityConsumerBase, OrderNavigation {
        @Suppress("UNCHECKED_CAST")
        override fun getTransformer(
            activity: Activity,
            actor: AsyncActivationActor,
            formActor: AsyncFormActor,
            context: Context,
            exceptionReporter: ComplexExceptionReporter,
            creationContext: FragmentCreationContext?,
            formCollectionContext: FormCollectionContext?,
            arguments: Bundle,
            fragmentMaker: FragmentMaker,
            gson: Gson,
            locationReader: LocationReader,
            navigator: Navigator?,
            networkUtils: NetworkUtils,
            persistence: Persistence,
            refreshIntentServiceMaker: RefreshIntentServiceMaker,
            requestMaker: RequestMaker,
            timeReader: OfflineTimeReader,
            unit: UnitSelection?,
        ): ObservableTransformer<List<UnitIdentificationResult>, *> = when {
            creationContext == FragmentCreationContext.EXISTING_ACCOUNT ->
                UnitIdentityConsumerExisting.Impl(activity, fragmentMaker, navigator).getTransformer(creationContext)
                    as ObservableTransformer<List<UnitIdentificationResult>, *>

            creationContext == FragmentCreationContext.PAYMENT ->
                UnitIdentityConsumerPayment.Impl(
                    actor, context, fragmentMaker, gson, locationReader, navigator, networkUtils, persistence, requestMaker, timeReader,
                ).transformer

            creationContext?.isReplacement == true ->
                UnitIdentityConsumerReplacement.Impl(arguments, fragmentMaker, navigator).transformer

            creationContext?.isStock == true -> stockTransformer(creationContext, arguments, fragmentMaker, navigator, persistence, requestMaker)

            creationContext == FragmentCreationContext.ORDER && arguments.getOrder() != null ->
                orderTransformer(arguments, fragmentMaker, navigator, persistence, requestMaker)

            else -> UnitIdentityConsumerForm.Impl(
                activity, actor, formActor, exceptionReporter, context, creationContext, formCollectionContext, arguments,
                fragmentMaker, gson, navigator, networkUtils, persistence, refreshIntentServiceMaker, requestMaker, timeReader, unit,
            ).let {
                (if (creationContext == FragmentCreationContext.REGISTRATION) it.getTransformerFirstUnit() else it.transformerMoreUnits)
                    as ObservableTransformer<List<UnitIdentificationResult>, *>
            }
        }

        /** A unit of a merchant's order joins the order on the server; the order's next step follows. */
        private fun orderTransformer(
            arguments: Bundle,
            fragmentMaker: FragmentMaker,
            navigator: Navigator?,
            persistence: Persistence,
            requestMaker: RequestMaker,
        ) = ObservableTransformer<List<UnitIdentificationResult>, Any> { upstream ->
            upstream.flatMapSingle { results ->
                requestMaker.post<Order>("orders/${arguments.getOrder()?.qid}/units", mapOf("unit_qid" to results.first().unit.qid), Order::class.java)
            }.observeOn(AndroidSchedulers.mainThread()).doOnNext { updated ->
                persistence.removeStock(updated.embedded?.units?.items)
                val paybillNumbers = ArrayList<Parcelable>(persistence.session?.organization?.paybillNumbers?.values.orEmpty())
                navigator?.hideLoadingScreen()
                statedOrder(navigator, fragmentMaker, arguments.apply { putParcelable("KEY_ORDER", updated) }, paybillNumbers)
            }.cast(Any::class.java)
        }

        /**
         * A unit added to stock is recorded in the agent's stock on the server and its stock page
         * opens; a unit sent must be in the agent's stock and joins the units to send.
         */
        private fun stockTransformer(
            creationContext: FragmentCreationContext,
            arguments: Bundle,
            fragmentMaker: FragmentMaker,
            navigator: Navigator?,
            persistence: Persistence,
            requestMaker: RequestMaker,
        ) = ObservableTransformer<List<UnitIdentificationResult>, Any> { upstream ->
            if (creationContext == FragmentCreationContext.ADD_STOCK) {
                upstream.flatMapSingle { results ->
                    requestMaker.post<StockUnitTransfer>(
                        "stock_unit_transfers", mapOf("type" to "ADD", "account_number" to results.first().unit.defaultAccountNumber),
                        StockUnitTransfer::class.java,
                    )
                }.map { transfer ->
                    if (transfer.result != StockUnitTransfer.Result.SUCCESS) throw ActivatorException(SupportCode.parse(transfer.result?.name))
                    transfer.embedded?.stockUnitStatus!!
                }.observeOn(AndroidSchedulers.mainThread()).doOnNext { status ->
                    persistence.saveStock(listOf(status), false)
                    navigator?.hideLoadingScreen()
                    navigator?.showScreen(fragmentMaker.stockDetailsFragment(status.qid, status.embedded?.unit?.qid))
                }.cast(Any::class.java)
            } else {
                upstream.observeOn(AndroidSchedulers.mainThread()).doOnNext { results ->
                    val number = results.first().unit.defaultAccountNumber.orEmpty()
                    val entry = StockTransferEntry.from(persistence.getStockByNumber(listOf(number)).firstOrNull())
                        ?: throw ActivatorException(SupportCode.STOCK_OPERATION_NOT_ALLOWED)
                    val payload = ArrayList<Parcelable>(arguments.getParcelableArrayListCompat<StockTransferEntry>("KEY_STOCK_TRANSFER_PAYLOAD").orEmpty())
                        .apply { if (none { (it as StockTransferEntry).defaultAccountNumber == number }) add(entry) }
                    val recipient = arguments.getRecipient()
                    navigator?.hideLoadingScreen()
                    navigator?.showScreen(
                        if (recipient != null) fragmentMaker.stockConfirmation(payload, recipient)
                        else fragmentMaker.stockMultiSelect(Bundle(arguments).apply { putParcelableArrayList("KEY_STOCK_TRANSFER_PAYLOAD", payload) })
                    )
                }.cast(Any::class.java)
            }
        }
    }
}
