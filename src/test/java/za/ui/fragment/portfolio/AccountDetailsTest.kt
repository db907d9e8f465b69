package za.ui.fragment.portfolio

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri

import com.privorix.agent.R

import java.math.BigDecimal

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import za.AppTest
import za.RennezoAgentApp
import za.ui.FragmentMaker

/** One account's details: profile with call and SMS, status, products, the last keycode; its notes tab and a note added. */
class AccountDetailsTest : AppTest() {
    private fun handles(intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "phone"; name = "Phone" } })

    @Test
    fun showsProfileStatusProductsAndLastKeycode() {
        val store = server.store
        val keycode = store.pay(store.accounts.getValue("AC000001"), BigDecimal(50), BigDecimal(50), store.now(), "PAYMENT").single().second.keycode
        signIn()
        handles(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+254711000001", null)))
        handles(Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "+254711000001", null)))
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000001", null))
        waitFor("the account") { "Joseph Kamau" in texts(R.id.profile_card) }
        assertTrue(texts(R.id.status_card).isNotEmpty())
        assertTrue(texts(R.id.products).any { it.startsWith("Home lamp kit") })
        assertTrue(keycode in texts(R.id.recent_keycode))
        assertTrue("KES 50" in texts(R.id.recent_non_keycode))

        val phone = view<android.view.ViewGroup>(R.id.profile_card)
        fun clickable(v: android.view.View): List<android.view.View> = if (v is android.view.ViewGroup)
            (0 until v.childCount).flatMap { clickable(v.getChildAt(it)) } else listOfNotNull(v.takeIf { it.hasOnClickListeners() && it.isEnabled })
        clickable(phone).forEach { it.performClick() }
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(started.toString(), started.containsAll(listOf(Intent.ACTION_DIAL, Intent.ACTION_SENDTO)))
    }

    @Test
    fun noteAddedShowsInNotesTabAndReachesServer() {
        signIn()
        android.provider.Settings.Global.putInt(activity.contentResolver, android.provider.Settings.Global.AUTO_TIME, 1)
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000002", null))
        waitFor("the account") { "Grace Wanjiru" in texts(R.id.profile_card) }
        // No payment yet: no latest payment card.
        assertTrue(texts(R.id.recent_non_keycode).isEmpty())
        view<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        click(R.id.button_add_note)
        waitFor("the note form") { activity.navigator.topFragment is za.ui.fragment.note.NoteEntryFragment }
        view<android.widget.EditText>(R.id.fragment_replacement_note_edit_text).setText("Asked to pay on Friday")
        click(R.id.end_button)
        waitFor("the note in the notes tab") { "Asked to pay on Friday" in texts(R.id.notes_recycler) }
        waitFor("the note on the server") { server.store.notes.any { it.accountQid == "AC000002" && it.body == "Asked to pay on Friday" } }
        tap("Asked to pay on Friday")
        waitFor("the note's details") { activity.navigator.topFragment is AccountNoteDetailsFragment && "Amina Otieno" in texts(activity.window.decorView) }
    }

    @Test
    fun offlineActivationCountsReservedKeycodesAndGoesToPayment() {
        signIn()
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000002", null))
        waitFor("the account's units") { texts(R.id.products).any { it.startsWith("Home lamp kit") } }
        val connectivity = shadowOf(activity.getSystemService(android.net.ConnectivityManager::class.java))
        val network = activity.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        try {
            controller.pause().resume()
            waitFor("the offline button") { activity.getString(R.string.offline_activation) in texts(R.id.start_button) }
            click(R.id.start_button)
            assertTrue(texts(R.id.offline_activity).toString(), "3" in texts(R.id.offline_activity))
            click(R.id.end_button)
            waitFor("the payment amount") { activity.navigator.topFragment is za.ui.fragment.input.TextEntryFragment }
        } finally {
            // The phone's network state outlives the test.
            connectivity.setActiveNetworkInfo(network)
        }
    }

    @Test
    fun upgradeCardLeadsToTheAccountUpgradedFromAndBack() {
        signIn()
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000003", null))
        waitFor("the upgrade card") { activity.getString(R.string.upgraded_from_account, "1000025") in texts(R.id.upgrade_card) }
        click(R.id.upgrade_card)
        waitFor("the old account") { "Grace Wanjiru" in texts(R.id.profile_card) }
        assertTrue(activity.getString(R.string.upgraded_to_account, "2000032") in texts(R.id.upgrade_card))
    }

    @Test
    fun refreshShowsAPaymentTheServerTookSince() {
        signIn()
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000002", null))
        waitFor("the account") { "Grace Wanjiru" in texts(R.id.profile_card) && RennezoAgentApp.persistence.getPendingJobInfoList().isEmpty() }
        val store = server.store
        store.pay(store.accounts.getValue("AC000002"), BigDecimal(200), BigDecimal(200), store.now(), "PAYMENT")
        val menu = view<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu as androidx.appcompat.view.menu.MenuBuilder
        menu.performItemAction(menu.getItem(0), 0)
        waitFor("the payment") { "KES 200" in texts(R.id.recent_non_keycode) }
    }
}
