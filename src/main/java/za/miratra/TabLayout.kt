/*
 * Picks fixed or scrollable tab mode by comparing the summed measured widths of the tab strip's
 * children with the layout width minus padding. It starts scrollable, then decides at once when
 * layout is settled, or otherwise from a one-shot listener on the next layout pass.
 */
package za.miratra

import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/** Sets tab mode based on how many tabs and if there is room for them.
 */
fun TabLayout.setMode() {
    // Default to scrollable until the tab widths are known
    setTabMode(TabLayout.MODE_SCROLLABLE)
    if (!isLaidOut || isLayoutRequested) {
        // Если ещё не измерено — дождёмся layout
        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Removing itself first makes the listener run once, so later layout passes do not
                // switch modes again.
                v.removeOnLayoutChangeListener(this)
                // Child 0 is taken as the tab strip; if it is not a ViewGroup the mode stays
                // scrollable.
                val vg = getChildAt(0) as? ViewGroup ?: return
                val availableWidth = this@setMode.width - this@setMode.paddingLeft - this@setMode.paddingRight
                var totalTabsWidth = 0
                for (i in 0 until vg.childCount) {
                    totalTabsWidth += vg.getChildAt(i).measuredWidth
                }
                // Example: tabs of 120, 150 and 130 px sum to 400; 480 px width minus 16 px
                // padding per side leaves 448, so fixed mode.
                val mode = if (totalTabsWidth <= availableWidth) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
                this@setMode.setTabMode(mode)
            }
        })
    } else {
        val vg = getChildAt(0) as? ViewGroup ?: return
        val availableWidth = width - paddingLeft - paddingRight
        var totalTabsWidth = 0
        for (i in 0 until vg.childCount) {
            totalTabsWidth += vg.getChildAt(i).measuredWidth
        }
        setTabMode(if (totalTabsWidth > availableWidth) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED)
    }
}
