/*
 * Builds a PaymentConfirmation delegate once the view exists, handing it this screen's views,
 * values from the fragment arguments and shared app objects, then forwards onResume to it. The
 * amount, payment UUID and unit identity list must be in the arguments, or the `!!` operators
 * throw during onViewCreated, while the category may be null. All later behaviour lives in the
 * delegate; the fragment only creates it and passes resume events along.
 */
package za.ui.fragment

import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import java.util.ArrayList

import util.buildVersionIsAtLeast

import za.RennezoAgentApp
import za.welrerex.AsyncActivationActor
import za.welrerex.AsyncPaymentActor
import za.sollelor.PaygClockHourMoneyConsumer
import za.renlenix.ComplexExceptionReporter
import za.dalvetec.cable.UnitIdentificationResult
import za.ui.FragmentMaker
import za.calnovan.HexToByteArray
import za.calnovan.NetworkUtils

class PaymentConfirmationFragment : BaseFragment() {

    /**
     * Stays null until onViewCreated runs, so the safe call in onResume does nothing before then.
     */
    private var delegate: PaymentConfirmation?= null

    override val layoutResource = R.layout.fragment_confirm_payment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val persistence = RennezoAgentApp.persistence;
        delegate = PaymentConfirmation(
            requireActivity(),
            arguments?.getString("KEY_PAYMENT_AMOUNT")!!,
            view.findViewById(R.id.payment_amount_text_view),
            AsyncActivationActor(persistence, HexToByteArray()),
            AsyncPaymentActor(persistence),
            ComplexExceptionReporter(),
            view.findViewById(R.id.confirm_button),
            requireContext(),
            FragmentMaker(),
            RennezoAgentApp.gson,
            locationReader,
            navigator,
            NetworkUtils(),
            PaygClockHourMoneyConsumer(),
            arguments?.getString("KEY_PAYMENT_CATEGORY"),
            arguments?.getString("KEY_PAYMENT_UUID")!!,
            persistence,
            view.findViewById(R.id.postscript_text_view),
            RennezoAgentApp.requestMaker,
            view.findViewById(R.id.subtitle_text_view),
            timeReader,
            view.findViewById(R.id.title_text_view),
            arguments?.let { bundle ->
                if (buildVersionIsAtLeast(TIRAMISU)) {
                    // From TIRAMISU on, the typed overload is used; older releases fall back to
                    // the untyped call with a cast.
                    bundle.getParcelableArrayList("KEY_UNIT_IDENTITY_LIST",
                        UnitIdentificationResult::class.java)
                } else {
                    // If the list is absent, this cast of null to a non-null type throws before
                    // the `!!` below is reached.
                    bundle.getParcelableArrayList<UnitIdentificationResult>("KEY_UNIT_IDENTITY_LIST")
                        as ArrayList<UnitIdentificationResult>
                }
            }!!
        )
    }

    override fun onResume() {
        super.onResume()
        // Forwarded after super so the delegate resumes once the fragment itself has resumed.
        delegate?.onResume()
    }
}
