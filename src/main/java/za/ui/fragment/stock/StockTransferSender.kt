package za.ui.fragment.stock

import io.reactivex.rxjava3.core.Single

import za.RequestMaker
import za.cyvevan.Agent
import za.cyvevan.StockUnitTransfer
import za.renlenix.ActivatorException
import za.renlenix.SupportCode
import za.zalneren.Persistence

/**
 * Asks the server to move one unit (ADD it to the user's stock, SEND it to an agent, ACCEPT one
 * sent to the user or CANCEL one the user sent) and stores the unit's new status. A refused
 * transfer fails with the support code of its result.
 */
class StockTransferSender(private val requestMaker: RequestMaker, private val persistence: Persistence) {

    fun send(type: String, accountNumber: String?, receiver: Agent? = null): Single<StockUnitTransfer> =
        requestMaker.post<StockUnitTransfer>(
            "stock_unit_transfers",
            mapOf("type" to type, "account_number" to accountNumber, "receiver_qid" to receiver?.qid),
            StockUnitTransfer::class.java
        ).map { transfer ->
            if (transfer.result != StockUnitTransfer.Result.SUCCESS) {
                throw ActivatorException(
                    SupportCode.entries.find { it.name == transfer.result?.name } ?: SupportCode.STOCK_EXCEPTION,
                    "$type of ${transfer.accountNumber ?: accountNumber}: ${transfer.result}"
                )
            }
            transfer.embedded?.stockUnitStatus?.let { persistence.saveStock(listOf(it), false) }
            transfer
        }
}
