/*
 * A chaining helper around a Toolbar and its title and subtitle TextViews; most methods return the
 * builder. menu inflates a menu and gives any SearchView action view white icons, focus handling
 * and listeners. The subtitle helpers show or hide the subtitle line. handlesBackPressForSearch
 * lets a back press collapse the search before normal navigation. The onBackPressed callback is
 * wired to the navigation button at construction, again by navigationIcon, and to the search close
 * button.
 */
package za.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.internal.view.SupportMenuItem
import androidx.core.view.forEach
import com.privorix.agent.R
import za.cyvevan.Iso8601Value
import za.cyvevan.TimeStringType

class ToolbarBuilder(
    private val onBackPressed: () -> Unit,
    private val subtitle: TextView,
    private val title: TextView,
    private val toolbar: Toolbar
) {

    init {
        // Registered here so the navigation button works before navigationIcon is ever called.
        toolbar.setNavigationOnClickListener { onBackPressed.invoke() }
    }

    @Suppress("unused")
    val searchView: SearchView?
        get() {
            // Returns the first SearchView among the action views, or null if there is none. The
            // cast throws ClassCastException if an item is not a SupportMenuItem.
            toolbar.menu.forEach { item: MenuItem ->
                val view = (item as SupportMenuItem).actionView
                if (view is SearchView) return view
            }
            return null
        }

    fun menu(
        menuId: Int,
        menuListener: Toolbar.OnMenuItemClickListener?,
        titleProvider: ((Int) -> CharSequence)? = null,
        queryTextListener: SearchView.OnQueryTextListener? = null,
        focusListener: View.OnFocusChangeListener? = null
    ): ToolbarBuilder {
        // clearMenu also empties and hides the subtitle, so any subtitle must be set after menu,
        // not before.
        clearMenu()
        toolbar.inflateMenu(menuId)
        toolbar.setOnMenuItemClickListener(menuListener)

        toolbar.menu.forEach { menuItem: MenuItem ->
            val item = menuItem as SupportMenuItem

            // titleProvider receives each item's id, and its result replaces the title from the
            // menu resource.
            titleProvider?.let { item.setTitle(it.invoke(item.itemId)) }

            val view = item.actionView
            if (view is SearchView) {
                val searchText = view.findViewById<EditText?>(R.id.search_src_text)
                view.findViewById<ImageView>(R.id.search_button)?.apply {
                    setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                }

                view.findViewById<ImageView>(R.id.search_mag_icon)?.apply {
                    setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                }

                view.findViewById<ImageView>(R.id.search_close_btn)?.apply {
                    setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    // Setting this listener replaces the close button's default handler, so
                    // tapping it runs the back callback instead.
                    setOnClickListener { onBackPressed.invoke() }
                }

                if (searchText != null) {
                    searchText.setTextColor(Color.WHITE)
                }

                // Expanding the search focuses its text field and widens it to the
                // search_expand_size dimension.
                view.setOnSearchClickListener {
                    searchText?.requestFocus()
                    (view as SearchView).maxWidth =
                        view.context.resources.getDimensionPixelSize(R.dimen.search_expand_size)
                }

                if (queryTextListener != null) {
                    view.setOnQueryTextListener(queryTextListener)
                }

                if (focusListener != null) {
                    view.setOnQueryTextFocusChangeListener { v: View, hasFocus: Boolean ->
                        focusListener.onFocusChange(
                            v,
                            hasFocus
                        )
                    }
                }
            }
        }

        return this
    }

    fun overflowIcon(drawable: Drawable?): ToolbarBuilder {
        toolbar.overflowIcon = drawable
        return this
    }

    fun navigationIcon(
        @DrawableRes iconRes: Int,
        removeNavListener: Boolean = false
    ): ToolbarBuilder {
        toolbar.setNavigationIcon(iconRes)
        if (removeNavListener) {
            toolbar.setNavigationOnClickListener(null)
        } else {
            toolbar.setNavigationOnClickListener { onBackPressed.invoke() }
        }
        // Gives the first ImageButton child (instance 0) the toolbar_navigation_button id. This
        // relies on the navigation button being the first ImageButton among the toolbar's
        // children.
        setChildResourceIdByType(
            ImageButton::class.java,
            R.id.toolbar_navigation_button,
            0
        )
        return this
    }

    fun clearMenu(): ToolbarBuilder {
        toolbar.menu.clear()
        subtitle.text = ""
        subtitle.visibility = View.GONE
        return this
    }

    fun title(@StringRes titleRes: Int): ToolbarBuilder {
        title.setText(titleRes)
        return this
    }

    fun title(titleString: String): ToolbarBuilder {
        this.title.text = titleString
        return this
    }

    fun subtitle(subtitleString: String): ToolbarBuilder {
        this.subtitle.text = subtitleString
        this.subtitle.visibility = View.VISIBLE
        return this
    }

    fun groupSyncedWhenSubtitle(lastSync: Long): ToolbarBuilder {
        syncedWhenSubtitle(lastSync, TimeStringType.GROUP_SYNCED_WHEN)
        return this
    }

    fun groupListSyncedWhenSubtitle(lastSync: Long): ToolbarBuilder {
        syncedWhenSubtitle(lastSync, TimeStringType.GROUPS_SYNCED_WHEN)
        return this
    }

    fun userListSyncedWhenSubtitle(lastSync: Long): ToolbarBuilder {
        syncedWhenSubtitle(lastSync, TimeStringType.USER_LIST_SYNCED_WHEN)
        return this
    }


    fun syncedWhenSubtitle(lastSync: Long): ToolbarBuilder {
        syncedWhenSubtitle(lastSync, TimeStringType.SYNCED_WHEN)
        return this
    }

    /**
     * An empty time string from getTimeString hides the subtitle instead of leaving a blank line.
     */
    private fun syncedWhenSubtitle(lastSync: Long, syncedWhenType: TimeStringType) {
        val timestamp = Iso8601Value(lastSync).getTimeString(
            toolbar.context, syncedWhenType
        )
        subtitle.text = timestamp
        subtitle.visibility = if (timestamp.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * An expanded but unfocused search is cleared and collapsed. A focused one only loses focus
     * and hides the keyboard, so a second back press collapses it. Returns false when there is no
     * SearchView or it is already iconified, leaving the back press to the caller.
     */
    fun handlesBackPressForSearch(): Boolean {
        searchView?.also {
            if (!it.isIconified) {
                // Check if it's focused first and just hide the IME
                if (!it.hasFocus()) {
                    it.setQuery("", false)
                    it.isIconified = true
                } else {
                    it.clearFocus()
                    (toolbar.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                        hideSoftInputFromWindow(toolbar.windowToken, 0)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * An id that is not in the current menu is ignored, because findItem returns null.
     */
    fun updateMenuItemIcon(menuItemId: Int, @DrawableRes drawableId: Int) {
        toolbar.menu.findItem(menuItemId)?.setIcon(drawableId)
    }

    fun toggleMenuItemIconVisibility(menuItemId: Int, show: Boolean) {
        toolbar.menu.findItem(menuItemId)?.setVisible(show)
    }

    fun withBackButton(): ToolbarBuilder {
        return navigationIcon(R.drawable.ic_arrow_back)
    }

    fun noBackButton(): ToolbarBuilder {
        // Only the icon is removed; the navigation click listener stays registered.
        toolbar.navigationIcon = null
        return this
    }

    /**
     * instanceNumber counts matching children in child order, starting at 0. For example, 1
     * renames the second ImageButton. With fewer matches than that, no id changes.
     */
    fun setChildResourceIdByType(targetType: Class<*>, resId: Int, instanceNumber: Int) {
        var count = 0

        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            if (targetType.isInstance(child)) {
                if (count == instanceNumber) {
                    child.id = resId
                    break
                }
                ++count
            }
        }
    }

    fun hide() {
        toolbar.visibility = View.GONE
    }

    fun show() {
        toolbar.visibility = View.VISIBLE
    }

    fun setTextOnLongClickListener(listener: (v: View) -> Boolean) {
        title.setOnLongClickListener { listener.invoke(it) }
    }
}
