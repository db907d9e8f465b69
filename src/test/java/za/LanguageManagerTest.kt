package za

import org.junit.Assert.assertEquals
import org.junit.Test

/** The interface language the organisation gives its agents becomes the app's once the session has it. */
class LanguageManagerTest : AppTest() {
    @Test
    fun theSessionsLanguageBecomesTheAppsWhenItComesBack() {
        server.store.organization.mobileSettings.addProperty("interface_locale", "FR_FR")
        signIn()
        controller.pause().resume()
        waitFor("the app in French") { activity.resources.configuration.locales[0].language == "fr" }
        assertEquals("fr", activity.navigator.topFragment!!.requireContext().resources.configuration.locales[0].language)
    }
}
