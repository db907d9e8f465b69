package za.brilera

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.cyvevan.FormCollectionContext
import za.cyvevan.Order
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.queue.RefreshIntentServiceMaker
import za.pelnemex.OfflineTimeReader
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.OrderNavigation
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncFormActor
import za.zalneren.Persistence

/**
 * The part of a registration's form that waits on the client: the down payment of an order, checked
 * with the server, after which the order moves on.
 */
interface RegistrationProcessor : FormDriver {
    val activity: Activity
    val gson: Gson
    val creationContext: FragmentCreationContext?
    val formCollectionContext: FormCollectionContext?

    /**
     * Asks the server where the order of the form stands and goes to its screen; without an order,
     * opens the account of [keycodeContent] as the server has it now.
     */
    fun makeSyncAccount(disposables: CompositeDisposable, keycodeContent: UnitIdentificationResult?, view: View)

    class Impl(
        override val activity: Activity,
        private val asyncActivationActor: AsyncActivationActor,
        private val asyncFormActor: AsyncFormActor,
        private val exceptionReporter: ComplexExceptionReporter,
        override val context: Context,
        override val formCollectionContext: FormCollectionContext?,
        override val fragmentMaker: FragmentMaker,
        override val gson: Gson,
        override val navigator: Navigator?,
        private val networkUtils: NetworkUtils,
        override val persistence: Persistence,
        private val refreshIntentServiceMaker: RefreshIntentServiceMaker,
        private val requestMaker: RequestMaker,
        private val timeReader: OfflineTimeReader,
    ) : RegistrationProcessor, OrderNavigation {
        override val creationContext: FragmentCreationContext? = null

        override fun makeSyncAccount(disposables: CompositeDisposable, keycodeContent: UnitIdentificationResult?, view: View) {
            val orderQid = formCollectionContext?.qid
            if (orderQid == null) {
                keycodeContent?.let { navigator?.showScreens(true, fragmentMaker.home(), fragmentMaker.accountDetails(it, alwaysFetch = true)) }
                return
            }
            view.isEnabled = false
            navigator?.showLoadingScreen()
            disposables.add(
                requestMaker.get<Order>("orders/$orderQid", Order::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { _, _ ->
                        navigator?.hideLoadingScreen()
                        view.isEnabled = true
                    }
                    .subscribe({ order ->
                        val paybillNumbers = ArrayList<Parcelable>(persistence.session?.organization?.paybillNumbers?.values.orEmpty())
                        statedOrder(navigator, fragmentMaker, Bundle().apply { putParcelable("KEY_ORDER", order) }, paybillNumbers)
                    }, { exceptionReporter.errorDialog(activity, it) })
            )
        }
    }
}
