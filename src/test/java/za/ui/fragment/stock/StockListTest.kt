package za.ui.fragment.stock

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.joda.time.DateTime
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.ui.fragment.input.TextEntryFragment
import za.ui.recycler.StockListAdapter

class StockListTest : AppTest() {
    private fun openStock() {
        signIn()
        click(R.id.view_stock)
        waitFor("the units in stock") { activity.navigator.topFragment is StockListFragment && shown("In stock (3)") != null }
    }

    @Test
    fun showsTheServersUnitsByTab() {
        openStock()
        val rows = { (view<RecyclerView>(R.id.recycler).adapter as StockListAdapter).list.map { it.accountNumber } }
        assertEquals(listOf("1000041", "1000058", "2000065"), rows())
        val row = view<RecyclerView>(R.id.recycler).getChildAt(0)
        assertEquals(listOf("S/N: SL-100004", "New"), listOf(R.id.stock_serial_number, R.id.stock_condition_name).map { row.findViewById<TextView>(it).text.toString() })
        assertEquals("3 units in stock", view<TextView>(R.id.total_units_text).text.toString())
        assertEquals("Hold units at most 20 days", view<TextView>(R.id.stock_limit_text).text.toString())
        tap("In transit (1)")
        assertEquals(listOf("1000074"), rows())
    }

    @Test
    fun acceptingAnIncomingUnitPutsItInStock() {
        openStock()
        tap("In transit (1)")
        tap("Accept")
        waitFor("the unit in stock") { shown("In stock (4)") != null }
        val unit = server.store.unitByNumber("1000074")!!
        assertEquals("IN_STOCK" to "US000001", unit.state to unit.ownerQid)
    }

    @Test
    fun anAddedUnitJoinsTheStock() {
        openStock()
        tap("Add stock")
        waitFor("the ways to tell the unit") { shown("In stock (3)") == null && activity.findViewById<View>(R.id.entry_card)?.isShown == true }
        click(R.id.entry_card)
        waitFor("the unit number") { activity.navigator.topFragment is TextEntryFragment }
        view<EditText>(R.id.edit_text).setText("1000041")
        click(R.id.end_button)
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.let { shown("Unit already in stock", it.window!!.decorView) } != null }
        shown("OK", ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        view<EditText>(R.id.edit_text).setText("1000082")
        click(R.id.end_button)
        waitFor("the added unit") { activity.navigator.topFragment is StockDetailsFragment && shown("1000082") != null }
        assertEquals("US000001", server.store.unitByNumber("1000082")!!.ownerQid)
    }

    /** A refused transfer shows why: here the sender called the unit back before it was accepted. */
    @Test
    fun acceptingAUnitCalledBackIsRefused() {
        openStock()
        tap("In transit (1)")
        server.store.unitByNumber("1000074")!!.apply { state = "IN_STOCK"; receiverQid = null }
        tap("Accept")
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.let { shown("Send cancelled", it.window!!.decorView) } != null }
        assertEquals("US000002", server.store.unitByNumber("1000074")!!.ownerQid)
    }

    /** A unit held past the limit must leave first: newer units of its product are held back (others not), and no stock is added. */
    @Test
    fun aUnitHeldTooLongBlocksTheRest() {
        server.store.unitByNumber("1000041")!!.ownerUpdatedWhen = DateTime.now().minusDays(30)
        openStock()
        val rows = view<RecyclerView>(R.id.recycler)
        // Each row as the agent scrolls to it.
        val blocked = (0 until rows.adapter!!.itemCount).associate { i ->
            rows.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            val row = rows.findViewHolderForAdapterPosition(i)!!.itemView
            row.findViewById<TextView>(R.id.stock_identifier).text.toString() to row.findViewById<View>(R.id.stock_disable_background).isShown
        }
        assertEquals(mapOf("1000041" to false, "1000058" to true, "2000065" to false), blocked)
        tap("Add stock")
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.let { shown("Stock held too long", it.window!!.decorView) } != null }
    }
}
