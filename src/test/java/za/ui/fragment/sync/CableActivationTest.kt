package za.ui.fragment.sync

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText

import cableunit.CableUnit
import cableunit.CableUnitAudioTrack

import com.google.gson.JsonParser
import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

import za.AppTest
import za.ui.fragment.PaymentConfirmationFragment
import za.ui.fragment.input.TextEntryFragment
import za.ui.fragment.portfolio.AccountDetailsFragment

/** A unit on the audio cable: read on plugging in to open its account, then a payment's credit written to it on Next. */
@Config(shadows = [CableUnitAudioTrack::class])
class CableActivationTest : AppTest() {
    /** Puts the cable in the phone's jack once the cable screen shows. */
    private fun plugCable() {
        waitFor("the cable screen") { activity.navigator.topFragment is CableSyncFragment }
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
    }

    @Test
    fun cablePaymentEndsWithTheUnitsNewCredit() {
        ShadowBuild.setBrand("BLU")
        ShadowBuild.setModel("BLU DASH JR")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        server.store.organization.mobileSettings.add("activation_sync_options", JsonParser.parseString("[\"KEYCODE\", \"CABLE_ACE\"]"))
        val stored = server.store.units.getValue("UN000001").apply { hardwareId = "0001e240" }
        val unit = CableUnit.plugIn().apply {
            hardwareId = 0x0001e240
            secretKey = stored.secretKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        }
        signIn()
        click(R.id.existing_account_singular)
        click(R.id.cable_card)
        plugCable()
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment && activity.findViewById<View?>(R.id.account_details_holder)?.isShown == true }
        click(R.id.bottom_button)
        waitFor("the amount entry") { activity.navigator.topFragment is TextEntryFragment }
        view<EditText>(R.id.edit_text).setText("500")
        click(R.id.end_button)
        waitFor("the confirmation") { activity.navigator.topFragment is PaymentConfirmationFragment }
        click(R.id.confirm_button)
        // The cable stays in the jack, so the agent starts this exchange with Next.
        waitFor("the cable screen's Next") { activity.navigator.topFragment is CableSyncFragment && view<View>(R.id.next_button).isEnabled }
        click(R.id.next_button)
        waitFor("the unit's new credit", 60_000) { unit.appliedCredit > 0 && activity.navigator.topFragment is AccountDetailsFragment }
        assertEquals(stored.appliedCredit, unit.appliedCredit.toLong())
    }
}
