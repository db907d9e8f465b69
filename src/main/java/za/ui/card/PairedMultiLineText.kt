/*
 * A named list of values with per-value optional left-to-right flags and an optional click
 * listener.
 */
package za.ui.card

import android.view.View

class PairedMultiLineText(
  val forceLeftToRightList: List<Boolean?>,
  val clickListener: View.OnClickListener?,
  name: String?,
  val valueList: List<String>
) : PairedInfo(name)
