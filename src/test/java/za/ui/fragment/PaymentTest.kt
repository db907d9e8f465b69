package za.ui.fragment

import android.location.LocationManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import java.math.BigDecimal

import org.junit.Assert.assertEquals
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
    private fun pay(amount: String, online: Boolean = true, category: () -> Unit = {}) {
        signIn()
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000001", null))
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment && activity.findViewById<View?>(R.id.account_details_holder)?.isShown == true }
        if (online) click(R.id.bottom_button) else {
            shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            click(R.id.start_button)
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
        pay("500")
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        val store = server.store
        assertEquals(BigDecimal("2800.00"), store.accounts.getValue("AC000001").totalPaid)
        assertEquals(1, store.puts.keys.count { it.contains("payments/") })
        assertEquals(1, store.transactions.count { it.accountQid == "AC000001" && it.amount.compareTo(BigDecimal(500)) == 0 })
        assertEquals(store.units.getValue("UN000001").keycodes.first().keycode, view<TextView>(R.id.value_text_view).text.toString())
    }

    @Test
    fun offlinePaymentIsQueuedAndGivesAnOfflineKeycode() {
        pay("500", online = false)
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        assertEquals(listOf(JobType.PAYMENT_PUT), RennezoAgentApp.persistence.getPendingJobInfoList().map { it.jobType }.filter { it == JobType.PAYMENT_PUT })
        assertEquals(BigDecimal("2300.00"), server.store.accounts.getValue("AC000001").totalPaid)
        assertTrue(view<TextView>(R.id.value_text_view).text.isNotBlank())
    }

    @Test
    fun paymentCategoryIsChosenWhenTheOrganisationUsesThem() {
        server.store.organization.mobileSettings.addProperty("payment_category_can_choose", true)
        pay("500") {
            waitFor("the categories") { activity.findViewById<RecyclerView?>(R.id.choices_recycler_view)?.findViewHolderForAdapterPosition(1) != null }
            view<RecyclerView>(R.id.choices_recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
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
        pay("500", online = false)
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view)
        assertEquals(activity.getString(R.string.cannot_determine_time), title.text.toString())
        assertTrue(RennezoAgentApp.persistence.getPendingJobInfoList().none { it.jobType == JobType.PAYMENT_PUT })
    }
}
