package za.ui.fragment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri

import com.privorix.agent.R

import java.math.BigDecimal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

import za.AppTest
import za.ui.FragmentMaker
import za.ui.fragment.portfolio.tap
import za.ui.fragment.portfolio.texts

/** An account's keycode history: from the details' recent keycodes to the list, one keycode, and its resend by SMS. */
@Config(qualifiers = "h1600dp")
class KeycodeListTest : AppTest() {
    @Test
    fun historyListsKeycodesAndResendOpensSmsWithKeycode() {
        val store = server.store
        val keycodes = (1..3).map { store.pay(store.accounts.getValue("AC000001"), BigDecimal(50), BigDecimal(50), store.now(), "PAYMENT").single().second.keycode }
        signIn()
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("sms:+254711000001")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sms"; name = "Sms" } })
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000001", null))
        waitFor("the recent keycodes") { keycodes.last() in texts(R.id.recent_keycode) }
        tap(activity.getString(R.string.more))
        waitFor("the keycode list") { activity.navigator.topFragment is KeycodeListFragment && texts(R.id.content).count { it == "1000017" } == 3 }
        tap("1 day")
        waitFor("the keycode's details") { activity.navigator.topFragment is KeycodeDetailsFragment }
        val shown = keycodes.single { it in texts(R.id.top_details_card) }
        click(R.id.end_button)
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertTrue(sms.extras.toString(), sms.getStringExtra("sms_body")!!.contains(shown))
    }
}
