/*
 * Lifecycle hooks with empty defaults; implementers override only those they need.
 */
package za.ui.fragment

interface SimpleListDelegate {
    fun onResume() {}
    fun onPause() {}
}
