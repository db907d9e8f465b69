/*
 * Declares the text entry delegate interface and its Impl, and a FormDriver extension that saves
 * an answered field and picks the next screen. Impl takes the arguments, form context, toolbar
 * builder, keyboard callbacks, layout direction and the views a text entry screen uses. It gets
 * its disposable handling by delegating DisposableHolder to a DisposableHolder.Impl.
 */
package za.ui.fragment.input

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import za.brilera.FormDriver
import za.brilera.SearchNMatcher
import za.cyvevan.FormCollectionContext
import za.cyvevan.registration.fields.FormField
import za.ui.DisposableHolder
import za.ui.FragmentCreationContext
import za.ui.ToolbarBuilder

internal interface TextEntryDelegate : BaseDelegate {

    /**
     * Impl gets every DisposableHolder member from the DisposableHolder.Impl it is built with, so
     * it needs no dispose logic of its own.
     */
    class Impl(
        override val arguments: Bundle,
        override val formCollectionContext: FormCollectionContext?,
        override val creationContext: FragmentCreationContext,
        override val toolbarBuilder: ToolbarBuilder?,
        private val showKeyboard: () -> Unit,
        override val hideKeyboard: () -> Unit,
        private val context: Context,
        private val editText: EditText?,
        private val isRightToLeft: Boolean,
        private val endButton: Button?,
        private val subtitleTextView: TextView?,
        private val titleTextView: TextView?
    ) : TextEntryDelegate,
        DisposableHolder by DisposableHolder.Impl()


}

/**
 * Stores the answered [field] and shows what comes after it: matching clients once the last
 * searchable field of a new client is answered and some match, the client edit's confirmation, or
 * the form's next field (its confirmation when none is left).
 */
internal fun FormDriver.showNextFormScreen(
    creationContext: FragmentCreationContext?,
    formCollectionContext: FormCollectionContext,
    field: FormField?,
    matcher: SearchNMatcher?,
) {
    formCollectionContext.updateField(field)
    // Gives an empty list when the field is null, when the field is not eligible for search
    // matching, when there is no matcher, or when search returns null; search only runs for an
    // eligible field.
    val matches = field?.takeIf { formCollectionContext.isEligibleForSearchMatch(it) }?.let { matcher?.search() }.orEmpty()
    // The first true branch wins, so matches found while editing a client still lead to the match
    // list and not to the edit confirmation.
    when {
        matches.isNotEmpty() -> {
            // Saves the current search-and-match list as the user's own entries before the screen
            // changes to the match list.
            formCollectionContext.userEntrySearchAndMatchFieldList = formCollectionContext.currentSearchAndMatchFieldList
            // The matches are copied into an ArrayList of Parcelable so they can be handed to the
            // matching client list screen.
            navigator?.showScreen(fragmentMaker.matchingClientList(ArrayList<Parcelable>(matches), creationContext))
        }
        creationContext == FragmentCreationContext.EDIT_CLIENT_FIELD -> navigator?.showScreens(
            true, fragmentMaker.clientEdit(formCollectionContext.clientQid, formCollectionContext.clientLink)
        )
        // A null creation context makes isProspect null, not true, so it falls through to the
        // registration flow.
        creationContext?.isProspect == true -> showNextProspectScreen(formCollectionContext)
        else -> showNextRegistrationScreen(formCollectionContext)
    }
}
