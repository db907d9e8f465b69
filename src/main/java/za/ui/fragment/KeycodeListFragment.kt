/*
 * Hosts KeycodeList: onViewCreated reads the account and scroll arguments and builds the delegate
 * with its collaborators, and onResume and onPause are forwarded to it.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.privorix.agent.R
import za.RennezoAgentApp
import za.renlenix.ComplexExceptionReporter
import za.miratra.orZero
import za.ixvito.queue.RefreshIntentServiceMaker
import za.ui.FragmentMaker

class KeycodeListFragment : BaseFragment() {

private var delegate: KeycodeList? = null

override val layoutResource = R.layout.fragment_keycode_list

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val persistence = RennezoAgentApp.persistence
    val accountQid = arguments?.getString("KEY_ACCOUNT_QID")
    val accountUuid = arguments?.getString("KEY_ACCOUNT_UUID")
    // Bundle.getLong returns 0 when the key is absent, so lastUpdated is null only when arguments
    // is null.
    val lastUpdated = arguments?.getLong("KEY_LAST_UPDATED")
    delegate = KeycodeList(activity!!, accountQid, accountUuid,
            lastUpdated,
            completionObservable, ComplexExceptionReporter(), FragmentMaker(),
            isRightToLeft, arguments?.getInt("KEY_ITEM_POSITION").orZero(),
            persistence,
            navigator,
            RefreshIntentServiceMaker(requireContext().applicationContext, RennezoAgentApp.elapsedTimeMaker, persistence),
            { size: Int, mode: Int, padding: Int, childDimension: Int ->
                ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(size, mode), padding, childDimension)
            }, toolbarBuilder!!, view.findViewById(R.id.content))
}

override fun onResume() {
    super.onResume()

    delegate?.onResume()
}

override fun onPause() {

    // The delegate releases its subscriptions before the base class pauses.
    delegate?.onPause()
    super.onPause()
}}
