package za.ui.fragment

import android.view.View
import android.widget.EditText

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

import za.AppTest
import za.ui.fragment.stock.StockDetailsFragment

/** A unit in stock gets a new condition, with a note, from its details. */
class UpdateUnitConditionTest : AppTest() {
    @Test
    fun aConditionUpdateReachesTheServer() {
        signIn()
        click(R.id.view_stock)
        waitFor("the stock list") { shown("1000041") != null }
        tap("1000041")
        waitFor("the unit's details") { activity.navigator.topFragment is StockDetailsFragment && shown("Update condition") != null }
        tap("Update condition")
        waitFor("the other conditions") { shown("Refurbished") != null }
        tap("Refurbished")
        click(R.id.dialog_ok_button)
        waitFor("the note") { activity.findViewById<View>(R.id.fragment_replacement_note_edit_text) != null }
        view<EditText>(R.id.fragment_replacement_note_edit_text).setText("Scratched panel")
        tap("Next")
        waitFor("the confirmation") { activity.navigator.topFragment is UpdateUnitConditionFormConfirmationFragment }
        assertNotNull("the rows' labels", shown(activity.getString(R.string.condition)))
        tap("Confirm and continue")
        waitFor("the unit again") { activity.navigator.topFragment is StockDetailsFragment }
        assertEquals("UC000002", server.store.unitByNumber("1000041")!!.conditionOptionQid)
    }
}
