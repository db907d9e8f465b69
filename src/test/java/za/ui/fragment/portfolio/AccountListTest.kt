package za.ui.fragment.portfolio

import com.privorix.agent.R

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

import za.AppTest

/** The portfolio hub's accounts card: the accounts by status, their tabs and search. */
@Config(qualifiers = "h1600dp")
class AccountListTest : AppTest() {
    private fun rows() = texts(R.id.recycler_view)

    @Test
    fun tabsListAccountsByStatusAndSearchNarrowsThem() {
        signIn()
        click(R.id.portfolio)
        assertTrue(activity.navigator.topFragment is PortfolioFragment)
        click(R.id.list_registered_accounts)
        val menu = view<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu as androidx.appcompat.view.menu.MenuBuilder
        menu.performItemAction(menu.getItem(1), 0)
        waitFor("the late account") { "Grace Wanjiru" in rows() }
        assertTrue("Joseph Kamau" !in rows() && "Mary Njeri" !in rows())
        view<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitFor("the accounts on time") { rows().containsAll(listOf("Joseph Kamau", "Peter Ochieng")) }
        assertTrue("Grace Wanjiru" !in rows())

        activity.toolbarBuilder.searchView!!.setQuery("nobody", false)
        waitFor("the empty text") { rows() == listOf(activity.getString(R.string.account_list_no_results)) }
        // Search looks through every tab.
        activity.toolbarBuilder.searchView!!.setQuery("wanjiru", false)
        waitFor("the searched account") { "Grace Wanjiru" in rows() && "Peter Ochieng" !in rows() }
        tap("Grace Wanjiru")
        waitFor("the account's details") { "Grace Wanjiru" in texts(R.id.profile_card) }
    }
}
