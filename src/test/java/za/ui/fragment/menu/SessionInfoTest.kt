package za.ui.fragment.menu

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.ui.fragment.portfolio.texts
import za.RennezoAgentApp
import za.ui.fragment.PreLoginFragment

/** Session info from the app menu: the user, their e-mail and phone, refresh, log out. */
class SessionInfoTest : AppTest() {
    private fun open() {
        signIn()
        menu(R.id.menu_session_info)
        waitFor("session info") { activity.navigator.topFragment is SessionInfoFragment }
    }

    @Test
    fun showsTheUserAndLogsOutToSignIn() {
        open()
        assertTrue(texts(activity.window.decorView).any { "Amina Otieno" in it && "agent1" in it })
        assertEquals("amina@sunbright.example", view<EditText>(R.id.email_address_text).text.toString())
        assertEquals("+254700000101", view<TextView>(R.id.phone_number_text).text.toString())
        click(R.id.logout_button)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitFor("the sign-in screen") { activity.navigator.topFragment is PreLoginFragment }
        assertNull(RennezoAgentApp.persistence.session)
        assertTrue(RennezoAgentApp.persistence.salesElementList.isEmpty())
    }

    @Test
    fun refreshShowsTheUserAsTheServerNowHoldsThem() {
        open()
        server.store.agents.getValue("US000001").phone = "+254700000999"
        click(R.id.activity_agent_session_info_button_refresh)
        waitFor("the new phone number") { view<TextView>(R.id.phone_number_text).text.toString() == "+254700000999" }
    }

    @Test
    fun aWellFormedEmailIsSavedAndAMalformedOneMarked() {
        open()
        val email = view<EditText>(R.id.email_address_text)
        val layout = view<TextInputLayout>(R.id.email_address_input_layout)
        email.setText("amina at home")
        email.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertNotNull(layout.error)
        email.setText("amina@home.example")
        email.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor("the e-mail on the server") { server.store.agents.getValue("US000001").email == "amina@home.example" }
        assertNull(layout.error)
    }
}
