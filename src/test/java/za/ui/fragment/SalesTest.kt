package za.ui.fragment

import android.widget.TextView

import com.privorix.agent.R

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import za.AppTest
import za.ui.fragment.portfolio.texts
import za.ui.fragment.portfolio.AccountListFragment

/** Sales numbers from home, then sales by product, then a product's accounts. */
class SalesTest : AppTest() {
    private fun number(id: Int) = view<TextView>(id).text.toString()

    private fun openSales() {
        // One of the agent's accounts was registered today: it counts this week and this month.
        server.store.accounts.getValue("AC000001").registeredWhen = DateTime.now()
        signIn()
        click(R.id.view_sales_numbers)
        waitFor("the sales numbers") { activity.findViewById<TextView?>(R.id.total_number_text_view)?.text == "3" }
    }

    @Test
    fun salesNumbersAreTheCountsOfTheAgentsAccounts() {
        openSales()
        val mine = server.store.accounts.values.filter { it.agentQid == "US000001" }
        val now = DateTime.now()
        assertEquals(mine.count { !server.store.isUnlocked(it) && it.dueWhen.isBefore(now) }.toString(), number(R.id.late_text_view))
        assertEquals(mine.count { !server.store.isUnlocked(it) && it.dueWhen.isAfter(now) }.toString(), number(R.id.on_time_text_view))
        assertEquals(mine.count { server.store.isUnlocked(it) }.toString(), number(R.id.finished_text_view))
        assertEquals("1", number(R.id.this_week_number_text_view))
        assertEquals("1", number(R.id.this_month_number_text_view))
    }

    @Test
    fun aProductsTotalOpensItsAccounts() {
        openSales()
        click(R.id.view_by_product_button)
        waitFor("sales by product") { activity.navigator.topFragment is SalesByProductFragment }
        val cards = activity.findViewById<android.view.ViewGroup>(R.id.card_container)
        val card = (0 until cards.childCount).map { cards.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.product_name_text_view)?.text == "Radio and lamp kit" }
        card.findViewById<android.view.View>(R.id.container_sales_total).performClick()
        waitFor("the product's accounts") { activity.navigator.topFragment is AccountListFragment && "Peter Ochieng" in texts(activity.window.decorView) }
        assertTrue("Joseph Kamau" !in texts(activity.window.decorView))
    }
}
