/*
 * Binds one registration Choice into a row. The row shows a selection-dependent background, the
 * choice text and an optional vector icon tinted black, and a tap on the row passes the choice to
 * the callback.
 */
package za.ui.recycler

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import za.cyvevan.registration.fields.Choice

class IconChoiceViewHolder(viewMaker: (Int) -> View) :
        DiverseViewHolderBase(viewMaker(R.layout.row_text_icon)) {
    private val titleText: TextView = itemView.findViewById(R.id.title_text_view)
    private val icon: ImageView = itemView.findViewById(R.id.icon)

    fun load(
            choice: Choice,
            selected: Boolean,
            onRowClick: (Choice) -> Unit) {

        // Both branches set the background because holders are reused, and otherwise an old
        // highlight would remain.
        if (selected) {
            itemView.setBackgroundColor(ResourcesCompat.getColor(
                    itemView.context.resources, R.color.primary_light, itemView.context.theme))
        } else {
            itemView.setBackgroundColor(ResourcesCompat.getColor(
                    itemView.context.resources, android.R.color.white, itemView.context.theme))
        }

        titleText.text = choice.text

        itemView.setOnClickListener {
            onRowClick(choice)
        }

        // A choice without an iconId hides the icon entirely.
        if (null != choice.iconId) {
            val drawable = VectorDrawableCompat.create(
                    icon.context.resources, choice.iconId, icon.context.theme)

            // VectorDrawableCompat.create can return null, so the tint is applied only when a
            // drawable was built. A null drawable still clears the image.
            drawable?.let { DrawableCompat.setTintList(it, ColorStateList.valueOf(Color.BLACK)) }
            icon.setImageDrawable(drawable)
            icon.visibility = View.VISIBLE
        } else {
            // GONE also releases the icon's layout space, so the title can take the full width.
            icon.visibility = View.GONE
        }
    }
}
