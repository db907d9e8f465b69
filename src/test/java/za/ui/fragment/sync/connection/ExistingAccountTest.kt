package za.ui.fragment.sync.connection

import android.widget.EditText
import android.widget.TextView

import com.privorix.agent.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import za.AppTest
import za.ui.fragment.portfolio.AccountDetailsFragment

/** Existing account: the agent identifies a unit from home and gets its account. */
class ExistingAccountTest : AppTest() {
    private fun typeUnitNumber(number: String) {
        signIn()
        click(R.id.existing_account_singular)
        click(R.id.entry_card)
        view<EditText>(R.id.edit_text).setText(number)
        click(R.id.end_button)
    }

    @Test
    fun typedUnitNumberOpensItsAccount() {
        typeUnitNumber("1000017")
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment }
        assertEquals("AC000001", activity.navigator.topFragment!!.arguments!!.getString("KEY_ACCOUNT_QID"))
    }

    @Test
    fun unknownUnitNumberShowsNotFound() {
        typeUnitNumber("1000090")
        waitFor("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view)
        assertEquals(activity.getString(R.string.account_not_found), title.text.toString())
    }
}
