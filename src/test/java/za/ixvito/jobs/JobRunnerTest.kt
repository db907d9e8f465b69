package za.ixvito.jobs

import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

import za.AppTest
import za.RennezoAgentApp
import za.ixvito.queue.RefreshHelper

/** The job queue as the app runs it: WorkManager's runner worker sends queued jobs through the request layer. */
class JobRunnerTest : AppTest() {

    private fun queuePayment(amount: String, uuid: String) =
        RefreshHelper(RennezoAgentApp.elapsedTimeMaker, RennezoAgentApp.gson, activity).queue(
            RennezoAgentApp.persistence, JobType.PAYMENT_PUT, mapOf("amount" to amount, "account_qid" to "AC000001"), "AC000001", uuid)

    private fun queuedPayments() = RennezoAgentApp.persistence.getPendingJobInfoList().count { it.jobType == JobType.PAYMENT_PUT }

    @Test
    fun aQueuedPaymentRunsOnceOnlineAndLeavesTheQueue() {
        signIn()
        val before = server.store.transactions.size
        setOnline(false)
        queuePayment("100.00", "queued-1")
        val end = System.currentTimeMillis() + 3_000
        waitFor("three seconds offline") { System.currentTimeMillis() > end }
        assertEquals(1, queuedPayments())
        assertEquals(before, server.store.transactions.size)
        assertNotNull(shown(activity.getString(R.string.network_footer_not_connected), activity.footer))
        setOnline(true)
        waitFor("the payment to leave the queue") { queuedPayments() == 0 }
        assertEquals(before + 1, server.store.transactions.size)
    }

    @Test
    fun theBackOffDoublesFromThirtySecondsToAnHour() {
        assertEquals(listOf(30_000L, 60_000L, 120_000L, 3_600_000L), listOf(1L, 2L, 3L, 9L).map(JobRunner::backOff))
    }

    @Test
    fun aFailingJobBacksOffAndTheFooterSaysSo() {
        signIn()
        queuePayment("0", "refused-1")
        val pending = activity.getString(R.string.network_footer_pending)
        waitFor("the footer's back-off") { view<TextView>(R.id.loading_state_name).text == pending }
        assertEquals(1, queuedPayments())
    }
}
