/*
 * Maps account states to the chip icon, label and colours used to draw them, and turns state
 * strings into values. CREATED and UNKNOWN take the -1 defaults, so they carry no resources. parse
 * never throws: any string that matches no constant comes back as UNKNOWN.
 */
package za.cyvevan

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.privorix.agent.R
import java.util.Locale

enum class AccountState(
    @DrawableRes val chipIconId: Int = -1,
    @StringRes val stringId: Int = -1,
    @ColorRes val backgroundColorId: Int = -1,
    @ColorRes val strokeColorId: Int = -1,
    @ColorRes val textColorId: Int = -1
) {
    CREATED,
    DETACHED(R.drawable.ic_circle_filled, R.string.repossessed, R.color.warning_lightest, R.color.warning_default, R.color.warning_dark),
    DISABLED(R.drawable.ic_circle_outlined, R.string.account_state_late, R.color.error_lightest, R.color.error_default, R.color.error_dark),
    ENABLED(R.drawable.ic_circle_outlined, R.string.account_state_on_time, R.color.tertiary_lighter, R.color.primary_lighter, R.color.tertiary_default),
    OVERDUE(R.drawable.ic_circle_filled, R.string.account_state_late, R.color.error_lightest, R.color.error_default, R.color.error_dark),
    ROLLED_OVER(R.drawable.ic_circle_filled, R.string.rolled_over, R.color.accent_lightest, R.color.status_rolled_over_border, R.color.status_rolled_over_text),
    UNKNOWN,
    UNLOCKED(R.drawable.ic_circle_filled, R.string.account_state_finished, R.color.success_lightest, R.color.success_light, R.color.success_dark),
    WRITTEN_OFF(R.drawable.ic_circle_filled, R.string.account_state_written_off, R.color.gray_lighter, R.color.gray_dark, R.color.gray_darker),
    ;

    /**
     * True only for ENABLED, OVERDUE and DISABLED. DISABLED and OVERDUE also share the same icon,
     * label and colours.
     */
    val isMidterm: Boolean
        get() = listOf(ENABLED, OVERDUE, DISABLED).contains(this)

    companion object {

        // Matching ignores case, so "rolled_over" gives ROLLED_OVER. Null becomes the name
        // "UNKNOWN".
        fun parse(string: String?): AccountState {
            return try {
                // Locale.ENGLISH keeps the upper-casing the same on devices set to any locale.
                valueOf(string?.uppercase(Locale.ENGLISH) ?: "UNKNOWN")
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
