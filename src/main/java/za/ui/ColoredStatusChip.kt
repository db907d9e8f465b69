/*
 * A Material Chip that styles itself from an account state, a prospect status, a task priority or
 * a payment percentage, or configures itself as a checkable product-type filter. The status
 * overloads set the background, text color and icon or label only for positive resource ids and
 * leave earlier values in place otherwise. When a chip icon is set, it is tinted with the same
 * text color.
 */
package za.ui

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.privorix.agent.R
import com.google.android.material.chip.Chip
import za.StaticWrapper
import za.cyvevan.AccountState
import za.cyvevan.presentation.Task
import za.cyvevan.registration.Prospect

class ColoredStatusChip
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
): Chip(context, attrs, defStyleAttr) {

  private val staticWrapper = StaticWrapper()

  // With showIcon false the icon is skipped; if textColorId is not positive, the icon keeps its
  // own colors.
  fun initFor(state: AccountState?, showIcon: Boolean) {
    if (state?.backgroundColorId != null && state.backgroundColorId > 0) {
      setChipBackgroundColorResource(state.backgroundColorId)
    }
    if (state?.textColorId != null && state.textColorId > 0) {
      setTextColor(staticWrapper.compatColor(context, state.textColorId))
    }
    if (showIcon && state?.chipIconId != null && state.chipIconId > 0) {
      chipIcon = staticWrapper.compatDrawable(context, state.chipIconId)
      if (state.textColorId > 0) {
        chipIconTint = staticWrapper.colorStateList(
          staticWrapper.compatColor(context, state.textColorId)
        )
      }
    }
  }

  fun initFor(status: Prospect.Status?) {
    if (status?.backgroundColorId != null && status.backgroundColorId > 0) {
      setChipBackgroundColorResource(status.backgroundColorId)
    }
    if (status?.textColorId != null && status.textColorId > 0) {
      setTextColor(staticWrapper.compatColor(context, status.textColorId))
    }
    if (status?.chipIconId != null && status.chipIconId > 0) {
      chipIcon = staticWrapper.compatDrawable(context, status.chipIconId)
      if (status.textColorId > 0) {
        chipIconTint = staticWrapper.colorStateList(
          staticWrapper.compatColor(context, status.textColorId)
        )
      }
    }
  }

  // This overload sets a label from stringId and never an icon; ColoredStatusCard calls it for
  // open tasks.
  fun initFor(priority: Task.Priority?) {
    if (priority?.backgroundColorId != null && priority.backgroundColorId > 0) {
      setChipBackgroundColorResource(priority.backgroundColorId)
    }
    if (priority?.textColorId != null && priority.textColorId > 0) {
      setTextColor(staticWrapper.compatColor(context, priority.textColorId))
    }
    if (priority?.stringId != null && priority.stringId > 0) {
      setText(priority.stringId)
    }
  }

  // The percentage fills the payment_percentage_down format string, drawn in fixed gray colors.
  fun initFor(percentage: Int) {
    setChipBackgroundColorResource(R.color.gray_lightest)
    setTextColor(staticWrapper.compatColor(context, R.color.gray_darker))
    text = context.getString(R.string.payment_percentage_down, percentage)
  }

  // The given id becomes the view id, and only the chip with id 0 starts checked.
  fun initFor(id: Int, productType: String) {
    text = productType
    this.id = id
    isCheckable = true
    isClickable = true
    isChecked = id == 0
    chipStrokeWidth = context.resources.getDimension(R.dimen.product_search_chip_stroke_width)
    chipStrokeColor = ContextCompat.getColorStateList(context, R.color.gray)
    // Background and text colors come from color state lists, so they can change with the checked
    // state.
    chipBackgroundColor = ContextCompat.getColorStateList(context, R.color.chip_background_selector)
    isChipIconVisible = true
    isCheckedIconVisible = true
    setCheckedIconResource(R.drawable.ic_check_mark)
    setTextColor(ContextCompat.getColorStateList(context, R.color.chip_text_selector))
    // The builder starts from the current shape model, so only the corner sizes change, all set to
    // the same dimension.
    shapeAppearanceModel = shapeAppearanceModel.toBuilder()
      .setAllCornerSizes(context.resources.getDimension(R.dimen.product_search_chip_corner_radius))
      .build()
  }
}
