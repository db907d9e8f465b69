package za.ui.fragment.replacement

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

import za.AppTest
import za.ui.FragmentMaker
import za.ui.card.UnitDisplayCardView
import za.ui.fragment.HomeFragment
import za.ui.fragment.portfolio.AccountDetailsFragment
import za.ui.fragment.sync.application.KeycodeApplicationFragment

/** Replace a unit: the account's product, instructions, the old unit's condition, the new unit (picked from stock), confirmation; the account then holds the new unit alone. */
class ReplacementTest : AppTest() {
    private fun unitCard(id: Int) = (view<ViewGroup>(id).let { root ->
        generateSequence(listOf<View>(root)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }
            .flatten().first { it is UnitDisplayCardView }
    })

    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    @Test
    fun replacementEndsInTheConfirmationAndTheServersRecord() {
        signIn()
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000001", null))
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment && activity.findViewById<View?>(R.id.account_details_holder)?.isShown == true }
        unitCard(R.id.products).performClick()
        waitFor("the products") { activity.navigator.topFragment is ProductListFragment }
        unitCard(R.id.card_container).performClick()
        waitFor("the instructions") { activity.navigator.topFragment is ReplacementInstructionsFragment }
        click(R.id.next_button)
        waitFor("the conditions") { activity.findViewById<RecyclerView?>(R.id.dialog_choices_recycler_view)?.findViewHolderForAdapterPosition(0) != null }
        view<RecyclerView>(R.id.dialog_choices_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        click(R.id.dialog_ok_button)
        waitFor("the unit identification") { shown("Pick from my stock") != null }
        tap("Pick from my stock")
        waitFor("the units in stock") { shown("1000041") != null }
        tap("1000041")
        waitFor("the note") { activity.findViewById<View?>(R.id.fragment_replacement_note_edit_text) != null }
        view<EditText>(R.id.fragment_replacement_note_edit_text).setText("Panel cracked")
        click(R.id.replacement_note_next)
        waitFor("the confirmation") { activity.navigator.topFragment is ReplacementConfirmationFragment }
        assertNotNull(shown(activity.getString(R.string.new_unit_number)))
        click(R.id.confirm_button)
        waitFor("the server's record") { "UN000004" in server.store.accounts.getValue("AC000001").unitQids }
        assertEquals("IN_STOCK", server.store.units.getValue("UN000001").state)
        assertEquals("UC000001", server.store.units.getValue("UN000001").conditionOptionQid)
        // The account's products show the new unit alone.
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        click(R.id.next_button)
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment && activity.findViewById<View?>(R.id.account_details_holder)?.isShown == true }
        assertEquals(listOf("1000041"), listOf("1000041", "1000017").filter { it in texts(view(R.id.products)) })
        // The new unit is no longer offered from stock.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home") { activity.navigator.topFragment is HomeFragment }
        tap("Existing account")
        tap("Pick from my stock")
        waitFor("the units in stock") { shown("1000058") != null }
        assertNull(shown("1000041"))
    }
}
