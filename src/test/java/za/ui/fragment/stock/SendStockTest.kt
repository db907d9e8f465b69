package za.ui.fragment.stock

import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test

import za.AppTest
import za.RennezoAgentApp

/** Sending stock: units picked from the list, an agent found by name, the transfer confirmed. */
class SendStockTest : AppTest() {
    @Test
    fun sendingTwoUnitsToAnAgentMovesThem() {
        signIn()
        click(R.id.view_stock)
        waitFor("the stock list") { shown("In stock (3)") != null }
        tap("Send stock")
        waitFor("the units to pick") { activity.navigator.topFragment is StockMultiSelectFragment && shown("1000058") != null }
        assertEquals("New", view<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<TextView>(R.id.stock_condition_name).text.toString())
        tap("1000041")
        tap("1000058")
        tap("Next")
        waitFor("the search for an agent") { activity.navigator.topFragment is UserSelectionFragment && shown("Search") != null }
        waitFor("the agents synced") { RennezoAgentApp.persistence.agentListCacheTime > 0 }
        view<EditText>(R.id.search_input).setText("Brian")
        tap("Search")
        waitFor("the agent found") { shown("Brian Mwangi") != null }
        tap("Brian Mwangi")
        waitFor("the confirmation") { activity.navigator.topFragment is StockTransferConfirmationFragment }
        tap("Send")
        waitFor("the units on their way") { activity.navigator.topFragment is StockListFragment && shown("In transit (3)") != null }
        for (number in listOf("1000041", "1000058")) {
            val unit = server.store.unitByNumber(number)!!
            assertEquals(number, "IN_TRANSIT" to "US000002", unit.state to unit.receiverQid)
        }
    }
}
