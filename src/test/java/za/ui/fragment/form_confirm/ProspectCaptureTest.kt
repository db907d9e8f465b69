package za.ui.fragment.form_confirm

import android.widget.EditText
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.RennezoAgentApp
import za.ui.fragment.portfolio.ProspectDetailsFragment
import za.ui.fragment.portfolio.texts
import za.ui.fragment.sync.application.KeycodeApplicationFragment

/** A prospect captured through the form flow reaches the server and the prospects list, and is sold once. */
class ProspectCaptureTest : AppTest() {
    private fun answer(text: String) {
        view<EditText>(R.id.edit_text).setText(text)
        click(R.id.end_button)
    }

    private fun approvedProspects() {
        click(R.id.portfolio)
        click(R.id.list_prospective_accounts)
        // The seed's groups ask no approval: the prospect is listed as approved at once.
        view<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitFor("the prospect listed") { "Ruth Akinyi" in texts(R.id.recycler_view) }
    }

    @Test
    fun capturedProspectIsListedAndSoldOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        signIn()
        waitFor("the registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 }
        startForm(R.id.new_prospect_capture, 1)
        answer("Ruth Akinyi")
        answer("0733000222")
        answer("Kericho")
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the prospect on the server") { server.store.prospects.isNotEmpty() }
        assertEquals("Ruth Akinyi", server.store.prospects.values.single().get("customer_name")?.asString)
        waitFor("the prospect's details") { activity.navigator.topFragment is ProspectDetailsFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home") { activity.navigator.topFragment is za.ui.fragment.HomeFragment }
        approvedProspects()

        // Sold: the registration made from it names it, and the server links it to the new account.
        tap(activity.getString(R.string.sell))
        waitFor("the registration's billing details") { activity.navigator.topFragment is za.ui.fragment.BillingDetailsFragment }
        click(R.id.end_button)
        click(R.id.entry_card)
        answer("2000065")
        waitFor("the photo's skip") { shown(activity.getString(R.string.button_skip)) != null }
        tap(activity.getString(R.string.button_skip))
        waitFor("the registration's confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the keycode") { activity.navigator.topFragment is KeycodeApplicationFragment }
        val prospect = server.store.prospects.values.single()
        waitFor("the prospect converted") { prospect.getAsJsonObject("_links").has("za:account") }
        activity.navigator.showScreen(za.ui.FragmentMaker().home())
        waitFor("home") { activity.navigator.topFragment is za.ui.fragment.HomeFragment }
        approvedProspects()
        tap(activity.getString(R.string.sell))
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.prospect_registered),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view).text.toString())
    }
}
