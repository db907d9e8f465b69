package za.ui.fragment.form_confirm

import android.provider.Settings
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
import za.ui.fragment.MeteredMobileSetupFragment
import za.ui.fragment.SimpleListSelectFragment
import za.ui.fragment.input.BinaryChoiceFragment
import za.ui.fragment.sync.connection.PickUnitFromStockFragment

/** A merchant's order: the form, the signed contract's photo (uploaded), a unit picked from stock (or a phone set up with its locking provider) added, then waiting for payment (for the order's unit). */
class MerchantOrderTest : AppTest() {
    private fun answer(text: String) {
        view<EditText>(R.id.edit_text).setText(text)
        click(R.id.end_button)
    }

    /** [user]'s order from the form through the signed contract's photo to the unit's identification by [card]. */
    private fun orderToItsUnit(user: String, card: String) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, 1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        server.store.organization.type = "MERCHANT"
        signIn(user)
        waitFor("the registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 }
        startForm(R.id.new_application_merchant)
        waitFor("the client's name") { shown("Client name") != null }
        answer("Ann Wambui")
        answer("0722000333")
        answer("Embu")
        waitFor("the home's photo, skipped") { activity.findViewById<android.view.View?>(R.id.skip_button)?.isShown == true }
        click(R.id.skip_button)
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the signature instruction") { shown("Photograph signed agreement") != null }
        tap("Photograph signed agreement")
        waitFor("the camera") { shown("Take photo") != null }
        tap("Next") // the instructions
        waitFor("the camera's button") { activity.findViewById<android.view.View?>(R.id.take_photo_button)?.isEnabled == true }
        click(R.id.take_photo_button)
        waitFor("the photo") { activity.findViewById<android.view.View?>(R.id.photo_accept_button) != null }
        click(R.id.photo_accept_button)
        waitFor("the unit's identification") { shown("Unit number") != null }
        tap(card)
    }

    @Test
    fun merchantOrderWaitsForPayment() {
        orderToItsUnit("agent1", "Pick from my stock")
        waitFor("the units in stock") { shown("1000041") != null }
        tap("1000041")
        waitFor("waiting for payment") { activity.navigator.topFragment is BinaryChoiceFragment }
        assertEquals(listOf("UN000004"), server.store.orders.values.single().unitQids)
        assertTrue("the order's unit named", view<TextView>(R.id.waiting_for_payment_body).text.endsWith("for unit 1000041."))
        assertNotNull(server.store.orders.values.single().signatureUrl)
        // Back at the stock, the order's unit is no longer offered.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("the units in stock") { activity.navigator.topFragment is PickUnitFromStockFragment && shown("1000058") != null }
        assertNull(shown("1000041"))
    }

    /** A phone, typed by its IMEI, is set up with the locking provider picked, and joins the order. */
    @Test
    fun phoneSetUpWithItsLockingProviderJoinsTheOrder() {
        phoneSetUpWithTrustonic()
        waitFor("waiting for payment") { activity.navigator.topFragment is BinaryChoiceFragment }
        assertEquals(listOf("UN000010"), server.store.orders.values.single().unitQids)
        assertEquals("TRUSTONIC", server.store.units.getValue("UN000010").lockingProvider)
    }

    /** The agent leaves the app while the phone is joining the order: back in it, the order moves on. */
    @Test
    fun phoneJoinsTheOrderThoughTheAppWasLeftMeanwhile() {
        phoneSetUpWithTrustonic()
        controller.pause().resume()
        waitFor("waiting for payment") { activity.navigator.topFragment is BinaryChoiceFragment }
    }

    private fun phoneSetUpWithTrustonic() {
        orderToItsUnit("agent2", "Unit number")
        answer("490154203237518")
        waitFor("the locking providers") { activity.navigator.topFragment is SimpleListSelectFragment && shown("Trustonic") != null }
        tap("Trustonic")
        click(R.id.continue_button)
        waitFor("the phone's setup") { activity.navigator.topFragment is MeteredMobileSetupFragment }
        click(R.id.end_button)
    }
}
