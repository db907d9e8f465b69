/*
 * Counts distinct accounts in a given state across all sales elements, to report late, on-time and
 * done totals.
 */
package za.cyvevan

import za.RennezoAgentApp
import za.cyvevan.AccountState.DISABLED
import za.cyvevan.AccountState.ENABLED
import za.cyvevan.AccountState.UNLOCKED

class ClientsAggregate(
    private val salesElementList: List<SalesElement>
) {
    fun numLateClients() = numberOfAccountsWithStatus(DISABLED)
    fun numOnTimeClients() = numberOfAccountsWithStatus(ENABLED)
    fun numDoneClients() = numberOfAccountsWithStatus(UNLOCKED)

    private fun numberOfAccountsWithStatus(state: AccountState): Int {
        // Reading the time once judges every unit against the same moment.
        val currentTimeMillis = RennezoAgentApp.currentTimeProvider.invoke().toLong()
        // Units sharing a registrationUuid, or failing that an accountQid, count once; two units
        // of one registration give 1.
        return salesElementList
            .asSequence()
            .flatMap { it.unitList.asSequence() }
            .filter { it.computedState(currentTimeMillis) == state }
            .map { it.registrationUuid ?: it.accountQid }
            .toSet()
            .size
    }
}
