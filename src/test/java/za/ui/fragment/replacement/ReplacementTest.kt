package za.ui.fragment.replacement

import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

import za.AppTest
import za.ui.FragmentMaker
import za.ui.card.UnitDisplayCardView
import za.ui.fragment.portfolio.AccountDetailsFragment

/** Replace a unit: the account's product, instructions, the old unit's condition, the new unit, confirmation. */
class ReplacementTest : AppTest() {
    private fun unitCard(id: Int) = (view<ViewGroup>(id).let { root ->
        generateSequence(listOf<View>(root)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }
            .flatten().first { it is UnitDisplayCardView }
    })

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
        waitFor("the unit identification") { activity.findViewById<View?>(R.id.entry_card)?.isShown == true }
        click(R.id.entry_card)
        view<EditText>(R.id.edit_text).setText("1000041")
        click(R.id.end_button)
        waitFor("the note") { activity.findViewById<View?>(R.id.fragment_replacement_note_edit_text) != null }
        view<EditText>(R.id.fragment_replacement_note_edit_text).setText("Panel cracked")
        click(R.id.replacement_note_next)
        waitFor("the confirmation") { activity.navigator.topFragment is ReplacementConfirmationFragment }
        assertNotNull(shown(activity.getString(R.string.new_unit_number)))
        click(R.id.confirm_button)
        waitFor("the server's record") { "UN000004" in server.store.accounts.getValue("AC000001").unitQids }
        assertEquals("IN_STOCK", server.store.units.getValue("UN000001").state)
        assertEquals("UC000001", server.store.units.getValue("UN000001").conditionOptionQid)
    }
}
