package za.ui.fragment

import android.view.View

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar

import com.privorix.agent.R

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.RennezoAgentApp
import za.ui.FragmentMaker

/** The sign-in screen after the server ended the session. */
class PreLoginTest : AppTest() {
    @Test
    fun anExpiredSessionLogsTheAgentOutToTheSignInWithTheBanner() {
        signIn()
        waitFor("the first sync") { RennezoAgentApp.persistence.salesElementList.isNotEmpty() && RennezoAgentApp.persistence.getPendingJobInfoList().isEmpty() }
        server.store.tokens.clear()
        click(R.id.view_sales_numbers)
        waitFor("the sales screen") { activity.navigator.topFragment is SalesFragment }
        val menu = view<Toolbar>(R.id.toolbar).menu as MenuBuilder
        menu.performItemAction(menu.getItem(0), 0)
        waitFor("the sign-in screen") { activity.navigator.topFragment is PreLoginFragment }
        assertNull(RennezoAgentApp.persistence.session)
        assertNotNull(shown(activity.getString(R.string.you_have_been_logged_out_due_to_inactivity)))
    }

    @Test
    fun aScreensOwnRequestThatFindsTheSessionExpiredGoesToTheSignIn() {
        signIn()
        waitFor("the first sync") { RennezoAgentApp.persistence.salesElementList.isNotEmpty() && RennezoAgentApp.persistence.getPendingJobInfoList().isEmpty() }
        activity.navigator.showScreen(FragmentMaker().accountDetails("AC000001", null))
        waitFor("the account") { activity.findViewById<View?>(R.id.account_details_holder)?.isShown == true && RennezoAgentApp.persistence.getPendingJobInfoList().isEmpty() }
        server.store.tokens.clear()
        // Add payment fetches the account first, on the screen's own request.
        click(R.id.bottom_button)
        waitFor("the sign-in screen") { activity.navigator.topFragment is PreLoginFragment }
        // No dialog: the sign-in form opens over the screen, and a dialog would outlast it, standing over home.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertNull(RennezoAgentApp.persistence.session)
        assertNotNull(shown(activity.getString(R.string.you_have_been_logged_out_due_to_inactivity)))
    }
}
