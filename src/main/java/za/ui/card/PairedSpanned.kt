/*
 * Named styled text with an optional color; selectable by default and not forced left-to-right
 * unless asked.
 */
package za.ui.card

import android.text.Spanned

class PairedSpanned(
  val color: Int? = null,
  val forceLeftToRight: Boolean = false,
  name: String?,
  val textIsSelectable: Boolean = true,
  val value: Spanned
) : PairedInfo(name)
