/*
 * Lifecycle hooks the note-entry fragment forwards to its active delegate.
 */
package za.ui.fragment.note

interface NoteEntryFragmentDelegate {
    fun onResume()

    /**
     * Default no-op, so only delegates needing pause handling override it.
     */
    fun onPause() = Unit
}
