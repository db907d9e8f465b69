package za.brilera

import android.content.Context
import android.os.Parcelable

import com.google.gson.Gson

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

import za.LocationReader
import za.RennezoAgentApp
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.dalvetec.cable.UnitIdentificationResult
import za.pelnemex.OfflineTimeReader
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.welrerex.AsyncActivationActor
import za.zalneren.Persistence

/**
 * A unit identified to take a payment on: its account must be known (offline, cached and open to
 * offline payments); the payment starts with its amount.
 */
interface UnitIdentityConsumerPayment {
    val fragmentMaker: FragmentMaker
    val locationReader: LocationReader
    val navigator: Navigator?
    val persistence: Persistence
    val requestMaker: RequestMaker
    val transformer: ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>>

    class Impl(
        private val asyncActivationActor: AsyncActivationActor,
        context: Context,
        creator: FragmentMaker,
        gson: Gson,
        override val locationReader: LocationReader,
        override val navigator: Navigator?,
        networkUtils: NetworkUtils,
        override val persistence: Persistence,
        override val requestMaker: RequestMaker,
        timeReader: OfflineTimeReader,
    ) : UnitIdentityConsumerPayment {
        override val fragmentMaker = creator

        override val transformer = ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>> { upstream ->
            upstream.doOnNext { results ->
                if (!RennezoAgentApp.networkMonitor.isOnline()) asyncActivationActor.isEligibleAsync(FragmentCreationContext.PAYMENT, results.first().unitData)
                if (results.first().account == null) throw ActivatorException(SupportCode.NO_ACCOUNT_FOUND)
            }.observeOn(AndroidSchedulers.mainThread()).doOnNext { results ->
                navigator?.hideLoadingScreen()
                navigator?.showScreen(fragmentMaker.paymentAmountEntry(ArrayList<Parcelable>(results)))
            }
        }
    }
}
