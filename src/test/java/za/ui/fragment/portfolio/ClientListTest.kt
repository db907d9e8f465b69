package za.ui.fragment.portfolio

import com.privorix.agent.R

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.ui.fragment.form_confirm.FormConfirmationFragment

/** The clients list with its search, a client's details, and the edit of one client field. */
@Config(qualifiers = "h1600dp")
class ClientListTest : AppTest() {
    private fun rows() = texts(R.id.item_recycler)

    @Test
    fun searchNarrowsClientsAndEditedFieldIsSentAndShown() {
        signIn()
        click(R.id.portfolio)
        click(R.id.list_clients)
        waitFor("the agent's clients") { rows().containsAll(listOf("Joseph Kamau", "Grace Wanjiru", "Peter Ochieng")) }
        assertTrue("Mary Njeri" !in rows())
        activity.toolbarBuilder.searchView!!.setQuery("wanj", false)
        waitFor("the searched client") { "Grace Wanjiru" in rows() && "Joseph Kamau" !in rows() }
        tap("Grace Wanjiru")
        waitFor("the client's details") { activity.navigator.topFragment is ClientDetailsFragment && "Naivasha" in texts(R.id.information_card) }

        // An edit of one field is sent and shown.
        click(R.id.end_button)
        val dialog = ShadowDialog.getLatestDialog()
        tap("Village", dialog.window!!.decorView)
        dialog.findViewById<android.view.View>(R.id.positive_button).performClick()
        waitFor("the field's input") { activity.findViewById<android.widget.EditText?>(R.id.edit_text) != null }
        view<android.widget.EditText>(R.id.edit_text).setText("Molo")
        click(R.id.end_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the edit on the server") { server.store.clients.getValue("CL000002").attributes["AT000003"] == "Molo" }
        waitFor("the edit shown") { activity.navigator.topFragment is ClientDetailsFragment && "Molo" in texts(R.id.information_card) }
    }
}
