package za.ui.fragment

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar

import com.privorix.agent.R

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

import za.AppTest
import za.RennezoAgentApp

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
}
