package za.ui.fragment.menu

import com.privorix.agent.R

import org.junit.Assert.assertTrue
import org.junit.Test

import za.AppTest
import za.ui.fragment.portfolio.texts
import za.BuildConfig

/** App and phone info from the app menu. */
class AppPhoneInfoTest : AppTest() {
    @Test
    fun showsTheAppVersionAndThatPlayServicesAreMissing() {
        signIn()
        menu(R.id.menu_app_phone_info)
        waitFor("app and phone info") { activity.navigator.topFragment is AppPhoneInfoFragment }
        assertTrue(texts(activity.window.decorView).any { BuildConfig.VERSION_NAME in it && BuildConfig.VERSION_CODE.toString() in it })
        assertTrue(texts(activity.window.decorView).any { activity.getString(R.string.not_installed) in it })
    }
}
