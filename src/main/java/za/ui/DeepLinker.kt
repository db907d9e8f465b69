/*
 * Turns an intent's data string into a navigation recipe and reports the link to the event
 * processor. parse picks the first matching id or keyword in a fixed priority order and asks the
 * FragmentMaker for that screen. onCreate and onNewIntent navigate only when the result is not the
 * home recipe.
 */
package za.ui

import android.content.Intent
import android.net.Uri
import za.veldaro.EventProcessor
import za.ui.fragment.FragmentConstructor

class DeepLinker(private val eventProcessor: EventProcessor) {

    fun parse(intent: Intent?, fragmentMaker: FragmentMaker): Navigator.Recipe {
        // Without a data string the home recipe is returned and nothing is reported.
        if (intent?.dataString != null) {

            // find searches anywhere in the string, so ".../tasks/TK12" sets both taskQueryId and
            // tasksQuery; the id wins because it is tested first below.
            val taskQueryId = Regex("TK[0-9]+").find(intent.dataString!!)?.value
            val tasksQuery = Regex("tasks").find(intent.dataString!!)?.value

            val accountQueryId = Regex("AC[0-9]+").find(intent.dataString!!)?.value
            val accountsQuery = Regex("accounts").find(intent.dataString!!)?.value

            val prospectQueryId = Regex("PP[0-9]+").find(intent.dataString!!)?.value
            val prospectsQuery = Regex("prospects").find(intent.dataString!!)?.value

            val stockQueryId = Regex("SU[0-9]+-UN[0-9]+").find(intent.dataString!!)?.value
            val stockQuery = Regex("stock").find(intent.dataString!!)?.value

            // Each id is tested before its list keyword, and tasks come before accounts, prospects
            // and stock. For example, "TK12" opens details for "TK000012".
            val (eventId, recipe) = when {
                taskQueryId != null ->
                    Pair("TASK", fragmentMaker.taskDetails(padQid(taskQueryId), alwaysFetch = true))

                tasksQuery != null -> Pair("TASK_LIST", fragmentMaker.tasks())

                accountQueryId != null ->
                    Pair("ACCOUNT", fragmentMaker.accountDetails(padQid(accountQueryId), null, true))

                accountsQuery != null ->
                    Pair("ACCOUNT_LIST", fragmentMaker.accountListByStatus())

                prospectQueryId != null ->
                    Pair("PROSPECT", fragmentMaker.prospectDetails(padQid(prospectQueryId), null, true))

                prospectsQuery != null -> Pair("PROSPECT_LIST", fragmentMaker.prospectList())

                stockQueryId != null -> {
                    // The match has exactly one hyphen, so split yields two parts: "SU5-UN77"
                    // becomes "SU000005" and "UN000077".
                    val (supplierQuery, unitQuery) = stockQueryId.split("-")
                    val completeSupplierQuery = padQid(supplierQuery)
                    val completeUnitQuery = padQid(unitQuery)

                    Pair("STOCK", fragmentMaker.stockDetailsFragment(completeSupplierQuery, completeUnitQuery, alwaysFetch = true))
                }

                stockQuery != null -> Pair("STOCK_LIST", fragmentMaker.stock(forceRefresh = false))

                else -> Pair(null, fragmentMaker.home())
            }
            // Reported even when nothing matched, with a null eventId.
            eventProcessor.deepLink(intent.dataString, eventId)
            return recipe
        }
        return fragmentMaker.home()
    }

    // Pads the numeric part of an id such as "TK12" to six digits
    fun padQid(source: String): String = Regex("[0-9]+").find(source)?.value?.let { if (it.length < 6) source.substring(0, 2) + it.padStart(6, '0') else source } ?: source

    fun onNewIntent(intent: Intent?, navigator: Navigator, fragmentMaker: FragmentMaker) {
        val recipe = parse(intent, fragmentMaker)
        if (recipe.constructor != FragmentConstructor.HOME) { navigator.showScreen(recipe) }
    }

    fun onCreate(intent: Intent, navigator: Navigator, fragmentMaker: FragmentMaker): Boolean {
        val recipe = parse(intent, fragmentMaker)
        if (recipe.constructor != FragmentConstructor.HOME) {
            // Home is stacked beneath the target so back leads there; true tells the caller a deep
            // link was shown.
            navigator.showScreens(ensureUniqueness = true, fragmentMaker.home(), recipe)
            return true
        }
        return false
    }

    companion object {

        // Whether the path matches one of the supported deep link patterns
        fun isPathSupported(data: Uri): Boolean {
            val patterns = listOf(
                "AC[0-9]+",
                "accounts",
                "PP[0-9]+",
                "prospects",
                "[0-9]+",
                "SU[0-9]+-UN[0-9]+",
                "stock",
                "TK[0-9]+",
                "tasks"
            )
            // Unlike parse, this needs the whole path minus its leading slash to match:
            // "/accounts" passes, but "/accounts/AC1" does not.
            return patterns.any { Regex(it).matches(data.path?.removePrefix("/") ?: "") }
        }
    }

}
