package za.ui

import android.content.Intent
import android.net.Uri
import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.RennezoAgentApp
import za.ixvito.jobs.JobType
import za.ui.fragment.FragmentConstructor
import za.ui.fragment.HomeFragment
import za.ui.fragment.portfolio.AccountDetailsFragment
import za.ui.fragment.portfolio.TaskDetailsFragment

/** Links through RedirectActivity and DeepLinker to the screens they name. */
class DeepLinkerTest : AppTest() {
    private fun redirect(link: String) =
        Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    @Test
    fun aLinkOpensTheAccountOverHome() {
        signIn()
        val redirected = redirect("https://links.example/AC1")
        assertTrue(redirected.isFinishing)
        controller.pause().newIntent(shadowOf(redirected).nextStartedActivity).resume()
        waitFor("the account's details") { activity.navigator.topFragment is AccountDetailsFragment && shown("Joseph Kamau") != null }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home again") { activity.navigator.topFragment is HomeFragment }
    }

    @Test
    fun aLinkToAMissingTaskEndsInAMessageAfterOneFetch() {
        signIn()
        waitFor("the first sync") { RennezoAgentApp.persistence.getTaskList(activity).isNotEmpty() && RennezoAgentApp.persistence.getPendingJobInfoList().isEmpty() }
        val fetches = RennezoAgentApp.completionStream.filter { it.first.jobType == JobType.TASK_GET }.test()
        controller.pause().newIntent(shadowOf(redirect("https://links.example/TK77")).nextStartedActivity).resume()
        waitFor("the message") { activity.navigator.topFragment is TaskDetailsFragment && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.task_not_found), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view).text.toString())
        val end = System.currentTimeMillis() + 2_000
        waitFor("two seconds more") { System.currentTimeMillis() > end }
        assertEquals(1, fetches.values().size)
    }

    @Test
    fun untrustedOrUnsupportedLinksAreDropped() {
        for (link in listOf("https://elsewhere.example/AC1", "ftp://links.example/AC1", "https://links.example/accounts/AC1")) {
            val redirected = redirect(link)
            assertTrue(redirected.isFinishing)
            assertNull(link, shadowOf(redirected).nextStartedActivity)
        }
    }

    @Test
    fun eachIdBeatsItsListAndIsPaddedToSixDigits() {
        val linker = DeepLinker(RennezoAgentApp.eventProcessor)
        fun parse(link: String) = linker.parse(Intent(Intent.ACTION_VIEW, Uri.parse(link)), FragmentMaker())
        assertEquals(FragmentConstructor.TASK_LIST, parse("activator://links.example/tasks").constructor)
        assertEquals("TK000012", parse("activator://links.example/tasks/TK12").arguments!!.getString("KEY_TASK_QID"))
        assertEquals("PP000034", parse("activator://links.example/prospects/PP34").arguments!!.getString("KEY_PROSPECT_QID"))
        val stock = parse("activator://links.example/stock/SU5-UN1234567").arguments!!
        assertEquals("SU000005" to "UN1234567", stock.getString("KEY_STOCK_STATUS_QID") to stock.getString("KEY_UNIT_QID"))
        assertEquals(FragmentConstructor.STOCK_LIST, parse("activator://links.example/stock").constructor)
        assertEquals(FragmentConstructor.HOME, parse("activator://links.example/elsewhere").constructor)
    }
}
