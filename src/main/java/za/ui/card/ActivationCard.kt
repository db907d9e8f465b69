/*
 * Applies optional styling to an activation card's container, icon and label views, which the
 * caller supplies already looked up. A null background colour leaves the container as it is, a
 * null icon hides the icon view, and forceLtr only ever sets left-to-right, never resetting the
 * direction.
 */
package za.ui.card

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ActivationCard(
    private val container: View,
    private val iconView: ImageView,
    private val textView: TextView
) {

    fun configureBackgroundColor(backgroundColor: Int?) {
        if (backgroundColor != null) {
            container.setBackgroundColor(backgroundColor)
        }
    }

    fun configureIcon(icon: Drawable?) {
        if (icon != null) {
            iconView.setImageDrawable(icon)
        } else {
            iconView.visibility = View.GONE
        }
    }

    fun configureText(text: String?, forceLtr: Boolean) {
        textView.text = text

        if (forceLtr) {
            textView.textDirection = View.TEXT_DIRECTION_LTR
        }
    }
}
