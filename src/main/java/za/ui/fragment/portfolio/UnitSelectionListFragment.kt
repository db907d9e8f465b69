/*
 * Shows a list of unit selections from the form collection context held on RennezoAgentApp, with
 * the screen's behaviour handed to a UnitList delegate. In onViewCreated it reads the creation
 * context and prospect from the arguments and builds a UnitSelector. That selector wraps the units
 * for the adapter and also handles row taps by opening the next screen for the tapped unit.
 * onResume and back-press handling are forwarded to the delegate, which only exists once the view
 * has been created.
 */
package za.ui.fragment.portfolio

import android.os.Bundle
import android.view.View

import com.privorix.agent.R

import extensions.orFalse

import util.buildVersionIsAtLeast

import za.RennezoAgentApp
import za.PhotoImageLoader
import za.renlenix.ComplexExceptionReporter
import za.miratra.getProspect
import za.cyvevan.registration.UnitSelectionWrapper
import za.zalneren.FileHandler
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.PostUnitSelectionBackHandler
import za.ui.fragment.BaseFragment

class UnitSelectionListFragment : BaseFragment(), DisposableHolder by DisposableHolder.Impl() {

    override val layoutResource = R.layout.fragment_unit_selection_list

    /**
     * Stays null until onViewCreated runs, so onResume calls made earlier do nothing.
     */
    private var delegate: UnitList? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments are treated as an empty bundle, which leaves the creation context and
        // the prospect null.
        val arguments = arguments ?: Bundle()

        RennezoAgentApp.run {
            val fragmentPersistence = persistence
            // Without a form collection context the list is empty and the adapter shows no units.
            val unitSelections = formCollectionContext?.unitSelectionsList ?: listOf()

            // The typed getSerializable overload is only available from API 33
            val creationContext = if (buildVersionIsAtLeast(33)) {
                arguments.getSerializable("KEY_CREATION_CONTEXT", FragmentCreationContext::class.java)
            } else {
                // The safe cast gives null instead of throwing when the value is missing or of
                // another type.
                arguments.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
            }

            val prospect = arguments.getProspect()

            val unitSelector = UnitSelector(
                inProgress = prospect,
                formCollectionContext = formCollectionContext,
                fragmentManager = requireActivity(),
                context = requireContext(),
                requestMaker = requestMaker,
                fragmentMaker = FragmentMaker(),
                navigator = navigator,
                persistence = persistence
            )

            // Row taps pass the wrapper's product, the prospect's qid (an empty string when there
            // is no prospect) and the same creation context to the selector. The back handler also
            // receives that creation context.
            delegate = UnitList(
                formCollectionContext = formCollectionContext,
                fragmentManager = requireActivity(),
                creationContext = creationContext,
                context = requireContext(),
                persistence = fragmentPersistence,
                navigator = navigator,
                fragmentMaker = FragmentMaker(),
                requestMaker = requestMaker,
                instructionsLabel = view.findViewById(R.id.instructions_label),
                toolbarBuilder = toolbarBuilder,
                flexibleList = view.findViewById(R.id.flexible_products_list),
                flexibleAdapter = UnitSelectionAdapter(
                    unitSelector.wrapUnitSelections(unitSelections),
                    formCollectionContext,
                    PhotoImageLoader(FileHandler(), fragmentPersistence, coil)
                ) { unitWrapper: UnitSelectionWrapper ->
                    unitSelector.showNextScreenForSingleUnit(
                        unitWrapper.product,
                        prospect?.qid ?: "",
                        creationContext,
                        unitWrapper
                    )
                },
                nextButton = view.findViewById(R.id.next_button),
                exceptionReporter = ComplexExceptionReporter(),
                backHandler = PostUnitSelectionBackHandler.Impl(
                    creationContext,
                    formCollectionContext,
                    navigator
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()

        delegate?.onResume()
    }

    /**
     * Before the delegate exists, orFalse decides the value from a null.
     */
    override val handlesBackPress: Boolean
        get() = delegate?.handlesBackPress.orFalse()
}
