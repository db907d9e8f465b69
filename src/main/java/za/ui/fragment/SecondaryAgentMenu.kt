/*
 * Builds the secondary agent menu into a given root view. It adds one card per chosen agent, an
 * add card while room remains, and an action button that saves the field and moves the form on.
 * All of this happens once in the constructor. The field's stored value is parsed with the form
 * driver's Gson each time it is needed, so the cards show the value at build time while the add
 * card's click handler parses it again. Back handling goes to the post-unit-selection handler only
 * in some creation contexts.
 */
package za.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.privorix.agent.R
import za.brilera.FormDriver
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.SecondaryAgentField
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.PostUnitSelectionBackHandler
import za.ui.ToolbarBuilder
import za.ui.card.GenericActionCardView
import za.ui.fragment.sync.ToolbarTitleMaker

/**
 * secondaryField is a var because the action button's click replaces it with the skipped-remaining
 * copy. The cards and the add card built earlier keep the instance that run captured.
 */
class SecondaryAgentMenu(
    actionButton: Button,
    private val creationContext: FragmentCreationContext?,
    private val postUnitSelectionBackHandler: PostUnitSelectionBackHandler,
    private var secondaryField: SecondaryAgentField?,
    private val formCollectionContext: FormCollectionContext?,
    private val formDriver: FormDriver,
    private val fragmentMaker: FragmentMaker,
    layoutFactory: (Context) -> LayoutInflater,
    navigator: Navigator?,
    root: ViewGroup,
    builder: ToolbarBuilder?
) : ToolbarTitleMaker {

    val handlesBackPress: Boolean
        get() = when (creationContext) {
            // PROSPECT_CONFIRM, other contexts and a null context all give false, so the back
            // handler is consulted only for REGISTRATION and PROSPECT.
            FragmentCreationContext.REGISTRATION,
            FragmentCreationContext.PROSPECT -> postUnitSelectionBackHandler.handlesBackPress
            else -> false
        }

    init {
        // The builder calls are chained with safe calls, so a null builder, or a null return at
        // any step, skips the rest.
        builder?.clearMenu()
            ?.withBackButton()
            ?.title(getTitle(creationContext))

        secondaryField?.run {
            // Add boxes for agents that have been selected
            var count = 0
            // parseValue yields a list indexed by slot, with null marking an empty slot. The index
            // is passed on as key, so each card reopens selection for its own slot.
            parseValue(gson = formDriver.persistence.mapper.gson)
                .forEachIndexed { key, qid ->
                    if (qid != null) {
                        // A qid with no matching stub, or a null userStubList, adds no card and
                        // leaves count unchanged, so the titles stay consecutive. For slots [a, b,
                        // c] where b has no stub, slots 0 and 2 get cards numbered 1 and 2.
                        userStubList?.find { stub ->
                            stub.qid == qid
                        }?.let { instance ->
                            count++
                            with(layoutFactory(root.context).inflate(R.layout.standalone_card_generic, root, false) as GenericActionCardView) {
                                setTitle(root.context.getString(R.string.secondary_agent_count, count))
                                setTitleSize(root.context.resources.getDimension(R.dimen.smallest_text_size))

                                setSubtitle(instance.fullName)
                                setSubtitleSize(root.context.resources.getDimension(R.dimen.largest_text_size))

                                // The listener passes this@run, the field as it was at build time,
                                // not any later value assigned to secondaryField.
                                setOnClickListener {
                                    navigator?.showScreen(
                                        fragmentMaker.secondaryAgentSelection(
                                            key,
                                            this@run,
                                            creationContext
                                        )
                                    )
                                }

                                root.addView(this)
                            }
                        }
                    }
                }

            // Throws if maxSecondaryAgentCount is null. The add card appears only while fewer
            // cards are shown than the maximum, and it passes the slot withAgentAdded fills: the
            // first blank one, or the end of the parsed list.
            if (count < maxSecondaryAgentCount!!) {
                with(layoutFactory(root.context).inflate(R.layout.standalone_card_generic, root, false) as GenericActionCardView) {
                    id = R.id.add_secondary_agent_card
                    setTitle(root.context.getString(R.string.add_secondary_agent))
                    setTitleSize(root.context.resources.getDimension(R.dimen.largest_text_size))

                    setOnClickListener {
                        navigator?.showScreen(
                            fragmentMaker.secondaryAgentSelection(
                                parseValue(gson = formDriver.persistence.mapper.gson).let { qids ->
                                    qids.indexOf(null).takeIf { it >= 0 } ?: qids.size
                                },
                                this@run,
                                creationContext
                            )
                        )
                    }

                    root.addView(this)
                }
            }

            // This is the size of the parsed list, which counts empty slots too, so it can exceed
            // count. For example, [q1, null] shows one card but gives 2 here.
            val currentSelectionCount =
                parseValue(gson = formDriver.persistence.mapper.gson).size

            // With a max of 2 and a value of [q1, null], the button still appears. A non-optional
            // field with fewer slots than the max gets no button.
            if (isOptional == true || currentSelectionCount >= maxSecondaryAgentCount!!) {
                with(this) {
                    actionButton.apply {
                        when {
                            // Skip is shown only for an optional field whose parsed list is empty.
                            // Every other visible case reads Done.
                            isOptional == true && currentSelectionCount == 0 -> setText(R.string.button_skip)
                            else -> setText(R.string.done)
                        }

                        setOnClickListener {
                            // The skipped copy is stored and pushed to the form context before
                            // navigating, so the next screen sees the updated field.
                            secondaryField = this@with.withRemainingAgentSkipped(formDriver.persistence.mapper.gson).also {
                                formCollectionContext?.updateField(it)
                            }

                            // PROSPECT and PROSPECT_CONFIRM continue the prospect flow. Every
                            // other context, including null, continues the registration flow.
                            when (creationContext) {
                                FragmentCreationContext.PROSPECT,
                                FragmentCreationContext.PROSPECT_CONFIRM -> formDriver.showNextProspectScreen(
                                    formCollectionContext
                                )
                                else -> formDriver.showNextRegistrationScreen(
                                    formCollectionContext
                                )
                            }
                        }
                    }
                }
            } else {
                actionButton.apply {
                    // With the button gone, the only controls left on this screen are the cards.
                    this.visibility = View.GONE
                }
            }
        }
    }
}
