package za.ui.fragment.menu.development

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cableunit.CableUnit
import cableunit.CableUnitAudioTrack

import com.privorix.agent.R

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import za.AppTest
import za.dalvetec.cable.apc.APCLinkLayer
import za.ui.fragment.portfolio.tap

import java.io.File

/** The development menu's cable tools, on a phone with known audio settings, its cable in a unit. */
@Config(qualifiers = "h2000dp", shadows = [CableUnitAudioTrack::class])
class DevelopmentCableTest : AppTest() {
    private lateinit var unit: CableUnit

    /** Signs in on a BLU DASH JR whose cable is in a unit, and opens the development menu's tool [row]. */
    private fun open(row: Int, setUp: CableUnit.() -> Unit = {}) {
        ShadowBuild.setBrand("BLU")
        ShadowBuild.setModel("BLU DASH JR")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        unit = CableUnit.plugIn().apply(setUp)
        signIn()
        waitFor("the development item") { view<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_development).isVisible }
        menu(R.id.menu_development)
        waitFor("the development menu") { activity.navigator.topFragment is DevelopmentFragment }
        tap(activity.getString(row))
    }

    @After
    fun plainSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    private fun log(): String = view<TextView>(R.id.textViewLog).text.toString()

    @Test
    fun anInjectedEchoComesBack() {
        open(R.string.dev_apc_inject)
        click(R.id.button_load)
        ShadowDialog.getLatestDialog().let { tap("Echo Test", it.window!!.decorView); it.findViewById<TextView>(R.id.load_message_type_ok_button).performClick() }
        click(R.id.button_send)
        val reply = ShadowDialog.getLatestDialog()
        assertEquals("Valid Reply", reply.findViewById<TextView>(R.id.dialog_title_text_view).text.toString())
        val body = reply.findViewById<TextView>(R.id.body_text).text.toString()
        assertTrue(body, body.startsWith("Type ID: -2 (REPLY_ECHO_TEST)\n") && "Test Data: 000102030405060708091011121314151617181920\n" in body)
    }

    @Test
    fun theLegacyStressorCountsItsExchanges() {
        open(R.string.dev_legacy_apc_stressor) { legacy = true; secretKey = APCLinkLayer.DEV_HASH_KEY }
        click(R.id.checkBoxUseFullProtocol)
        click(R.id.buttonStartStop)
        waitFor("the unit's cut-off updated", 60_000) { unit.sequence == 1 }
        click(R.id.buttonStartStop)
        waitFor("the run's end") { "ending stressor run" in log() }
        val attempts = Regex("ending stressor run; (\\d+) attempt\\(s\\) and 0 failure\\(s\\) total").find(log())
        assertTrue(log(), "first exchange successful" in log() && attempts!!.groupValues[1].toInt() >= 2)
    }

    @Test
    fun theAceStressorPassesEveryRun() {
        // the spinner tells of a selection as a phone's does, not again on each setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        open(R.string.dev_ace_apc_stressor) { secretKey = APCLinkLayer.DEV_HASH_KEY }
        click(R.id.buttonStartStop)
        waitFor("the test's end", 180_000) { "PASS Comms. Test" in log() || "FAIL" in log() }
        assertTrue(log(), "PASS Comms. Test: 10 of each test message type, 0 failures" in log())
    }

    @Test
    fun disablingAudioEffectsSetsThePhonesVolume() {
        open(R.string.dev_audio_fx_disabler)
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        click(R.id.buttonDisableAudioFx)
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals("check audio effects in settings!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoConfigurationSucceedsWithThePhonesSettings() {
        open(R.string.activity_main_menuitem_run_autoconfigurator) { legacy = true; secretKey = APCLinkLayer.DEV_HASH_KEY }
        // an e-mail app, and a recording on the phone that the run keeps under its best iteration's name
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        shadowOf(activity.packageManager).run { addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND_MULTIPLE, "message/rfc822").apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        val recording = byteArrayOf(1, 2, 3, 4)
        File(activity.getExternalFilesDir(null), "received.s16be.raw").writeBytes(recording)
        click(R.id.start_stop_button)
        waitFor("the end of the run", 180_000) { view<TextView>(R.id.start_stop_button).text == "Start Autoconfigurator" }
        assertEquals("Autoconfiguration Successful!", ShadowToast.getTextOfLatestToast())
        val best = view<TextView>(R.id.final_audio_hw_settings_text).text.toString()
        assertTrue(best, best.startsWith("Source: 1 Index: 10 Amp: 1.000000\nSettle: 0.65s Carrier Freq: 11927Hz\nTraditional Threshold: 0.25\nBest Success: 3\n"))
        // the results go to the e-mail app as the app's content:// URIs it may read, not as file:// URIs
        val email = generateSequence { shadowOf(activity).nextStartedActivity }.single { it.action == Intent.ACTION_CHOOSER }
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val attached = email.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(attached.toString(), attached.isNotEmpty() && attached.all { it.scheme == "content" && it.authority == "com.privorix.agent.fileprovider" })
        assertTrue(email.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(recording, activity.contentResolver.openInputStream(attached.single())!!.readBytes())
    }
}
