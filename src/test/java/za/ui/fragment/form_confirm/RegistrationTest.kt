package za.ui.fragment.form_confirm

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import za.AppTest
import za.RennezoAgentApp
import za.ui.fragment.HomeFragment
import za.ui.fragment.input.TextEntryFragment
import za.ui.fragment.portfolio.AccountDetailsFragment
import za.ui.fragment.sync.application.KeycodeApplicationFragment

/** A new client and account: group, terms, unit picked from stock, each field (the home's photo taken and uploaded), confirmation (the phone shown as a number), activation. */
class RegistrationTest : AppTest() {
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    private fun answer(text: String) {
        view<EditText>(R.id.edit_text).setText(text)
        click(R.id.end_button)
    }

    /** Answers the fields from the client's name to the home's photo, up to the review. */
    private fun answerFields() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        waitFor("the client's name") { activity.navigator.topFragment is TextEntryFragment && "Client name" in texts(activity.window.decorView) }
        click(R.id.end_button)
        assertEquals(activity.getString(R.string.answer_required), view<EditText>(R.id.edit_text).error)
        answer("Alice Chebet")
        answer("0722000111")
        answer("Eldoret")
        waitFor("the camera's button") { activity.findViewById<View?>(R.id.take_photo_button)?.isEnabled == true }
        click(R.id.take_photo_button)
        waitFor("the photo") { activity.findViewById<View?>(R.id.photo_accept_button) != null }
        click(R.id.photo_accept_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
    }

    @Test
    fun registrationWalkedFieldByFieldMakesAnAccount() {
        // The phone sets its clock from the network, as the offline activation asks.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, 1)
        signIn()
        waitFor("the registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 }
        startForm(R.id.new_account_registration)
        tap("Pick from my stock")
        waitFor("the units in stock") { shown("1000041") != null }
        tap("1000041")
        answerFields()
        assertNotNull("the review shows the phone as a number", shown("+254722000111"))
        click(R.id.confirm_button)
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        waitFor("the account on the server") { server.store.accounts.size == 5 }
        val account = server.store.accounts.values.last()
        val client = server.store.clients.getValue(account.clientQid)
        assertEquals(listOf("UN000004"), account.unitQids)
        assertEquals(listOf("Alice Chebet", "+254722000111", "Eldoret"), listOf(client.name, client.primaryPhone, client.attributes["AT000003"]))
        assertNotNull(server.store.uploads.getValue(client.attributes.getValue("AT000004").substringAfterLast('/')).bytes)
        click(R.id.next_button)
        waitFor("the new account's details") { activity.navigator.topFragment is AccountDetailsFragment && "Alice Chebet" in texts(view(R.id.profile_card)) }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home") { activity.navigator.topFragment is HomeFragment }
        // The unit sold is no longer offered to the next registration.
        startForm(R.id.new_account_registration)
        tap("Pick from my stock")
        waitFor("the units in stock") { shown("1000058") != null }
        assertNull(shown("1000041"))
    }

    @Test
    fun anOfflineRegistrationsAccountShowsItsStatusAndThatItWasSent() {
        signIn()
        waitFor("the registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 }
        waitFor("the agent's stock") { RennezoAgentApp.persistence.getUnit(accountNumber = listOf("1000041")).isNotEmpty() }
        setOnline(false)
        startForm(R.id.new_account_registration)
        click(R.id.entry_card)
        answer("1000041")
        answerFields()
        click(R.id.confirm_button)
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        click(R.id.next_button)
        val notSent = activity.getString(R.string.account_not_synced)
        waitFor("the new account's details") { activity.navigator.topFragment is AccountDetailsFragment && "Alice Chebet" in texts(view(R.id.profile_card)) }
        assertNotNull(shown(notSent))
        assertTrue(texts(view(R.id.account_information)).toString(), "1000041" in texts(view(R.id.account_information)))
        setOnline(true)
        waitFor("the registration sent", 60_000) { shown(notSent) == null }
        assertNotNull(shown(activity.getString(R.string.account_state_on_time)))
    }
}
