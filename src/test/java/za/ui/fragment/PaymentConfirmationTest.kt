package za.ui.fragment

import android.provider.Settings
import android.view.View
import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

import za.AppTest
import za.RennezoAgentApp
import za.cyvevan.activation.unit_data.NumberUnitData
import za.dalvetec.cable.UnitIdentificationResult
import za.ixvito.jobs.JobType
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ixvito.queue.RefreshIntentServiceMaker.Mode
import za.ixvito.queue.RefreshIntentServiceMaker.Urgency
import za.ui.FragmentMaker
import za.ui.fragment.portfolio.AccountDetailsFragment
import za.ui.fragment.portfolio.texts
import za.ui.fragment.sync.application.KeycodeApplicationFragment

/** A payment confirmed offline: the async actors give the account its credit and the unit a keycode, and the payment is queued, to be booked at the time it was taken. */
class PaymentConfirmationTest : AppTest() {
    @Test
    fun anOfflinePaymentGivesCreditAndAKeycode() {
        signIn()
        val persistence = RennezoAgentApp.persistence
        RefreshIntentServiceMaker(activity, RennezoAgentApp.elapsedTimeMaker, persistence).clientRefresh(Mode.ONE_TIME, Urgency.FORCE_QUEUE)
        waitFor("the account, the agent's own") { persistence.getAccountByIdentifier("AC000001", null)?.userStubList?.isNotEmpty() == true }
        val account = persistence.getAccountByIdentifier("AC000001", null)!!
        val unit = account.embedded!!.units!!.items!!.single()
        val keycodes = unit.embedded?.keycodeList.orEmpty().size
        // Offline, the time of the payment is the phone's clock, set automatically.
        Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME, 1)
        setOnline(false)
        activity.navigator.showScreen(FragmentMaker().paymentConfirmationFragment(
            "300", null, arrayListOf(UnitIdentificationResult(account, unit, NumberUnitData(unit.defaultAccountNumber!!))), "offline-1"))
        waitFor("the confirmation") { activity.findViewById<View?>(R.id.confirm_button)?.isEnabled == true }
        click(R.id.confirm_button)
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        val paid = persistence.getAccountByIdentifier("AC000001", null)!!
        assertTrue(paid.paymentDueWhen!!.asMillis > account.paymentDueWhen!!.asMillis)
        val unitNow = paid.embedded!!.units!!.items!!.single()
        assertEquals(keycodes + 1, unitNow.embedded!!.keycodeList!!.size)
        assertNotNull(unitNow.embedded!!.keycodeList!!.first().keycode)
        assertEquals(JobType.PAYMENT_PUT, persistence.getPendingJobInfoList().single { it.jobType.isMutation }.jobType)
        // Sent once the network returns, it is booked at the time it was taken, and keeps the keycode the agent gave: the account shows it as the server has it.
        val keycode = view<TextView>(R.id.value_text_view).text.toString()
        setOnline(true)
        waitFor("the payment to leave the queue", 60_000) { persistence.getPendingJobInfoList().none { it.jobType == JobType.PAYMENT_PUT } }
        assertEquals(paid.latestPaymentWhen!!.asMillis, server.store.transactions.last { it.accountQid == "AC000001" }.effectiveWhen.millis)
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000001", null))
        waitFor("the account's keycode") { activity.navigator.topFragment is AccountDetailsFragment && texts(R.id.recent_keycode).isNotEmpty() }
        assertTrue(texts(R.id.recent_keycode).toString(), keycode in texts(R.id.recent_keycode))
    }
}
