/*
 * Hosts SignatureInstruction, building it from the inflated views in onViewCreated and forwarding
 * resume and pause to it.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import za.StaticWrapper
import za.ui.FragmentMaker

class SignatureInstructionFragment : BaseFragment() {

    private var delegate: SignatureInstruction? = null

    override val layoutResource = R.layout.signature_instruction

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle is replaced with an empty one, since the delegate requires a
        // non-null Bundle.
        delegate = SignatureInstruction(
            arguments ?: Bundle(),
            view.findViewById<TextView>(R.id.body_text),
            view.findViewById<TextView>(R.id.body_title),
            FragmentMaker(),
            view.findViewById<ImageView>(R.id.icon),
            navigator,
            view.findViewById<Button>(R.id.end_button),
            StaticWrapper(),
            toolbarBuilder
        )
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before the base fragment, the reverse of the resume order, so its
        // cleanup runs first.
        delegate?.onPause()
        super.onPause()
    }
}
