/*
 * Shows one prospect card: a product photo, an identifier, a status chip, a date that depends on
 * the status, and markers for resubmitted children and parents. load writes these views from the
 * prospect on each bind, and setOnClickListener replaces the card's click handler.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.StaticWrapper
import za.cyvevan.TimeStringType
import za.cyvevan.presentation.Client
import za.cyvevan.registration.Prospect
import za.zalneren.FileType
import za.ui.ColoredStatusChip

class ClientProspectHolder(viewMaker: (Int) -> View): DiverseViewHolderBase(
        viewMaker(R.layout.card_client_element)) {
    private val image: ImageView = itemView.findViewById(R.id.image)
    private val prospectIdentifier: TextView = itemView.findViewById(R.id.element_identifier)
    private val completionDate: TextView = itemView.findViewById(R.id.date_text)
    private val childIcon: ImageView = itemView.findViewById(R.id.resubmit_child_icon)
    private val parentText: TextView = itemView.findViewById(R.id.resubmit_parent_text)
    private val chip: ColoredStatusChip = itemView.findViewById<ColoredStatusChip>(R.id.chip)

    fun load(prospect: Client.Prospect, imageLoader: PhotoImageLoader) {
        imageLoader.loadInto(null, FileType.UNIT_PHOTO, image, null, null,
                prospect.firstProductImage)

        // Prospects without a qid show the unsynced label instead.
        prospectIdentifier.text = prospect.qid ?: prospectIdentifier.context.getString(R.string.unsynced_prospect)

        chip.initFor(prospect.status)
        val stringId = prospect.status?.stringId
        // A status with no positive string resource id, or a null status, hides the chip.
        if (stringId != null && stringId > 0) {
            chip.setText(stringId)
        }
        else {
            chip.visibility = View.GONE
        }
        // Approved and rejected prospects show their confirmation time, pending or
        // approval-not-needed ones their submission time; any other status, or a missing time,
        // yields null and clears the date.
        completionDate.text = when (prospect.status) {
            Prospect.Status.APPROVED -> prospect.confirmationWhen?.getTimeString(
                    completionDate.context, TimeStringType.APPROVED_WHEN)
            Prospect.Status.REJECTED -> prospect.confirmationWhen?.getTimeString(
                    completionDate.context, TimeStringType.REJECTED_WHEN)
            Prospect.Status.APPROVAL_PENDING, Prospect.Status.APPROVAL_UNNECESSARY ->
                prospect.dateSubmitted?.getTimeString(completionDate.context,
                        TimeStringType.SUBMITTED_WHEN)
            else -> null
        }
        // A null isChild counts as false; child rows show the resubmit icon tinted with
        // black_default, and the let returns the same drawable after tinting it.
        if (prospect.isChild == true) {
            val wrapper = StaticWrapper()
            childIcon.setImageDrawable(wrapper.compatDrawable(childIcon.context,
                        R.drawable.ic_resubmit)?.let { drawable ->
                wrapper.drawableTint(drawable,
                        wrapper.compatColor(childIcon.context, R.color.black_default))
                drawable
            })
            childIcon.visibility = View.VISIBLE
        } else {
            childIcon.visibility = View.GONE
        }
        // A null isParent also hides the parent label.
        if (prospect.isParent == true) {
            parentText.visibility = View.VISIBLE
        } else {
            parentText.visibility = View.GONE
        }
    }

    fun setOnClickListener(listener: (View) -> Unit) {
        itemView.setOnClickListener(listener)
    }
}
