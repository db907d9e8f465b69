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

        // An edit of the client's phone is sent, and shown as the client's phone in the details and the search.
        click(R.id.end_button)
        val dialog = ShadowDialog.getLatestDialog()
        tap(activity.getString(R.string.title_client_phone), dialog.window!!.decorView)
        dialog.findViewById<android.view.View>(R.id.positive_button).performClick()
        waitFor("the field's input") { activity.findViewById<android.widget.EditText?>(R.id.edit_text) != null }
        view<android.widget.EditText>(R.id.edit_text).setText("0722333444")
        click(R.id.end_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        // Left while the edit is sent, the review is ready to be confirmed again on return.
        view<android.view.View>(R.id.confirm_button).performClick()
        controller.pause().resume()
        waitFor("the review ready again") { view<android.view.View>(R.id.confirm_button).isEnabled && !view<android.view.View>(R.id.loading_screen).isShown }
        click(R.id.confirm_button)
        waitFor("the edit shown") { activity.navigator.topFragment is ClientDetailsFragment && "+254722333444" in texts(R.id.profile_card) }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the clients list") { activity.navigator.topFragment is ClientListFragment && "Joseph Kamau" in rows() }
        activity.toolbarBuilder.searchView!!.setQuery("722333", false)
        waitFor("the client found by the new phone") { "Grace Wanjiru" in rows() && "Joseph Kamau" !in rows() }
    }
}
