package za.ui.fragment.stock

import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.ui.recycler.StockListAdapter

class StockDetailsTest : AppTest() {
    @Test
    fun cancellingASendBringsTheUnitBack() {
        val unit = server.store.unitByNumber("1000041")!!.apply { state = "IN_TRANSIT"; receiverQid = "US000002" }
        signIn()
        click(R.id.view_stock)
        waitFor("the units in transit") { shown("In transit (2)") != null }
        tap("In transit (2)")
        val rows = view<RecyclerView>(R.id.recycler)
        rows.scrollToPosition((rows.adapter as StockListAdapter).list.indexOfFirst { it.accountNumber == "1000041" })
        shadowOf(Looper.getMainLooper()).idle()
        tap("1000041")
        waitFor("the unit sent") { activity.navigator.topFragment is StockDetailsFragment && shown("Cancel send") != null }
        tap("Cancel send")
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("the unit back in stock") { unit.state == "IN_STOCK" && shown("Cancel send") == null }
        assertEquals(null, unit.receiverQid)
    }
}
