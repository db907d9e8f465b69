/*
 * Passes the fragment's arguments, views, inherited toolbar and navigator, and an SMS intent
 * factory to a KeycodeDetails delegate in onViewCreated. It then hands back-press handling to that
 * delegate.
 */
package za.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.privorix.agent.R
import extensions.orFalse
import za.ui.FragmentMaker
import za.ui.card.AccordionCardView

class KeycodeDetailsFragment : BaseFragment() {

    private var delegate: KeycodeDetails? = null

    override val layoutResource = R.layout.fragment_keycode_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, an empty bundle is used, so every key the delegate reads comes back
        // null or 0.
        val arguments = arguments ?: Bundle()
        val detailsCard = view.findViewById<AccordionCardView>(R.id.top_details_card)
        val fragmentMaker = FragmentMaker()
        // A number N becomes an ACTION_VIEW intent for the URI sms:N. A null number gives a null
        // intent.
        val intentFactory: (String?) -> Intent? = { number ->
            number?.let { Intent(Intent.ACTION_VIEW, Uri.parse("sms:$it")) }
        }
        val isRightToLeft = isRightToLeft
        val navigator = navigator
        val resendButton = view.findViewById<Button>(R.id.end_button)
        val toolbarBuilder = toolbarBuilder

        delegate = KeycodeDetails(
            arguments,
            detailsCard,
            fragmentMaker,
            intentFactory,
            isRightToLeft,
            navigator,
            resendButton,
            toolbarBuilder
        )
    }

    /**
     * Before onViewCreated sets the delegate, the safe call yields null and orFalse supplies the
     * result. After that it is true, because KeycodeDetails.handlesBackPress always returns true.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress().orFalse()
}
