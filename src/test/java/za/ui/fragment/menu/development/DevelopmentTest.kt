package za.ui.fragment.menu.development

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.Environments
import za.RennezoAgentApp
import za.ui.fragment.PreLoginFragment

/** The development menu, shown to debug users only: the environment switch and the autofill toggles (on a tall screen, every row laid out). */
@Config(qualifiers = "h2000dp")
class DevelopmentTest : AppTest() {
    /** Signs in and opens the development menu (and in it the row titled [row], if given). */
    private fun open(row: Int? = null) {
        signIn()
        waitFor("the development item") { view<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_development).isVisible }
        menu(R.id.menu_development)
        waitFor("the development menu") { activity.navigator.topFragment is DevelopmentFragment }
        row?.let { tap(activity.getString(it)) }
    }

    @Test
    fun theMenuItemIsHiddenFromOtherUsers() {
        server.store.organization.mobileSettings.addProperty("has_debug_access", false)
        signIn()
        waitFor("the welcome") { "Amina" in view<TextView>(R.id.welcome_text).text }
        assertFalse(view<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_development).isVisible)
    }

    @Test
    fun switchingTheEnvironmentLogsOut() {
        open(R.string.dev_stage_environment)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_environment_switch).performClick()
        waitFor("the sign-in screen") { activity.navigator.topFragment is PreLoginFragment }
        assertEquals(Environments.STAGING, RennezoAgentApp.persistence.environment)
        assertNull(RennezoAgentApp.persistence.session)
    }

    @Test
    fun anAutofillToggleIsKeptAndRelabelled() {
        open()
        tap(activity.getString(R.string.dev_autofill_phone_numbers_disabled))
        waitFor("the toggle's new label") { shown(activity.getString(R.string.dev_autofill_phone_numbers_enabled)) != null }
        assertTrue(RennezoAgentApp.persistence.debugAutofillPhoneNumber)
    }
}
