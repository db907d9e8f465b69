package za.ui.fragment

import android.view.View
import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test

import za.AppTest

/** Home after sign-in: the welcome, the cards the session allows, a card's screen and back. */
class HomeTest : AppTest() {
    @Test
    fun welcomesTheAgentWithTheAllowedCards() {
        signIn()
        waitFor("the agent's name") { view<TextView>(R.id.welcome_text).text.contains("Amina Otieno") }
        val cards = listOf(R.id.new_account_registration, R.id.new_prospect_capture, R.id.existing_account_singular,
            R.id.portfolio, R.id.view_sales_numbers, R.id.view_stock, R.id.view_tasks)
        cards.forEach { assertEquals(View.VISIBLE, view<View>(it).visibility) }
        // Not a merchant's organization.
        assertEquals(View.GONE, view<View>(R.id.new_application_merchant).visibility)
    }

    @Test
    fun aCardOpensItsScreenAndBackReturnsHome() {
        signIn()
        click(R.id.view_tasks)
        waitFor("the task list") { activity.navigator.topFragment is TaskListFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("home again") { activity.navigator.topFragment is HomeFragment }
    }
}
