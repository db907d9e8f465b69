/*
 * Binds one MeteredMobileChoice to a selectable row. The row background marks selection, and the
 * optional loader fetches the product image into the row's ImageView. The title shows the product
 * name, and a tap reports the bound choice back to the caller.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.privorix.agent.R
import za.PhotoImageLoader
import za.cyvevan.presentation.MeteredMobileChoice
import za.zalneren.FileType

class MeteredMobileChoiceViewHolder(
    viewMaker: (Int) -> View)
    : DiverseViewHolderBase(viewMaker(R.layout.row_metered_mobile_choice)) {

    private val image = itemView.findViewById<ImageView>(R.id.image)!!
    private val titleText = itemView.findViewById<TextView>(R.id.title_text_view)!!

    fun load(
        choice: MeteredMobileChoice,
        loader: PhotoImageLoader?,
        isSelected: Boolean,
        onRowClick: (MeteredMobileChoice) -> Unit
    ) {
        // Selected rows get the primary light colour and all others plain white, resolved against
        // the current theme.
        val color =
            ResourcesCompat.getColor(
                itemView.context.resources,
                if (isSelected)
                    R.color.primary_light
                else
                    android.R.color.white,
                itemView.context.theme
            )

        itemView.setBackgroundColor(color)
        // When no loader is passed, no image request is made for this bind.
        loader?.loadInto(
            fileType = FileType.UNIT_PHOTO,
            imageView = image,
            serverUrl = choice.productImageUrl)

        titleText.text = choice.productName

        // The listener is replaced on each bind, so a recycled row reports its current choice
        // rather than an earlier one.
        itemView.setOnClickListener { onRowClick(choice) }
    }

}
