/*
 * Shows a photo form field: a title, the image loaded from the value's server URL, and two warning
 * texts. load asks the optional PhotoImageLoader to draw the photo, then checks the value against
 * the client value and the prospect value with PhotoField.baseUrlsMatch rather than plain
 * equality. The edit icon and the click handler follow whether a listener is given.
 */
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
        clientValue: String?,
        value: String?,
        formType: FormType?,
        isRequired: Boolean,
        isRtl: Boolean,
        isResubmission: Boolean,
        prospectValue: String?,
        title: String,
        valueColor: Int?,
        valueId: Int?,
        format: ((String?) -> String?)?
    ) {
        titleText.text = title
        if (isRtl) titleText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        // With no imageLoader nothing is loaded, and the ImageView keeps whatever it showed
        // before.
        imageLoader?.loadInto(null, FileType.CLIENT_PHOTO, valueImage, null, serverUrl = value)

        this.renderClientValueWarning(clientValue, value, isRtl)
        this.renderProspectValueWarning(value, isRequired, isRtl, prospectValue)

        editIcon.visibility = if (listener == null) View.INVISIBLE else View.VISIBLE
        itemView.setOnClickListener(listener)
    }

    private fun renderClientValueWarning(clientValue: String?, value: String?, isRtl: Boolean) {
        clientValueWarningText.visibility = View.GONE

        // No warning when there is no client photo or the two URLs match by
        // PhotoField.baseUrlsMatch.
        if (clientValue == null || PhotoField.baseUrlsMatch(value, clientValue)) return

        clientValueWarningText.text = clientValueWarningText.context
            .getString(R.string.existing_client_different_photo)
        if (isRtl) clientValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        clientValueWarningText.visibility = View.VISIBLE
    }

    private fun renderProspectValueWarning(value: String?, isRequired: Boolean, isRtl: Boolean, prospectValue: String?) {
        prospectValueWarningText.visibility = View.GONE

        // A differing prospect photo takes priority and restores the default colour, since the
        // required branch below recolours this same view.
        if (prospectValue != null && !PhotoField.baseUrlsMatch(value, prospectValue)) {
            prospectValueWarningText.text = prospectValueWarningText.context
                .getString(R.string.rejected_prospect_already_has_a_photo)
            prospectValueWarningText.setTextColor(defaultProspectWarningColors)
            if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            prospectValueWarningText.visibility = View.VISIBLE
            return
        }

        // Otherwise a required field shows photo_required in the error colour, whether or not a
        // photo is present.
        if (!isRequired) return

        prospectValueWarningText.text = prospectValueWarningText.context.getString(R.string.photo_required)
        if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        prospectValueWarningText.visibility = View.VISIBLE
        prospectValueWarningText.setTextColor(StaticWrapper().compatColor(prospectValueWarningText.context, R.color.error_dark))
    }
}
