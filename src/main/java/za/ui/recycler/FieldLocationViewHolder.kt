/*
 * Shows a form field whose value is a JSON-encoded Location: a title, the formatted position or a
 * dash, an accuracy line and two warning texts. load parses the value with the injected Gson,
 * renders it, resets the subtitle and both warnings to hidden, and then shows them again only for
 * a valid location, or shows the required warning on a resubmission. Because the holder is
 * recycled, colours set by one bind are put back by the next using the default colour lists
 * captured at construction. displayableValue in the companion turns a Location into display text.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import com.google.gson.Gson
import za.StaticWrapper
import za.cyvevan.Location
import za.cyvevan.registration.fields.FormType
import kotlin.math.round

class FieldLocationViewHolder(
    viewMaker: (Int) -> View,
    private val gson: Gson
): FieldViewHolder(viewMaker(R.layout.view_holder_location_field)) {

    private val titleText = itemView.findViewById<TextView>(R.id.title_text)
    private val valueText = itemView.findViewById<TextView>(R.id.value_text)
    private val valueSubtitleText = itemView.findViewById<TextView>(R.id.value_subtitle_text)
    private val clientValueWarningText: TextView = itemView.findViewById(R.id.client_value_warning_text)
    private val prospectValueWarningText: TextView = itemView.findViewById(R.id.prospect_value_warning_text)
    private val editIcon = itemView.findViewById<ImageView>(R.id.edit_icon)
    /**
     * Default colour lists are read once from the inflated layout so later binds can restore them
     * after an override or the error colour.
     */
    private val defaultProspectWarningColors = prospectValueWarningText.textColors
    private val defaultValueTextColors = valueText.textColors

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

        // The value is a JSON Location. A null value stays null and is shown as the
        // placeholder dash.
        val data = value
            ?.let { gson.fromJson(it, Location::class.java) }

        val displayedValue = displayableValue(data)
        renderValue(displayedValue, isRtl, valueColor)

        // The accuracy line and the comparison warnings appear only for a valid location.
        // Otherwise only the required warning can appear, and only on a resubmission.
        valueSubtitleText.visibility = View.GONE
        clientValueWarningText.visibility = View.GONE
        prospectValueWarningText.visibility = View.GONE
        if (data != null && data.isValid) {
            renderValueSubtitle(data.accuracyInMeters, isRtl)
            // Both sides are compared after format. When format is null, both
            // arguments become null, so no client warning is shown.
            this.renderClientValueWarning(format?.invoke(clientValue), format?.invoke(value), isRtl)
            this.renderProspectValueWarning(format?.invoke(value), isRequired, isRtl, format?.invoke(clientValue))
        } else if (isResubmission && isRequired) {
            this.renderProspectValueWarning(format?.invoke(value), isRequired, isRtl, format?.invoke(clientValue))
        }

        // INVISIBLE keeps the icon's space in the layout, so the text does not shift between rows
        // with and without a listener.
        editIcon.visibility = if (listener == null) View.INVISIBLE else View.VISIBLE
        itemView.setOnClickListener(listener)
    }

    private fun renderValue(value: String?, isRtl: Boolean, valueColor: Int?) {
        // The text colour becomes the override, or the layout's colour when there is none.
        if (valueColor != null) valueText.setTextColor(valueColor)
        else valueText.setTextColor(defaultValueTextColors)
        valueText.text = value

        if (isRtl) {
            valueText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            // Alignment follows the view's start side, but the text direction stays left to right
            // so the formatted position reads in the same order under RTL.
            valueText.textDirection = View.TEXT_DIRECTION_LTR
        }
    }

    private fun renderValueSubtitle(accuracyInMeters: Double?, isRtl: Boolean) {
        // A null accuracy leaves the subtitle hidden, since load set it to GONE before calling
        // this.
        accuracyInMeters?.let {
            valueSubtitleText.text = valueSubtitleText.context
                .getString(R.string.location_accuracy_within_abbreviated, round(it).toInt())
            if (isRtl) valueSubtitleText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            valueSubtitleText.visibility = View.VISIBLE
        }
    }

    private fun renderClientValueWarning(clientValue: String?, value: String?, isRtl: Boolean) {
        clientValueWarningText.visibility = View.GONE

        // Plain string equality: any difference in the two strings shows the warning.
        if (clientValue == null || value == clientValue) return

        clientValueWarningText.text = clientValueWarningText.context
            .getString(R.string.existing_client_different_location)
        if (isRtl) clientValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        clientValueWarningText.visibility = View.VISIBLE
    }

    private fun renderProspectValueWarning(value: String?, isRequired: Boolean, isRtl: Boolean, clientValue: String?) {
        prospectValueWarningText.visibility = View.GONE

        // The mismatch message takes priority over the required message; its colour is reset to
        // the default because the required branch below turns this same view to the error colour.
        if (clientValue != null && value != clientValue) {
            prospectValueWarningText.text = prospectValueWarningText.context
                .getString(R.string.rejected_prospect_already_has_a_location)
            prospectValueWarningText.setTextColor(defaultProspectWarningColors)
            if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            prospectValueWarningText.visibility = View.VISIBLE
            return
        }


        // When nothing differs, any required field still gets the required message, shown in the
        // error colour.
        if (!isRequired) return

        prospectValueWarningText.text = prospectValueWarningText.context.getString(R.string.answer_required)
        if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        prospectValueWarningText.visibility = View.VISIBLE
        prospectValueWarningText.setTextColor(StaticWrapper().compatColor(prospectValueWarningText.context, R.color.error_dark))
    }

    companion object {
        /**
         * A valid Location is given the pattern "#.##" for its format; a null result, an invalid
         * location or a null location all yield unknownValueDisplayable, which defaults to a dash.
         */
        fun displayableValue(data: Location?, unknownValueDisplayable: String? = "—") =
            if (data?.isValid == true) data.format("#.##") ?: unknownValueDisplayable
            else unknownValueDisplayable
    }
}
