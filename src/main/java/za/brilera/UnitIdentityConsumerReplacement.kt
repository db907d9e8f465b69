package za.brilera

import android.os.Bundle

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer

import za.RennezoAgentApp
import za.cyvevan.SupportCodeExtra
import za.cyvevan.SyncProtocol
import za.dalvetec.cable.UnitIdentificationResult
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator

/**
 * The new unit of a replacement: it must be free (no account), another unit than the old one and
 * in a condition the replacement allows; then the note on the old unit is asked for.
 */
interface UnitIdentityConsumerReplacement {
    val navigator: Navigator?
    val transformer: ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>>

    class Impl(
        private val arguments: Bundle,
        private val creator: FragmentMaker,
        override val navigator: Navigator?,
    ) : UnitIdentityConsumerReplacement {
        override val transformer = ObservableTransformer<List<UnitIdentificationResult>, List<UnitIdentificationResult>> { upstream ->
            upstream.doOnNext { results ->
                val unit = results.first().unit
                if (results.first().account != null) throw ActivatorException(SupportCode.REPLACEMENT_UNIT_REGISTERED)
                if (unit.qid == arguments.getString("KEY_UNIT_QID")) throw ActivatorException(SupportCode.UNABLE_TO_REPLACE_UNIT_WITH_SELF)
                val products = arguments.getStringArray("KEY_PRODUCT_QID_LIST")
                if (!products.isNullOrEmpty() && unit.productQid !in products) throw ActivatorException(SupportCode.UNABLE_TO_REPLACE_UNIT_WITH_UNLIKE)
                val conditions = arguments.getStringArray("KEY_UNIT_CONDITION_LIST")
                if (!conditions.isNullOrEmpty() && unit.conditionOptionQid !in conditions) {
                    throw ActivatorException(
                        SupportCode.REPLACEMENT_RESTRICTED,
                        SupportCodeExtra("{\"condition_option_qid\":\"${unit.conditionOptionQid}\"}", RennezoAgentApp.persistence),
                    )
                }
            }.observeOn(AndroidSchedulers.mainThread()).doOnNext { results ->
                navigator?.hideLoadingScreen()
                navigator?.showScreen(
                    creator.noteEntry(
                        accountNumber = arguments.getString("KEY_ACCOUNT_NUMBER"),
                        accountQid = arguments.getString("KEY_ACCOUNT_QID"),
                        accountUuid = arguments.getString("KEY_ACCOUNT_UUID"),
                        context = FragmentCreationContext.REPLACEMENT,
                        includeStock = arguments.getBoolean("KEY_INCLUDE_STOCK"),
                        productImageUrl = arguments.getString("KEY_PRODUCT_IMAGE_URL"),
                        productName = arguments.getString("KEY_PRODUCT_NAME"),
                        productQid = arguments.getStringArray("KEY_PRODUCT_QID_LIST")?.firstOrNull(),
                        stockUnitInfo = results.first(),
                        supportedSyncProtocolList = arguments.getStringArray("KEY_SYNC_PROTOCOL_LIST")?.map { SyncProtocol.parse(it) },
                        unitConditionList = conditions(),
                        unitQid = arguments.getString("KEY_UNIT_QID"),
                    )
                )
            }
        }

        private fun conditions() = arguments.getStringArray("KEY_UNIT_CONDITION_LIST")?.toList()
    }
}
