package za.ui.fragment.menu

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.privorix.agent.R
import extensions.orFalse
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.ui.FragmentMaker
import za.ui.MainActivity
import za.ui.card.AccordionCardView
import za.ui.card.BannerCardView
import za.ui.dialog.DialogBuilder
import za.ui.fragment.BaseFragment

/**
 * Thin host for the screen: TransactionDetails does the work, and this class only forwards
 * lifecycle and back-press calls to it.
 */
class TransactionDetailsFragment : BaseFragment() {

    /**
     * Null until onViewCreated runs, so earlier resume, pause or back-press calls do nothing.
     */
    private var delegate: TransactionDetails? = null

    override val layoutResource: Int = R.layout.fragment_balance_transaction_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence
        val activity = getActivity() !!
        val bannerCardView = view.findViewById<BannerCardView>(R.id.unsynced_banner)
        val completionObservable = this.completionObservable
        val complexExceptionReporter = ComplexExceptionReporter()
        val context = requireContext()
        val dialogBuilder = DialogBuilder(RennezoAgentApp.eventProcessor)
        val fragmentDelegate = view.findViewById<TextView>(R.id.footnote)
        val fragmentMaker = FragmentMaker()
        val rightToLeft = isRightToLeft
        // The -1 fallback applies only when there are no arguments; a bundle without this key
        // gives 0.
        val itemPosition = arguments?.getInt("KEY_ITEM_POSITION") ?: - 1
        val paymentPutUuid = arguments?.getString("KEY_PAYMENT_PUT_UUID")
        // Throws if the host activity is not a MainActivity.
        val activityDelegate = (getActivity() as MainActivity).navigator
        val registrationUuid = arguments?.getString("KEY_REGISTRATION_UUID")
        val accordionCardView = view.findViewById<AccordionCardView>(R.id.bottom_details_card)
        val toolbarBuilder = this.toolbarBuilder !!
        val transactionDetailsBackground = view.findViewById<AccordionCardView>(R.id.top_details_card)
        val transactionQid = arguments?.getString("KEY_TRANSACTION_QID")

        delegate = TransactionDetails(
            activity, bannerCardView, completionObservable, complexExceptionReporter, context, dialogBuilder,
            fragmentMaker, fragmentDelegate, rightToLeft, itemPosition, activityDelegate, paymentPutUuid,
            persistence, registrationUuid, accordionCardView, toolbarBuilder, transactionDetailsBackground,
            transactionQid
        )
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    /**
     * The delegate pauses before the base fragment, the reverse of the resume order.
     */
    override fun onPause() {
        delegate?.onPause()
        super.onPause()
    }

    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress().orFalse()

}
