package za.ui.fragment.portfolio

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.ui.fragment.BillingDetailsFragment
import za.ui.fragment.form_confirm.FormConfirmationFragment

/** The prospects list by status, a prospect's details, its conversion to a registration and a rejected one's resubmission. */
class ProspectListTest : AppTest() {
    private fun prospect(qid: String, name: String, status: String): JsonObject = JsonParser.parseString("""{"qid": "$qid",
        "customer_name": "$name", "status": "$status", "client_qid": null, "submitted_when": {"_type": "iso8601", "value": "2026-01-05T10:00:00.000"},
        "user_stubs": [{"qid": "US000001", "first_name": "Amina", "last_name": "Otieno", "username": "agent1", "is_primary": true}],
        "_links": {"self": {"href": "${server.root}/prospects/$qid"}},
        "_embedded": {"za:last_confirmation_update": {"created_when": {"_type": "iso8601", "value": "2026-01-06T10:00:00.000"}, "note": "Checked"},
        "za:group": {"qid": "GR000001", "name": "Home lamp kit, daily", "_links": {"self": {"href": "${server.root}/groups/GR000001"}}}, "za:fields": {"_embedded": {"item": [
            {"type": "CUSTOMER_NAME", "name": "customer_name", "display_name": "Name", "attribute_qid": "AT000001", "value": "$name"},
            {"type": "CUSTOMER_PHONE", "name": "customer_phone", "display_name": "Phone number", "attribute_qid": "AT000002", "value": "+254722000001"}]}}}}""").asJsonObject

    private fun rows() = texts(R.id.recycler_view)

    private fun resubmit() = activity.findViewById<android.widget.Button?>(R.id.prospect_resubmit_button)?.takeIf { it.isShown && it.isEnabled }

    private fun rejected() {
        click(R.id.portfolio)
        click(R.id.list_prospective_accounts)
        view<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        waitFor("the rejected prospect") { "Tom Mutua" in rows() }
    }

    @Test
    fun approvedProspectIsListedAndConvertsToRegistration() {
        server.store.prospects["PP000001"] = prospect("PP000001", "Lucy Achieng", "APPROVED")
        signIn()
        waitFor("the session's permissions") { za.RennezoAgentApp.persistence.session?.isProspectReadAllowed == true }
        click(R.id.portfolio)
        click(R.id.list_prospective_accounts)
        waitFor("no submitted prospects") { rows() == listOf(activity.getString(R.string.no_prospects_found)) }
        view<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitFor("the approved prospect") { "Lucy Achieng" in rows() }
        activity.toolbarBuilder.searchView!!.setQuery("722000", false)
        waitFor("the prospect found by its phone") { "Lucy Achieng" in rows() }
        tap("Lucy Achieng")
        waitFor("the prospect's details") { activity.navigator.topFragment is ProspectDetailsFragment &&
            activity.getString(R.string.approved) in texts(R.id.status_card) }
        click(R.id.sell_or_resubmit_prospect)
        waitFor("the registration's billing details") { activity.navigator.topFragment is BillingDetailsFragment }
    }

    @Test
    fun rejectedProspectIsResubmitted() {
        server.store.prospects["PP000001"] = prospect("PP000001", "Tom Mutua", "REJECTED")
        signIn()
        waitFor("the session's permissions and the form's inputs") { za.RennezoAgentApp.persistence.let {
            it.session?.isProspectCreateAllowed == true && it.timeCache.registrationInputListCacheTime > 0 } }
        rejected()
        waitFor("the resubmit button") { resubmit() != null }
        resubmit()!!.performClick()
        waitFor("the confirmation") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        // The rejected prospect has no village: confirming asks for it first.
        view<android.widget.EditText>(R.id.edit_text).setText("Naivasha")
        click(R.id.end_button)
        waitFor("the confirmation again") { activity.navigator.topFragment is FormConfirmationFragment }
        click(R.id.confirm_button)
        waitFor("the resubmission on the server") { server.store.prospects.size == 2 }
        assertEquals("Tom Mutua", server.store.prospects.values.last().get("customer_name")?.asString)
        // Resubmitted, the rejected prospect offers Resubmit no more: neither its row nor its details.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home") { activity.navigator.topFragment is za.ui.fragment.HomeFragment }
        rejected()
        assertEquals(null, resubmit())
        tap("Tom Mutua")
        waitFor("the rejected prospect's details") { activity.navigator.topFragment is ProspectDetailsFragment &&
            activity.getString(R.string.resubmitted) in texts(R.id.resubmit_parent_card) && !view<android.view.View>(R.id.sell_or_resubmit_prospect).isShown }
    }

    @Test
    fun aProspectWithATransferIsNotResubmittedOffline() {
        server.store.prospects["PP000001"] = prospect("PP000001", "Tom Mutua", "REJECTED").apply {
            getAsJsonObject("_embedded").getAsJsonObject("za:group").addProperty("upgrade_action", "TRANSFER") }
        signIn()
        waitFor("the session's permissions") { za.RennezoAgentApp.persistence.session?.isProspectCreateAllowed == true }
        rejected()
        setOnline(false)
        waitFor("the resubmit button") { resubmit() != null }
        resubmit()!!.performClick()
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.group_not_supported_offline),
            ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.dialog_title_text_view).text.toString())
        assertTrue(activity.navigator.topFragment is ProspectListFragment)
    }
}
