/*
 * Hosts the pre-login screen: while its view exists it shows the activity-level logo, applies
 * insets to it and updates the status bar, then hides the logo again in onDestroyView. A PreLogin
 * delegate built from this fragment's views and app-wide objects receives the resume and pause
 * calls it depends on.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import za.RennezoAgentApp
import za.ui.FragmentMaker
import za.calnovan.ScreenUtils

class PreLoginFragment : BaseFragment() {
    private var delegate: PreLogin? = null

    override val layoutResource = R.layout.fragment_pre_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The logo belongs to the activity's layout, not this fragment's view, and shows while
        // this screen does. If it is absent, `!!` throws.
        val logo = requireActivity().findViewById<View>(R.id.rennezo_logo)
        logo!!.visibility = View.VISIBLE
        with(ScreenUtils) {
            setIndividualInsets(logo)

            updateStatusBar(requireActivity(), true)
        }
        delegate = PreLogin(
            requireActivity(),
            RennezoAgentApp.persistence,
            navigator,
            FragmentMaker(),
            view.findViewById(R.id.progress_button),
            view.findViewById(R.id.connectivity_message),
            view.findViewById(R.id.logged_out_card),
            RennezoAgentApp.networkMonitor,
            view.findViewById(R.id.dev_mode_button),
            toolbarBuilder,
        )
    }

    override fun onDestroyView() {
        // Safe call here, so a missing logo is ignored during teardown.
        requireActivity().findViewById<View>(R.id.rennezo_logo)?.visibility = View.GONE
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        delegate?.onResume()
    }

    override fun onPause() {
        // The delegate pauses before super, cancelling its pending login post.
        delegate?.onPause()
        super.onPause()
    }
}
