/*
 * Shows a unit-selection form field as one inflated row, with the title as product name and the
 * selection's account number, plus client and prospect warning texts. load clears the container,
 * parses the value as UnitSelection JSON with the injected Gson and adds one row, so each bind
 * replaces the row from the last. Both warnings compare the value with the other side after
 * passing both through format, then print the other side's formatted text, passed through
 * reverseForRightToLeft for phone form types in RTL layouts.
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

class FieldQualifyingUnitSelectionViewHolder(
    viewMaker: (Int) -> View,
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
        isRtl: Boolean,
        isResubmission: Boolean,
        prospectValue: String?,
        title: String,
        valueColor: Int?,
        valueId: Int?,
        format: ((String?) -> String?)?
    ) {
        // A recycled holder still has the previous bind's row, so it is removed before
        // renderUnitSelection adds a new one.
        container.removeAllViews()

        // value holds UnitSelection JSON. Gson yields null for a null or empty string, and
        // the row then shows no unit number.
        val unitSelection = gson
            .fromJson<UnitSelection?>(value, object: TypeToken<UnitSelection>() {}.type)

        this.renderUnitSelection(unitSelection, isRtl, title)

        // formType and format must be non-null here; the !! throws otherwise.
        this.renderClientValueWarning(clientValue, value, formType!!, isRtl, format!!)
        // The !! on the line above smart-casts formType and format to non-null, so they are passed
        // on here without further checks.
        this.renderProspectValueWarning(value, formType, isRtl, prospectValue, format)

        itemView.setOnClickListener(listener)
        editIcon.visibility = if (listener == null) View.INVISIBLE else View.VISIBLE
    }

    private fun renderUnitSelection(unitSelection: UnitSelection?, isRtl: Boolean, labelTextOverride: String?) {
        val layoutInflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            as LayoutInflater
        val layout = layoutInflater.inflate(R.layout.row_unit_selection, container, false)

        val product = layout.findViewById<TextView>(R.id.product_name)
        product.text = labelTextOverride
        if (isRtl) product.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        val unitNumber = layout.findViewById<TextView>(R.id.unit_number)
        unitNumber.text = unitSelection?.accountNumber
        // The unit number is aligned to the view's start side on every bind, not only in RTL.
        unitNumber.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        container.addView(layout)
    }

    private fun renderClientValueWarning(clientValue: String?, value: String?, formType: FormType, isRtl: Boolean, format: (String?) -> String?) {
        clientValueWarningText.visibility = View.GONE

        // Values are compared after format, so inputs that transform to the same string
        // show no warning.
        if (clientValue == null || format(value) == format(clientValue)) return

        // Example: a phone form type in an RTL layout shows format(clientValue) passed through
        // reverseForRightToLeft; any other type, or an LTR layout, shows format(clientValue)
        // unchanged.
        val displayableValue = if (isRtl && formType.isPhone)
            format(clientValue)?.reverseForRightToLeft()
        else
            format(clientValue)

        clientValueWarningText.text = clientValueWarningText.context
            .getString(R.string.existing_client_shows, displayableValue)
        if (isRtl) clientValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        clientValueWarningText.visibility = View.VISIBLE
    }

    private fun renderProspectValueWarning(value: String?, formType: FormType, isRtl: Boolean, prospectValue: String?, format: (String?) -> String?) {
        prospectValueWarningText.visibility = View.GONE

        // Same equality rule as the client warning: no message when the prospect value is null or
        // transforms to the same string.
        if (prospectValue == null || format(value) == format(prospectValue)) return

        val displayableValue = if (isRtl && formType.isPhone)
            format(prospectValue)?.reverseForRightToLeft()
        else
            format(prospectValue)

        prospectValueWarningText.text = prospectValueWarningText.context
            .getString(R.string.rejected_prospect_shows_value, displayableValue)
        if (isRtl) prospectValueWarningText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        prospectValueWarningText.visibility = View.VISIBLE
    }
}
