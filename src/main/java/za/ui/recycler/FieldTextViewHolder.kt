/*
 * Binds one plain-text form field into a recycled row: load sets the title, then renders the
 * formatted value, a warning when an existing client's value differs, and either a
 * rejected-prospect warning or a required-answer notice. Every comparison and every displayed
 * value passes through the caller's format function, so two raw strings that format identically
 * never raise a warning. Each render step first restores what it may change, such as colour, id
 * and visibility, because the same holder is rebound to other fields as the list scrolls.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privorix.agent.R
import za.StaticWrapper
import za.miratra.reverseForRightToLeft
import za.cyvevan.registration.fields.FormType

class FieldTextViewHolder(
  viewMaker: (resId: Int) -> View
) : FieldViewHolder(viewMaker(R.layout.view_holder_text_field)) {
  private val titleText: TextView = itemView.findViewById(R.id.title_text)
  private val valueText: TextView = itemView.findViewById(R.id.value_text)
  private val clientValueWarningText: TextView = itemView.findViewById(R.id.client_value_warning_text)
  private val prospectValueWarningText: TextView = itemView.findViewById(R.id.prospect_value_warning_text)
  private val editIcon: ImageView = itemView.findViewById(R.id.edit_icon)
  /**
   * Captured at construction, before any bind changes them, so that later binds without a
   * valueColor can restore the layout's original colours.
   */
  private val defaultValueColors = valueText.textColors
  private val defaultProspectWarningColors = prospectValueWarningText.textColors

  override fun load(
    listener: View.OnClickListener?,
    clientValue: String?,
    value: String?,
    formType: FormType?,
    isRequired: Boolean,
    isRightToLeft: Boolean,
    isResubmission: Boolean,
    prospectValue: String?,
    title: String,
    valueColor: Int?,
    valueId: Int?,
    format: ((String?) -> String?)?
  ) {
    titleText.text = title
    if (isRightToLeft) titleText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

    // format and formType are required here despite their nullable types: a null for either throws
    // at the !! before the value is drawn.
    val formatted = format!!(value)

    renderValue(formatted, formType!!.isPhone, isRightToLeft, valueColor, valueId)
    renderClientValueWarning(clientValue, value, formType, isRightToLeft, format)
    renderProspectValueWarning(value, formType, isRequired, isRightToLeft, prospectValue, format)

    editIcon.visibility = if (listener == null) View.INVISIBLE else View.VISIBLE
    itemView.setOnClickListener(listener)
  }

  private fun renderValue(value: String?, isPhone: Boolean, isRightToLeft: Boolean, valueColor: Int?, valueId: Int?) {
    // Falls back to NO_ID so a reused view does not keep the id set for a previous field.
    valueText.id = valueId ?: View.NO_ID
    valueText.text = value
    if (valueColor != null) valueText.setTextColor(valueColor) else valueText.setTextColor(defaultValueColors)
    if (isRightToLeft) {
      valueText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
      // In right-to-left layouts phone numbers are forced left-to-right so their digits keep their
      // order, while other values follow the parent direction.
      valueText.textDirection = if (isPhone) View.TEXT_DIRECTION_LTR else View.TEXT_DIRECTION_INHERIT
    }
  }

  private fun renderClientValueWarning(
    clientValue: String?,
    value: String?,
    formType: FormType,
    isRightToLeft: Boolean,
    format: (String?) -> String?
  ) {
    // Hidden first so a warning from an earlier bind never lingers; it is shown again only when
    // clientValue is non-null and formats differently from value.
    clientValueWarningText.visibility = View.GONE
    if (clientValue != null) {
      if (format(value) != format(clientValue)) {
        val shown: String? = when {
            isRightToLeft && formType.isPhone -> format(clientValue)?.reverseForRightToLeft()
            else -> format(clientValue)
          }
        clientValueWarningText.text = clientValueWarningText.context
          .getString(R.string.existing_client_shows, shown)
        if (isRightToLeft) clientValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        clientValueWarningText.visibility = View.VISIBLE
      }
    }
  }

  private fun renderProspectValueWarning(
    value: String?,
    formType: FormType,
    isRequired: Boolean,
    isRightToLeft: Boolean,
    prospectValue: String?,
    format: (String?) -> String?
  ) {
    prospectValueWarningText.visibility = View.GONE
    if (prospectValue != null && format(value) != format(prospectValue)) {
      val shown = when {
          isRightToLeft && formType.isPhone -> format(prospectValue)?.reverseForRightToLeft()
          // Flexible-products values are shown raw and unformatted, but the right-to-left phone
          // case is tested first and wins if both apply.
          formType == FormType.FLEXIBLE_PRODUCTS -> prospectValue
          else -> format(prospectValue)
        }
      prospectValueWarningText.text = prospectValueWarningText.context.getString(
          when (formType) {
            FormType.FLEXIBLE_PRODUCTS -> R.string.rejected_prospect_shows_flexible_products_value
            else -> R.string.rejected_prospect_shows_value
          }
          , shown
        )
      // Reset on every prospect warning because the required-answer branch below recolours this
      // same view in the error colour.
      prospectValueWarningText.setTextColor(defaultProspectWarningColors)
      if (isRightToLeft) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
      prospectValueWarningText.visibility = View.VISIBLE
    } else if (isRequired) {
      prospectValueWarningText.text = prospectValueWarningText.context.getString(R.string.answer_required)
      if (isRightToLeft) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
      prospectValueWarningText.visibility = View.VISIBLE
      prospectValueWarningText.setTextColor(
          StaticWrapper().compatColor(prospectValueWarningText.context, R.color.error_dark)
        )
    }

  }
}
