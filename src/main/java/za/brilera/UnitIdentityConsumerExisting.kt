package za.brilera

import android.app.Activity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

import za.dalvetec.cable.UnitIdentificationResult
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator

/** An identified unit of an existing account opens that account. */
interface UnitIdentityConsumerExisting {
    val fragmentMaker: FragmentMaker
    val navigator: Navigator?

    fun getTransformer(creationContext: FragmentCreationContext?): ObservableTransformer<*, *> =
        ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>> { upstream ->
            upstream.doOnNext { if (it.first().account == null) throw ActivatorException(SupportCode.NO_ACCOUNT_FOUND) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    navigator?.hideLoadingScreen()
                    navigator?.showScreen(fragmentMaker.accountDetails(it.first()))
                }
        }

    class Impl(
        private val hostActivity: Activity?,
        private val creator: FragmentMaker,
        override val navigator: Navigator?,
    ) : UnitIdentityConsumerExisting {
        override val fragmentMaker get() = creator
    }
}
