package za.ui.fragment.sync

import android.widget.TextView

import com.privorix.agent.R

import za.cyvevan.activation.Activation
import za.dalvetec.cable.UnitIdentificationResult
import za.zalneren.Persistence
import za.ui.FragmentCreationContext
import za.ui.ToolbarBuilder

/**
 * Used to support the generation and support of contextual information and process display
 * during Unit synchronisation.
 *
 * @property index Position of created Fragment in the Unit list
 * @property toolbarBuilder Builder for the ActionBar, or `null` if properties for ActionBar will
 * not be generated from this Fragment.
 * @property titleText Unit sync title text field if properties for ActionBar will
 * not be generated from this Fragment.
 */
sealed interface UnitSync : ToolbarTitleMaker {
    /**
     * Zero-based position. Index 0 gets no back button and handles back press itself.
     */
    val index: Int
    val activationList: List<Activation>
    val toolbarBuilder: ToolbarBuilder?
    val titleText: TextView?

    fun setToolbar(
        creationContext: FragmentCreationContext?,
        persistence: Persistence,
    ) =
        toolbarBuilder?.clearMenu()
            // Clear before adding fragment specific buttons
            ?.let { builder ->
                when (index) {
                    0 -> builder.noBackButton()
                    else -> builder.withBackButton()
                }
                // setToolbar returns null when there is no toolbarBuilder.
                builder.title(getTitle(creationContext))
            }

    fun setTitle(creationContext: FragmentCreationContext?) {
        // Reset and replacement flows use reset titles. All other contexts use activation or
        // identify titles.
        titleText?.text = if (creationContext in listOf(
                FragmentCreationContext.REGISTRATION_RESET_APPLY, FragmentCreationContext.REPLACEMENT
            )
        ) {
            // For several units the title shows a one-based position and a total. For example,
            // index 1 with 3 activations gives "2" and "3".
            if (activationList.size > 1) {
                titleText?.context?.getString(
                    R.string.reset_unit_with_index,
                    (index + 1).toString(),
                    activationList.size.toString()
                )
            } else {
                titleText?.context?.getString(R.string.reset_old_unit)
            }
        } else {
            // The size checks come first. An empty list reaches the context check, where only the
            // listed contexts get the identify title and any other clears the text.
            if (activationList.size == 1) {
                titleText?.context?.getString(R.string.activate_unit)
            } else if (activationList.size > 1) {
                titleText?.context?.getString(
                    R.string.activate_unit_with_index,
                    (index + 1).toString(),
                    activationList.size.toString()
                )
            } else if (creationContext in listOf(
                    FragmentCreationContext.EXISTING_ACCOUNT,
                    FragmentCreationContext.PROSPECT,
                    FragmentCreationContext.REGISTRATION,
                    FragmentCreationContext.REGISTRATION_MORE_UNITS,
                    FragmentCreationContext.REGISTRATION_QUALIFYING_UNIT
                )
            ) {
                titleText?.context?.getString(R.string.identify_unit)
            } else {
                ""
            }
        }
    }

    /**
     * `true` if back action is handled by this Fragment, `false` to perform default back action.
     */
    val handlesBackPress: Boolean
        get() = index == 0


    /**
     * @property unitInfoList Full list of units being activated.
     */
    class Impl(
        override val activationList: List<Activation>,
        override val index: Int,
        override val titleText: TextView?,
        override val toolbarBuilder: ToolbarBuilder?,
        private val unitInfoList: List<UnitIdentificationResult>,
    ) : UnitSync
}
