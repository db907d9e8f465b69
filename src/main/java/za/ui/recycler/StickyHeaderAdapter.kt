package za.ui.recycler

import android.view.View
import android.view.ViewGroup

/**
 * Contract used by StickHeaderItemDecoration. headerPositionFor gets the top visible child's
 * position. onCreateHeader runs on every draw pass, so each pass gets a new view unless the
 * implementation returns a kept one.
 */
interface StickyHeaderAdapter {
    /**
     * @param position The position, as reported by the ViewHolder's `getAdapterPosition`
     * @return true if the item at `position` should be pinned at the top
     */
    fun isHeader(position: Int): Boolean

    /**
     * Find the position of the header associated with the header at/above `position`
     *
     * @param position The position to search for a header
     * @return The position of the header
     */
    fun headerPositionFor(position: Int): Int

    /**
     * Inflates a new view with `parent`'s context. It will be pinned at the top, so it should
     * have a background set.
     *
     * @param parent The RecyclerView the ItemDecoration is attached to
     * @return The header view to bind
     */
    fun onCreateHeader(parent: ViewGroup): View

    /**
     * Called to bind a view for a given header. This will be called every time the decoration is
     * drawn while in view.
     *
     * @param header view to bind
     * @param position the position to bind it based on
     */
    fun onBindHeader(header: View, position: Int)
}
