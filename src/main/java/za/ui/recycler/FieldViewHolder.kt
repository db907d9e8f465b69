/*
 * Base holder for form-field rows: each subclass inflates its own layout and implements load,
 * which binds one field's title, value, comparison values and formatting.
 */
package za.ui.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import za.cyvevan.registration.fields.FormType

abstract class FieldViewHolder(view: View): RecyclerView.ViewHolder(view) {
  abstract fun load(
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
  )
}
