/*
 * A named plain-text value with optional leading and trailing icons, name and value colors, view
 * ids and top-bottom padding. Only name and value are required; text is selectable by default and
 * not forced left-to-right.
 */
package za.ui.card

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class PairedText(
  val forceLeftToRight: Boolean = false,
  val leadingIcon: VectorDrawableCompat? = null,
  name: String?,
  val nameColor: Int? = null,
  val nameId: Int? = null,
  val textIsSelectable: Boolean = true,
  val trailingIcon: VectorDrawableCompat? = null,
  val value: String,
  val valueColor: Int? = null,
  val valueId: Int? = null,
  val customTopBottomPadding: Int? = null
) :  PairedInfo(name)
