/*
 * Binds one LockingProviderChoice into a row with a selection-dependent background, the provider's
 * icon and the choice text. A tap passes the choice to the callback.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.privorix.agent.R
import za.StaticWrapper
import za.cyvevan.presentation.LockingProviderChoice

class LockingProviderChoiceViewHolder(viewMaker: (Int) -> View) :
        DiverseViewHolderBase(viewMaker(R.layout.row_metered_mobile_choice)) {
    private val image: ImageView = itemView.findViewById(R.id.image)
    private val titleText: TextView = itemView.findViewById(R.id.title_text_view)

    fun load(
            choice: LockingProviderChoice,
            staticWrapper: StaticWrapper,
            selected: Boolean,
            onRowClick: (LockingProviderChoice) -> Unit) {

        // The background is set on both branches because reused rows must lose an earlier
        // highlight.
        if (selected) {
            itemView.setBackgroundColor(ResourcesCompat.getColor(
                    itemView.context.resources, R.color.primary_light, itemView.context.theme))
        } else {
            itemView.setBackgroundColor(ResourcesCompat.getColor(
                    itemView.context.resources, android.R.color.white, itemView.context.theme))
        }

        // When the provider or its icon is null, the image view is cleared.
        choice.provider?.icon?.toInt()?.let {
            // The provider's icon value is converted to Int and passed to staticWrapper to build
            // the drawable. The elvis branch runs only when the chain before let is null, because
            // setImageDrawable returns Unit.
            image.setImageDrawable(staticWrapper.compatDrawable(image.context, it))
        } ?: image.setImageDrawable(null)

        titleText.text = choice.text

        itemView.setOnClickListener {
            onRowClick(choice)
        }
    }
}
