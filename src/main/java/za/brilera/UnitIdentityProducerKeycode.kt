package za.brilera

import android.content.Context

import com.google.gson.Gson

import io.reactivex.rxjava3.core.Observable

import za.LocationReader
import za.RennezoAgentApp
import za.RequestMaker
import za.calnovan.NetworkUtils
import za.cyvevan.activation.Activation
import za.cyvevan.activation.unit_data.NumberUnitData
import za.dalvetec.cable.UnitIdentificationResult
import za.pelnemex.OfflineTimeReader
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.welrerex.AsyncActivationActor
import za.zalneren.Persistence

/**
 * Identifies a unit of the keycode protocol by its number (typed or scanned): online the server
 * says which unit and account it is, offline the units and accounts kept on the phone do.
 */
interface UnitIdentityProducerKeycode {
    fun identify(unitNumber: String): Observable<List<UnitIdentificationResult>>

    class Impl(
        actor: AsyncActivationActor,
        context: Context,
        gson: Gson,
        locationReader: LocationReader,
        networkUtils: NetworkUtils,
        private val persistence: Persistence,
        private val requestMaker: RequestMaker,
        timeReader: OfflineTimeReader,
    ) : UnitIdentityProducerKeycode {
        override fun identify(unitNumber: String): Observable<List<UnitIdentificationResult>> {
            val unitData = NumberUnitData(unitNumber)
            return if (RennezoAgentApp.networkMonitor.isOnline()) {
                requestMaker.post<Activation>("unit_identifications", unitData, Activation::class.java).map { found ->
                    found.embedded?.account?.let { persistence.saveAccount(it) }
                    listOf(UnitIdentificationResult(found.embedded?.account, found.embedded?.unit!!, unitData))
                }.toObservable()
            } else {
                Observable.fromCallable {
                    val unit = persistence.getUnit(accountNumber = listOf(unitNumber)).firstOrNull()
                        ?: throw ActivatorException(SupportCode.NO_ACCOUNT_FOUND)
                    listOf(UnitIdentificationResult(persistence.getAccountByUnitNumber(unitNumber), unit, unitData))
                }
            }
        }
    }
}
