/*
 * Sets up the keycode activation details screen entirely in init and then handles back presses for
 * it. init reads a keycode from the argument bundle, titles the toolbar and fills the details
 * card. It hides the resend button and lets the keycode configure it with an SMS intent built from
 * the bundle's phone number. A back press rebuilds the keycode list from the same bundle's account
 * keys and shows it.
 */
package za.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.privorix.agent.R
import za.miratra.getKeycode
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.AccordionCardView

class KeycodeDetails(
    private val arguments: Bundle,
    detailsCard: AccordionCardView,
    private val fragmentMaker: FragmentMaker,
    intentFactory: (String?) -> Intent?,
    isRightToLeft: Boolean,
    private val navigator: Navigator?,
    resendButton: Button,
    toolbarBuilder: ToolbarBuilder?
) {

    init {
        // A null keycode leaves the card without details, and configureResend is never called, so
        // the resend button stays GONE.
        val keycode = arguments.getKeycode()
        val ctx = detailsCard.context
        toolbarBuilder?.clearMenu()?.withBackButton()?.title(ctx.getString(R.string.activation))

        detailsCard.configureTitle(ctx.getString(R.string.activation_details))
        keycode?.let { detailsCard.setKeycodeDetails(it, isRightToLeft) }
        resendButton.apply {
            text = context.getString(R.string.resend_keycode)
            visibility = View.GONE
        }
        keycode?.configureResend(
            resendButton,
            intentFactory(arguments.getString("KEY_PHONE_NUMBER")),
            isRightToLeft
        )
    }

    fun handlesBackPress(): Boolean =
        true.apply {
            navigator?.showScreens(
                true,
                fragmentMaker.keycodeList(
                    arguments.getString("KEY_ACCOUNT_QID"),
                    arguments.getString("KEY_ACCOUNT_UUID"),
                    arguments.getLong("KEY_LAST_UPDATED"),
                    arguments.getInt("KEY_ITEM_POSITION")
                )
            )
        }
}
