/*
 * Binds one GroupChoice into a reusable row: a selection-dependent background, a single-line
 * title, a group icon, a subtitle with at most two product names plus a count of the rest, and an
 * info icon. Row taps and icon taps go to separate callbacks, and both receive the same group.
 */
package za.ui.recycler

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.privorix.agent.R
import za.miratra.IntUtils
import za.miratra.ellipsizeList
import za.cyvevan.presentation.GroupChoice
import za.calnovan.GroupUtils

/**
 * View holder to present a product group as a row.
 */
class GroupChoiceViewHolder(viewMaker: (Int) -> View) : DiverseViewHolderBase(viewMaker(R.layout.row_group_choice)) {
    private val titleText: TextView = itemView.findViewById(R.id.title_text_view)
    private val groupIconText: TextView = itemView.findViewById(R.id.title_icon)
    private val subtitleText: TextView = itemView.findViewById(R.id.subtitle_text_view)
    private val subtitleAdditionalText: TextView = itemView.findViewById(R.id.subtitle_additional_text_view)
    private val infoIcon: ImageView = itemView.findViewById(R.id.info_icon)

    fun load(
            group: GroupChoice,
            selected: Boolean,
            onRowClick: (GroupChoice) -> Unit,
            onIconClick: (GroupChoice) -> Unit) {

        val rsrc: Resources = itemView.context.resources
        val theme = infoIcon.context.theme

        // Every field is set on both branches because holders are recycled, so a row that was
        // selected must be repainted white when it is bound again as unselected.
        if (selected) {
            itemView.setBackgroundColor(ResourcesCompat.getColor(
                    rsrc, R.color.primary_light, theme))
        } else {
            itemView.setBackgroundColor(ResourcesCompat.getColor(
                    rsrc, android.R.color.white, theme))
        }

        itemView.setOnClickListener {
            onRowClick(group)
        }

        titleText.text = group.name
        titleText.setSingleLine(true)
        // The 256 dp cap is converted to pixels for the current screen density before it is used
        // as a pixel width.
        titleText.maxWidth = IntUtils.getDpToPx(256)

        val ctx = groupIconText.context
        groupIconText.text = GroupUtils.getSpannableIconText(ctx, rsrc, theme, group)

        // Only the first two product names go into the subtitle, and the rest are summarised as a
        // count. For example, five names show two names and a count of 3. Two or fewer names show
        // no count.
        val itemCount = group.productNameList.size
        subtitleText.ellipsizeList(group.productNameList, 2)
        if (itemCount > 2) {
            subtitleAdditionalText.text =
                    rsrc.getString(R.string.product_subtitle_list_count, itemCount - 2)
        } else {
            // The extra text is cleared here so that a recycled holder does not keep the count
            // left over from an earlier group.
            subtitleAdditionalText.text = ""
        }

        infoIcon.setImageDrawable(
                VectorDrawableCompat.create(rsrc, R.drawable.ic_info_24px, theme))
        // Visibility is set explicitly on every bind so the icon is shown whatever state the
        // reused view was left in.
        infoIcon.visibility = View.VISIBLE
        infoIcon.setOnClickListener {
            onIconClick(group)
        }
    }
}
