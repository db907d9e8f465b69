/*
 * Drives the signature instruction screen for order fulfilment. On each resume it sets the
 * toolbar, icon, heading and body text, and wires the next button to open photo capture for the
 * order. Disposables come from the delegated DisposableHolder and are cleared on pause, so
 * onResume and onPause are expected in pairs.
 */
package za.ui.fragment

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import za.StaticWrapper
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.OrderNavigation
import za.ui.ToolbarBuilder

class SignatureInstruction(
    private val arguments: Bundle,
    private val bodyText: TextView,
    private val bodyTitle: TextView,
    private val fragmentMaker: FragmentMaker,
    private val icon: ImageView,
    private val navigator: Navigator?,
    private val nextButton: Button,
    private val staticWrapper: StaticWrapper,
    private val toolbarBuilder: ToolbarBuilder?
) : DisposableHolder by DisposableHolder.Impl(), OrderNavigation {

    fun onResume() {
        toolbarBuilder?.apply {
            clearMenu()?.withBackButton()?.title(R.string.order_fulfillment)
        }

        icon.setImageDrawable(staticWrapper.compatDrawable(icon.context, R.drawable.ic_signature))
        bodyTitle.text = bodyTitle.context.getString(R.string.signature_instruction_header)
        bodyText.text = bodyText.context.getString(R.string.signature_instruction)

        nextButton.apply {
            setText(R.string.capture_signed_agreement)
            // The loading screen is shown before the capture screen is requested. The same
            // arguments bundle is forwarded to photoCapture.
            setOnClickListener {
                navigator?.apply {
                    showLoadingScreen()
                    showScreen(
                        fragmentMaker.photoCapture(FragmentCreationContext.ORDER, arguments, -1, null)
                    )
                }
            }
        }
    }

    fun onPause() {
        // clear() belongs to DisposableHolder.Impl and is reached through class delegation.
        clear()
    }
}
