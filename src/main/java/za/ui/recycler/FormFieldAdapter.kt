/*
 * Shows a list of FormField entries in a RecyclerView, choosing a holder class per field type.
 * getItemViewType maps each field's FormType to a private constant, onCreateViewHolder maps that
 * constant to a holder, and onBindViewHolder branches on the concrete holder class to decide what
 * it passes to load. Each bind supplies a value formatter, an incomplete flag, a title, a value
 * color and an optional click handler. reload swaps the whole list and triggers a full rebind.
 */
package za.ui.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import za.PhoneFormatter
import za.PhotoImageLoader
import za.cyvevan.registration.Group
import za.cyvevan.registration.UnitSelection
import za.cyvevan.registration.fields.FormField
import za.cyvevan.registration.fields.FormType
import za.cyvevan.registration.fields.LocationField
import za.cyvevan.registration.fields.SalePriceField
import za.cyvevan.registration.fields.TradeInUnitSelectionField

/**
 * canEditEvaluator decides per field whether a click listener is attached; the default allows
 * every field. viewMaker receives the layout id, parent, attach flag (always false here) and
 * inflater.
 */
class FormFieldAdapter(private val canEditEvaluator: (FormField) -> Boolean = { true },
                       private val context: Context?, private val group: Group? = null, private val gson: Gson,
                       private val imageLoader: PhotoImageLoader? = null,
                       private val isRightToLeft: Boolean, private val isResubmission: Boolean = false, private var list: List<FormField>,
                       private val onClick: (FormField) -> Unit, private val phoneFormatter: PhoneFormatter? = null,
                       private val valueColor: Int? = null, private val viewMaker: (Int, ViewGroup, Boolean, LayoutInflater) -> View) : RecyclerView.Adapter<FieldViewHolder>() {

    // TYPE_SECONDARY_AGENT has no case of its own in onCreateViewHolder, so it and TYPE_TEXT both
    // get a FieldTextViewHolder.
    companion object {
        private const val TYPE_LOCATION = 0
        private const val TYPE_PHOTO = 1
        private const val TYPE_SECONDARY_AGENT = 2
        private const val TYPE_TEXT = 3
        private const val TYPE_TRADE_IN_UNIT_SELECTION = 4
        private const val TYPE_UNIT_SELECTIONS = 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        // The inflater comes from the parent's context, so rows inflate with the RecyclerView
        // host's theme.
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return when (viewType) {
            TYPE_LOCATION -> FieldLocationViewHolder({ viewMaker(it, parent, false, inflater) }, gson)
            TYPE_PHOTO -> FieldPhotoViewHolder({ viewMaker(it, parent, false, inflater) }, imageLoader)
            TYPE_TRADE_IN_UNIT_SELECTION -> FieldQualifyingUnitSelectionViewHolder({ viewMaker(it, parent, false, inflater) }, gson)
            TYPE_UNIT_SELECTIONS -> FieldUnitSelectionsViewHolder({ viewMaker(it, parent, false, inflater) }, gson)
            else -> FieldTextViewHolder({ viewMaker(it, parent, false, inflater) })
        }
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        with (list[position]) {
            // Photos get no formatter, and locations convert the raw value to lat/long (null if
            // the field isn't a LocationField). Other fields format by subtype: sale price uses
            // the group currency, trade-in shows the parsed product name, and the rest format the
            // passed value only when a context exists.
            val displayableValueEvaluator = if (holder is FieldPhotoViewHolder) {
                null
            } else if (holder is FieldLocationViewHolder) {
                { locationRaw: String? -> (this as? LocationField)?.getLatLong(locationRaw, gson) }
            } else {
                { value: String? ->
                    when (this) {
                        is SalePriceField -> displayableValue(group?.currency)
                        is TradeInUnitSelectionField -> parseValue(gson)?.productName
                        else -> context?.let { displayableValue(it, value, phoneFormatter, gson) }
                    }
                }
            }
            // A null isOptional counts as required: for example, a required unfulfilled field is
            // incomplete, while an optional one is incomplete only when isIncompleteOptional says
            // so.
            val isIncomplete = (isOptional != true && !isFulfilled(gson)) || isIncompleteOptional()
            val isOnClickAllowed = canEditEvaluator(this)
            // The click handler reads the field at the holder's current binding position when
            // tapped, not the bind-time position. The field type is passed only to text,
            // qualifying and unit-selection holders, and valueColor applies only when value is
            // non-null and differs from delegatedValue.
            holder.load(
                if (isOnClickAllowed) View.OnClickListener { onClick(list[holder.bindingAdapterPosition]) } else null, clientValue, delegatedValue,
                if (holder is FieldTextViewHolder || holder is FieldQualifyingUnitSelectionViewHolder || holder is FieldUnitSelectionsViewHolder) type else null, isIncomplete, isRightToLeft,
                isResubmission, prospectValue, if (holder is FieldQualifyingUnitSelectionViewHolder) context?.let {
                    it.getString(
                        when (group?.upgradeAction) {
                            Group.UpgradeAction.TRANSFER -> R.string.transfer_unit_number_parens
                            Group.UpgradeAction.TRADE_IN -> R.string.trade_in_unit_number_parens
                            else -> R.string.qualifying_unit_number_parens
                        }, gson.fromJson<UnitSelection?>(delegatedValue, object : TypeToken<UnitSelection>() {}.type)?.productName ?: "")
                } ?: "" else list[holder.bindingAdapterPosition].shortTitle(context), if (value != delegatedValue && value != null) valueColor else null, valueId, displayableValueEvaluator)
        }
    }

    override fun getItemCount(): Int = list.size

    // Checked in order, so a location field maps to TYPE_LOCATION before the photo check runs.
    override fun getItemViewType(position: Int) = when {
        list[position].type == FormType.LOCATION -> TYPE_LOCATION
        list[position].type?.isPhoto == true -> TYPE_PHOTO
        list[position].type == FormType.SECONDARY_AGENT -> TYPE_SECONDARY_AGENT
        list[position].type == FormType.TRADE_IN_UNIT_SELECTION -> TYPE_TRADE_IN_UNIT_SELECTION
        list[position].type == FormType.UNIT_SELECTIONS -> TYPE_UNIT_SELECTIONS
        else -> TYPE_TEXT
    }

    // notifyDataSetChanged rebinds every visible row without item animations.
    fun reload(newList: List<FormField>) {
        list = newList
        notifyDataSetChanged()
    }
}
