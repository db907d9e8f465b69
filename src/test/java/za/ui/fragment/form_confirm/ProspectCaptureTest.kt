package za.ui.fragment.form_confirm

import android.widget.EditText

import com.google.android.material.tabs.TabLayout
import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test

import za.AppTest
import za.RennezoAgentApp
import za.ui.fragment.portfolio.ProspectDetailsFragment
import za.ui.fragment.portfolio.texts

/** A prospect captured through the form flow reaches the server and the prospects list. */
class ProspectCaptureTest : AppTest() {
    private fun answer(text: String) {
        view<EditText>(R.id.edit_text).setText(text)
        click(R.id.end_button)
    }

    @Test
    fun capturedProspectIsListed() {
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
        click(R.id.portfolio)
        click(R.id.list_prospective_accounts)
        // The seed's groups ask no approval: the prospect is listed as approved at once.
        view<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitFor("the prospect listed") { "Ruth Akinyi" in texts(R.id.recycler_view) }
    }
}
