package za.ui.fragment.form_confirm

import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import apiserver.Account
import apiserver.Client
import apiserver.SolarUnit

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import za.AppTest
import za.RennezoAgentApp
import za.ui.fragment.input.MatchingClientListFragment

/** A new client's name and phone matching a client of the portfolio offer that client; picked, the new account is that client's. */
class DuplicateClientTest : AppTest() {
    private fun answer(text: String) {
        view<EditText>(R.id.edit_text).setText(text)
        click(R.id.end_button)
    }

    /** Signs in to the agent's [clients] and answers the new client's unit, name and phone with Grace's. */
    private fun toTheMatchingClients(clients: Int) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        signIn()
        waitFor("the clients and registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 &&
            RennezoAgentApp.persistence.portfolioClientList.size == clients }
        startForm(R.id.new_account_registration)
        click(R.id.entry_card)
        answer("1000041")
        waitFor("the client's name") { shown("Client name") != null }
        answer("Grace Wanjiru")
        answer("0711000002")
        waitFor("the matching client") { activity.navigator.topFragment is MatchingClientListFragment && shown("Grace Wanjiru") != null }
    }

    @Test
    fun registrationMatchingAClientOffersItAndGoesToIt() {
        toTheMatchingClients(3)
        assertTrue("the phone in E.164, the match bold", (shown("+254711000002")?.text as? Spanned)?.getSpans(0, 13, StyleSpan::class.java)?.isNotEmpty() == true)
        tap("Grace Wanjiru")
        waitFor("the home's photo, skipped") { activity.findViewById<android.view.View?>(R.id.skip_button)?.isShown == true }
        click(R.id.skip_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the account on the server") { server.store.accounts.size == 5 }
        assertEquals("CL000002", server.store.accounts.values.last().clientQid)
        assertEquals(4, server.store.clients.size)
    }

    @Test
    fun aRowScrolledOntoAMatchWithoutThePhoneAttributeShowsNoEarlierMatchsPhone() {
        // Ten more of Grace's name and phone, more than the screen holds; the last, named in lower case, has no attributes.
        (10..19).forEach { n ->
            server.store.clients["CL0000$n"] = Client("CL0000$n", if (n < 19) "Grace Wanjiru" else "grace wanjiru", "+254711000002", "US000001",
                if (n < 19) mutableMapOf("AT000002" to "+254711000002") else mutableMapOf())
            server.store.units["UN0000$n"] = SolarUnit("UN0000$n", "SL-9000$n", "90000$n", "PR000001", state = "SOLD")
            server.store.accounts["AC0000$n"] = Account("AC0000$n", "CL0000$n", "GR000001", mutableListOf("UN0000$n"), "US000001")
        }
        toTheMatchingClients(13)
        val list = view<RecyclerView>(R.id.item_recycler)
        waitFor("the last match, scrolled to") { list.scrollBy(0, list.height / 2); shown("grace wanjiru") != null }
        assertFalse("no phone", (shown("grace wanjiru")!!.parent as View).findViewById<View>(R.id.text_0).isShown)
    }
}
