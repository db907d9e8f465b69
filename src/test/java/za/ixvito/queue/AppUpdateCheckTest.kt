package za.ixvito.queue

import android.widget.EditText
import android.widget.TextView


import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.RennezoAgentApp

/** The first sync's update check: a required update is enforced, so no registration starts offline until then. */
class AppUpdateCheckTest : AppTest() {
    @Test
    fun aRequiredUpdateRefusesAnOfflineRegistration() {
        signInWithAnUpdateRequired()
        waitFor("the registration inputs") { RennezoAgentApp.persistence.timeCache.registrationInputListCacheTime > 0 }
        setOnline(false)
        startForm(R.id.new_account_registration)
        click(R.id.entry_card)
        view<EditText>(R.id.edit_text).setText("1000041")
        click(R.id.end_button)
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view)
        assertEquals(activity.getString(R.string.activator_update_required), title.text.toString())
    }
}
