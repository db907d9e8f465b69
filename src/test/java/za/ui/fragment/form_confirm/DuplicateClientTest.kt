package za.ui.fragment.form_confirm

import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.EditText

import com.privorix.agent.R

import org.junit.Assert.assertEquals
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

    @Test
    fun registrationMatchingAClientOffersItAndGoesToIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        signIn()
        waitFor("the clients and registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 &&
            RennezoAgentApp.persistence.portfolioClientList.size == 3 }
        startForm(R.id.new_account_registration)
        click(R.id.entry_card)
        answer("1000041")
        waitFor("the client's name") { shown("Client name") != null }
        answer("Grace Wanjiru")
        answer("0711000002")
        waitFor("the matching client") { activity.navigator.topFragment is MatchingClientListFragment && shown("Grace Wanjiru") != null }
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
}
