package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.StaticWrapper
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.PhotoField
import za.zalneren.FileType

/**
 * Shows a photo field: the label, the prospect's image, and warnings when the photo differs or is
 * required.
 */
class FieldPhotoViewHolder(
    viewMaker: (Int) -> View,
    private val imageLoader: PhotoImageLoader?
): FieldViewHolder(viewMaker(R.layout.view_holder_photo_field)) {
    private val titleText: TextView = itemView.findViewById(R.id.title_text)
    private val valueImage: ImageView = itemView.findViewById(R.id.value_image)
    private val clientValueWarningText: TextView = itemView.findViewById(R.id.client_value_warning_text)
    private val prospectValueWarningText: TextView = itemView.findViewById(R.id.prospect_value_warning_text)
    private val editIcon: ImageView = itemView.findViewById(R.id.edit_icon)
    private val defaultProspectWarningColors = prospectValueWarningText.textColors

    override fun load(
        listener: View.OnClickListener?,
        existingClientValue: String?,
        prospectValue: String?,
        formType: FormType?,
        isRequired: Boolean,
        isRtl: Boolean,
        isFirstOfRepeatingFields: Boolean,
        headerText: String?,
        labelText: String,
        textColorOverride: Int?,
        valueTextColorOverride: Int?,
        transformValue: ((String?) -> String?)?
    ) {
        titleText.text = labelText
        if (isRtl) titleText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        // With no image loader, no image is loaded into the view.
        imageLoader?.loadInto(null, FileType.CLIENT_PHOTO, valueImage, null, serverUrl = prospectValue)

        this.renderClientValueWarning(existingClientValue, prospectValue, isRtl)
        this.renderProspectValueWarning(prospectValue, isRequired, isRtl, headerText)

        // INVISIBLE keeps the edit icon's space even when the field cannot be edited.
        editIcon.visibility = if (listener == null) View.INVISIBLE else View.VISIBLE
        itemView.setOnClickListener(listener)
    }

    private fun renderClientValueWarning(existingClientValue: String?, prospectValue: String?, isRtl: Boolean) {
        // Reset on every bind because holders are reused.
        clientValueWarningText.visibility = View.GONE

        // Photos are compared with PhotoField.baseUrlsMatch, not string equality. No warning
        // appears when there is no existing value.
        if (existingClientValue == null || PhotoField.baseUrlsMatch(prospectValue, existingClientValue)) return

        clientValueWarningText.text = clientValueWarningText.context
            .getString(R.string.existing_client_different_photo)
        if (isRtl) clientValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        clientValueWarningText.visibility = View.VISIBLE
    }

    private fun renderProspectValueWarning(prospectValue: String?, valueRequired: Boolean, isRtl: Boolean, existingClientValue: String?) {
        prospectValueWarningText.visibility = View.GONE

        // A mismatch takes priority over the required message and returns before it.
        if (existingClientValue != null && !PhotoField.baseUrlsMatch(prospectValue, existingClientValue)) {
            prospectValueWarningText.text = prospectValueWarningText.context
                .getString(R.string.rejected_prospect_already_has_a_photo)
            prospectValueWarningText.setTextColor(defaultProspectWarningColors)
            if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            prospectValueWarningText.visibility = View.VISIBLE
            return
        }

        if (!valueRequired) return

        prospectValueWarningText.text = prospectValueWarningText.context.getString(R.string.photo_required)
        if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        prospectValueWarningText.visibility = View.VISIBLE
        // Only the required message gets the error colour.
        prospectValueWarningText.setTextColor(StaticWrapper().compatColor(prospectValueWarningText.context, R.color.error_dark))
    }
}
