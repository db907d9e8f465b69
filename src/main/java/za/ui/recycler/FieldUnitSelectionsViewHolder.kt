/*
 * Binds a form field whose value is a JSON list of unit selections: load clears the row container,
 * parses the list with Gson and inflates one product-name and account-number row per entry. It
 * then renders a client mismatch warning like the text holder's and a simpler prospect warning
 * with no required-answer notice. Both warnings compare the raw JSON strings after running them
 * through format. The listener only decides whether the edit icon is visible.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import za.miratra.reverseForRightToLeft
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormType

class FieldUnitSelectionsViewHolder(
  viewMaker: (resId: Int) -> View,
  private val gson: Gson
): FieldViewHolder(viewMaker(R.layout.view_holder_unit_selections)) {
  private val container: LinearLayout = itemView.findViewById(R.id.unit_selections)
  private val clientValueWarningText: TextView = itemView.findViewById(R.id.client_value_warning_text)
  private val prospectValueWarningText: TextView = itemView.findViewById(R.id.prospect_value_warning_text)
  private val editIcon: ImageView = itemView.findViewById(R.id.edit_icon)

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
    // Rows are appended on every bind, so the container must be emptied first or a reused holder
    // would also show the previous field's rows.
    container.removeAllViews()
    val selections: List<UnitSelection> = gson.fromJson(
        value,
        object: TypeToken<List<UnitSelection>>() {}.type
      )
    selections.forEach { renderUnitSelection(it, isRightToLeft) }
    // Both must be non-null; after formType!! the compiler smart-casts formType, which lets the
    // next line pass it without another !!.
    renderClientValueWarning(clientValue, value, formType!!, isRightToLeft, format!!)
    renderProspectValueWarning(value, formType, isRightToLeft, prospectValue, format)

    editIcon.visibility = if (listener == null) View.INVISIBLE else View.VISIBLE
  }

  private fun renderUnitSelection(unitSelection: UnitSelection, isRightToLeft: Boolean) {
    val inflater: LayoutInflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
      as LayoutInflater
    // Inflated against container with attachToRoot false so it gets the container's layout params,
    // then added explicitly below.
    val productItem: View = inflater.inflate(R.layout.row_unit_selection, container, false)

    val productNameText: TextView = productItem.findViewById(R.id.product_name)
    productNameText.text = unitSelection.productName
    if (isRightToLeft) {
      productNameText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    val unitNumberText: TextView = productItem.findViewById(R.id.unit_number)
    unitNumberText.text = unitSelection.accountNumber
    // Unlike the product name, the account number is aligned to the view start whatever the text
    // direction.
    unitNumberText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

    container.addView(productItem)
  }

  private fun renderClientValueWarning(
    clientValue: String?,
    value: String?,
    formType: FormType,
    isRightToLeft: Boolean,
    format: (String?) -> String?
  ) {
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
    isRightToLeft: Boolean,
    prospectValue: String?,
    format: (String?) -> String?
  ) {
    // Hidden first because the holder is reused; shown again only when prospectValue is non-null
    // and formats differently from value.
    prospectValueWarningText.visibility = View.GONE
    if (prospectValue != null) {
      if (format(value) != format(prospectValue)) {
        val shown: String? = when {
            isRightToLeft && formType.isPhone -> format(prospectValue)?.reverseForRightToLeft()
            else -> format(prospectValue)
          }
        prospectValueWarningText.text = prospectValueWarningText.context.getString(
            R.string.rejected_prospect_shows_value
            , shown
          )
        if (isRightToLeft) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        prospectValueWarningText.visibility = View.VISIBLE
      }
    }

  }
}
