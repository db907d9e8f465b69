/*
 * Hosts the secondary agent menu. In onViewCreated it reads the creation context and the field
 * from the arguments, and builds a form driver and a back handler from the fragment's navigator
 * and form context. It then passes these, with the inflated views, to SecondaryAgentMenu, which
 * does all its layout work in its constructor.
 */
package za.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.privorix.agent.R
import extensions.orFalse
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.brilera.FormDriver
import za.miratra.getSecondaryField
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.PostUnitSelectionBackHandler

class SecondaryAgentMenuFragment : BaseFragment() {

    private var delegate: SecondaryAgentMenu? =null

    override val layoutResource = R.layout.fragment_secondary_agent_menu

    /**
     * Until onViewCreated sets delegate, orFalse on the null reports the back press as unhandled.
     */
    override val handlesBackPress get() = delegate?.handlesBackPress.orFalse()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragmentMaker = FragmentMaker()
        // Missing arguments, or a value that is absent or of another type, leave creationContext
        // null. The menu then takes its non-prospect paths.
        val creationContext = arguments?.let {
            when {
                // The typed getSerializable overload exists only from API 33. Older builds use the
                // untyped call with a safe cast.
                buildVersionIsAtLeast(33) -> it.getSerializable(
                    "KEY_CREATION_CONTEXT",
                    FragmentCreationContext::class.java
                )
                else -> it.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
            }
        }

        val actionButton = view.findViewById<Button>(R.id.confirm_secondary_agent_menu)
        val formDriver: FormDriver =
            FormDriver.Impl(
                requireContext(),
                fragmentMaker,
                navigator,
                RennezoAgentApp.persistence
            )
        val postUnitSelectionBackHandler = PostUnitSelectionBackHandler.Impl(
            creationContext,
            formCollectionContext,
            navigator
        )

        // A new delegate is built each time the view is created, replacing the previous one.
        delegate = SecondaryAgentMenu(
            actionButton,
            creationContext,
            postUnitSelectionBackHandler,
            arguments?.getSecondaryField(),
            formCollectionContext,
            formDriver,
            fragmentMaker,
            { LayoutInflater.from(it) },
            navigator,
            view.findViewById<ViewGroup>(R.id.root),
            toolbarBuilder,
        )
    }
}
