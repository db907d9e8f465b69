/*
 * Holds the state and rules shared by the input-screen delegates: the bundle, creation and form
 * contexts, toolbar builder and keyboard callbacks come in through Impl's constructor.
 * isProspectConfirm merges two signals into one mode flag, and showSkipButton reads that flag.
 * setToolbar and onPause are meant to be called from the host fragment's lifecycle.
 */
package za.ui.fragment.input

import android.os.Bundle
import extensions.orFalse
import za.miratra.getCreationContext
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormField
import za.zalneren.Persistence
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.ToolbarBuilder
import za.ui.fragment.sync.ToolbarTitleMaker

interface BaseDelegate: ToolbarTitleMaker, DisposableHolder {
    val arguments: Bundle?
    val creationContext: FragmentCreationContext?
    val formCollectionContext: FormCollectionContext?
    val hideKeyboard: () -> Unit
    val toolbarBuilder: ToolbarBuilder?

    val isProspectConfirm: Boolean
        get() = formCollectionContext?.isProspectResubmission.orFalse() ||
            creationContext == FragmentCreationContext.PROSPECT_CONFIRM

    /**
     * Because && binds tighter than ||, outside confirm mode an optional field shows Skip, while
     * in confirm mode only an incomplete optional field does; a null field always yields false.
     */
    fun showSkipButton(field: FormField?): Boolean =
        !isProspectConfirm && field?.isOptional.orFalse() ||
            isProspectConfirm && field?.isIncompleteOptional().orFalse()

    abstract class Impl(
        override val arguments: Bundle,
        override val formCollectionContext: FormCollectionContext?,
        override val creationContext: FragmentCreationContext?,
        override val toolbarBuilder: ToolbarBuilder?,
        private val showKeyboard: () -> Unit,
        override val hideKeyboard: () -> Unit,
    ): BaseDelegate, DisposableHolder by DisposableHolder.Impl()

    fun setToolbar(persistence: Persistence) : ToolbarBuilder? {
        // The title uses the creation context read from the arguments bundle, not the
        // creationContext property; any null step in the chain returns null.
        return toolbarBuilder?.clearMenu()?.withBackButton()?.title(getTitle(arguments?.getCreationContext(), formCollectionContext))
    }

    fun onPause() {
        // Pending disposables are cleared before the keyboard is hidden.
        clear()
        hideKeyboard()
    }

    override fun getTitle(creationContext: FragmentCreationContext?, formCollectionContext: FormCollectionContext?) = super.getTitle(creationContext, formCollectionContext)
}
