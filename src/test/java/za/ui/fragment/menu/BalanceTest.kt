package za.ui.fragment.menu

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

import za.AppTest
import za.Currency
import za.RennezoAgentApp
import za.cyvevan.Payment
import za.cyvevan.Transaction
import za.ui.fragment.portfolio.texts

/** The balance from the app menu: its transactions, and one transaction's details. */
// A tall screen, so that the whole list is laid out.
@Config(qualifiers = "h2000dp")
class BalanceTest : AppTest() {
    @Test
    fun balanceListsTheTransactionsAndOneOpensItsDetails() {
        signIn()
        menu(R.id.menu_balance)
        val mine = server.store.transactions.filter { it.agentQid == "US000001" }
        val rows = { view<RecyclerView>(R.id.transactions).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .filter { it.findViewById<android.view.View?>(R.id.transaction_amount) != null } }
        waitFor("the transactions") { activity.navigator.topFragment is BalanceFragment && view<TabLayout>(R.id.tabs).tabCount == 2 }
        view<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitFor("the transaction rows") { rows().size == mine.size }
        // The list starts right under the tabs.
        assertEquals(view<TabLayout>(R.id.tabs).bottom, view<android.view.View>(R.id.transactions_header).top)
        // The newest first: it opens its details, which name it.
        rows().first().performClick()
        waitFor("the transaction's details") { activity.navigator.topFragment is TransactionDetailsFragment && mine.last().qid in texts(activity.window.decorView) }
        assertTrue(mine.last().accountQid !in texts(activity.window.decorView))
    }

    @Test
    fun aTransactionWithoutItsAmountIsListed() {
        signIn()
        // The server's transaction of a payment leaves out its balance delta.
        RennezoAgentApp.persistence.savePayment(Payment(Payment.Embedded(null, null, Transaction(currency = Currency.KES, type = "PAYMENT_ACTIVATOR")), null, null), "payment-1")
        menu(R.id.menu_balance)
        waitFor("the transactions") { activity.navigator.topFragment is BalanceFragment && view<TabLayout>(R.id.tabs).tabCount == 2 }
        view<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val mine = server.store.transactions.filter { it.agentQid == "US000001" }
        waitFor("the transaction rows") { view<RecyclerView>(R.id.transactions).let { list -> (0 until list.childCount).count { list.getChildAt(it).findViewById<android.view.View?>(R.id.transaction_amount) != null } } == mine.size + 1 }
    }
}
