package za.ui.fragment.sync.connection

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText
import android.widget.TextView

import androidx.camera.core.StandInCamera

import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.privorix.agent.R

import graphics.MatrixBitmap

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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

    /** Unit 1000017's account, as the server has it, opens. */
    private fun accountOpens() {
        waitFor("the account") { activity.navigator.topFragment is AccountDetailsFragment }
        assertEquals("AC000001", activity.navigator.topFragment!!.arguments!!.getString("KEY_ACCOUNT_QID"))
    }

    @Test
    fun typedUnitNumberOpensItsAccount() {
        typeUnitNumber("1000017")
        accountOpens()
    }

    @Test
    @Config(shadows = [MatrixBitmap::class])
    fun scannedUnitBarcodeOpensItsAccount() {
        // The unit's label, its number in CODE_128, held upright in the middle of the camera's view.
        val bars = Code128Writer().encode("1000017", BarcodeFormat.CODE_128, 300, 80)
        StandInCamera.scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 0 until bars.width) for (y in 0 until bars.height) if (bars[x, y]) setPixel(90 + x, 280 + y, Color.BLACK)
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        signIn()
        click(R.id.existing_account_singular)
        click(R.id.scan_card)
        accountOpens()
    }

    @After
    fun lookAway() {
        StandInCamera.scene = null
    }

    @Test
    fun unknownUnitNumberShowsNotFound() {
        typeUnitNumber("1000090")
        waitFor("the error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title_text_view)
        assertEquals(activity.getString(R.string.account_not_found), title.text.toString())
    }
}
