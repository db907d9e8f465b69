package za.ui.fragment

import android.location.LocationManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView


import com.privorix.agent.R

import java.math.BigDecimal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.RennezoAgentApp
import za.ixvito.jobs.JobType
import za.ui.FragmentMaker
import za.ui.fragment.input.TextEntryFragment
import za.ui.fragment.portfolio.AccountDetailsFragment
import za.ui.fragment.sync.application.KeycodeApplicationFragment

/** Take a payment on an account: amount, confirmation, then the keycode of each unit. */
class PaymentTest : AppTest() {
    private fun pay(amount: String, online: Boolean = true, account: String = "AC000001", category: () -> Unit = {}) {
        activity.navigator.showScreen(FragmentMaker().accountDetails(account, null))
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment && activity.findViewById<View?>(R.id.account_details_holder)?.isShown == true }
        if (online) click(R.id.bottom_button) else {
            // The first sync has brought the agents, so the phone knows the account as the agent's own.
            waitFor("the account's agent") { RennezoAgentApp.persistence.getAccountByIdentifier(account, null)?.userStubList?.isNotEmpty() == true }
            shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            click(R.id.start_button)
            assertTrue(view<View>(R.id.end_button).isEnabled)
            click(R.id.end_button)
        }
        waitFor("the amount entry") { activity.navigator.topFragment is TextEntryFragment }
        view<EditText>(R.id.edit_text).setText(amount)
        click(R.id.end_button)
        category()
        waitFor("the confirmation") { activity.navigator.topFragment is PaymentConfirmationFragment }
        click(R.id.confirm_button)
    }

    @Test
    fun paymentIsSentOnceChangesTheBalanceAndShowsTheKeycode() {
        signIn()
        pay("500")
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        val store = server.store
        assertEquals(BigDecimal("2800.00"), store.accounts.getValue("AC000001").totalPaid)
        assertEquals(1, store.puts.keys.count { it.contains("payments/") })
        assertEquals(1, store.transactions.count { it.accountQid == "AC000001" && it.amount.compareTo(BigDecimal(500)) == 0 })
        assertEquals(store.units.getValue("UN000001").keycodes.first().keycode, view<TextView>(R.id.value_text_view).text.toString())
    }

    @Test
    fun offlinePaymentOnALateAccountIsQueuedGivesAnOfflineKeycodeAndPutsItOnTime() {
        signIn()
        pay("500", online = false, account = "AC000002")
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        assertEquals(listOf(JobType.PAYMENT_PUT), RennezoAgentApp.persistence.getPendingJobInfoList().map { it.jobType }.filter { it == JobType.PAYMENT_PUT })
        assertEquals(BigDecimal("1100.00"), server.store.accounts.getValue("AC000002").totalPaid)
        assertTrue(view<TextView>(R.id.value_text_view).text.isNotBlank())
        click(R.id.next_button)
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment && shown(activity.getString(R.string.account_state_on_time)) != null }
        // 500 at 1.25 an hour buys 400 hours from now: the card counts the whole days to the new due date, as the server will.
        assertNotNull(shown(activity.getString(R.string.days_left, 16)))
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home") { activity.navigator.topFragment is HomeFragment }
    }

    @Test
    fun paymentCategoryIsChosenWhenTheOrganisationUsesThem() {
        server.store.organization.mobileSettings.addProperty("payment_category_can_choose", true)
        signIn()
        pay("500") {
            waitFor("the categories") { shown("MOBILE_MONEY") != null }
            tap("MOBILE_MONEY")
            assertTrue(view<View>(R.id.continue_button).isEnabled)
            click(R.id.continue_button)
        }
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        assertEquals(BigDecimal("2800.00"), server.store.accounts.getValue("AC000001").totalPaid)
    }

    @Test
    fun aHandSetClockWithNoSatelliteTimeRefusesThePayment() {
        // The phone's clock is set by hand, and no GPS gives the time instead.
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 0)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        signIn()
        assertOfflinePaymentRefused(R.string.cannot_determine_time)
    }

    @Test
    fun aRequiredUpdateRefusesAnOfflinePayment() {
        signInWithAnUpdateRequired()
        assertOfflinePaymentRefused(R.string.activator_update_required)
    }

    /** An offline payment is refused with the dialog titled [title], and nothing is queued. */
    private fun assertOfflinePaymentRefused(title: Int) {
        pay("500", online = false)
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view)
        assertEquals(activity.getString(title), shown.text.toString())
        assertTrue(RennezoAgentApp.persistence.getPendingJobInfoList().none { it.jobType == JobType.PAYMENT_PUT })
    }
}
