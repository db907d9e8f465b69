/*
 * Binds one stock row in three modes. load shows a stock unit with a held-time or sent-time chip,
 * a grey overlay when the limit check fails, and an optional action button for incoming transfers.
 * loadForConfirmation shows a transfer entry with a Remove button. loadForMultiSelect toggles a
 * shared selection array and tints the row to match. Every bind starts with resetStyle, because a
 * recycled row keeps fonts, visibility and background from its last use. Tapping the chip morphs
 * it into the wider longChip and back.
 */
package za.ui.recycler

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.privorix.agent.R
import com.google.android.material.transition.MaterialContainerTransform
import za.PhotoImageLoader
import za.cyvevan.StockTransferEntry
import za.cyvevan.StockUnitStatus
import za.cyvevan.UnitConditionOption
import za.zalneren.FileType
import za.ui.ColoredStatusChip
import java.util.concurrent.TimeUnit

class StockListViewHolder(viewMaker: (Int) -> View)
  : RecyclerView.ViewHolder(viewMaker(R.layout.row_stock))
{
  private val imageView = itemView.findViewById<ImageView>(R.id.image)
  private val identifierView = itemView.findViewById<TextView>(R.id.stock_identifier)
  private val serialNumberView = itemView.findViewById<TextView>(R.id.stock_serial_number)
  private val productNameView = itemView.findViewById<TextView>(R.id.stock_product_name)
  private val stockConditionNameView = itemView.findViewById<TextView>(R.id.stock_condition_name)
  private val chip = itemView.findViewById<ColoredStatusChip>(R.id.chip)
  private val actionButton = itemView.findViewById<Button>(R.id.pending_stock_entry_button)
  private val rootView = itemView.findViewById<View>(R.id.stock_entry_root)
  private val context = itemView.context
  private val unsyncedIcon: ImageView = itemView.findViewById(R.id.unsynced_icon)
  private val longChipText: ColoredStatusChip = itemView.findViewById(R.id.longChip)
  private val stockDisableBackground: View = itemView.findViewById(R.id.stock_disable_background)
  /**
   * expandChip reads this field. Inside load, the parameter of the same name shadows it and load
   * never assigns it, so only callers that set the field change the expanded chip's background.
   */
  var getColorStateList: (Int) -> ColorStateList? = { null }

  /**
   * The three text views are made visible once here; after that only setSerialNumber hides the
   * serial view, per bind.
   */
  init {
    serialNumberView.visibility = View.VISIBLE
    productNameView.visibility = View.VISIBLE
    stockConditionNameView.visibility = View.VISIBLE

    chip.setOnClickListener {
      expandChip()
    }

    longChipText.setOnClickListener {
      collapseChip()
    }
  }

  fun load(
    getColor: (Int) -> Number,
    getColorStateList: (Int) -> ColorStateList?,
    showAction: Boolean,
    imageLoader: PhotoImageLoader,
    isRightToLeft: Boolean,
    onAction: ((StockUnitStatus) -> Unit)?,
    onRootClick: ((StockUnitStatus) -> Unit)?,
    map: MutableMap<String, Long>?,
    stockUnit: StockUnitStatus,
    userQid: String,
    isUnsynced: Boolean)
  {
    // The limit result from map decides the grey overlay here and, in the in-transit branch,
    // whether the action button is enabled.
    val isTransactionAllowed = stockUnit.isAllowedByLimit(map)
    // resetStyle must run before the state-specific styling below, or italics and a visible button
    // left by an earlier in-transit unit would carry over to this row.
    resetStyle()

    stockDisableBackground.visibility = if (!isTransactionAllowed) View.VISIBLE else View.GONE

    // The listener is replaced on each bind so that it captures the current stockUnit rather than
    // the row's previous one.
    rootView.setOnClickListener { onRootClick?.invoke(stockUnit) }

    imageLoader.loadInto(
      fileType = FileType.UNIT_PHOTO,
      imageView = imageView,
      photoFile = null,
      serverUrl = stockUnit.productImageUrl)

    identifierView.text = stockUnit.accountNumber
    setSerialNumber(stockUnit.embedded?.unit?.serialNumber, isRightToLeft)
    productNameView.text = stockUnit.productDisplayName
    // Alignment is only ever set to view-start and never set back, so on a recycled view it stays
    // in effect once applied.
    if (isRightToLeft) {
      productNameView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }
    stockConditionNameView.text = stockUnit.embedded?.unit?.getConditionDisplayName(itemView.context)
    if (isRightToLeft) {
      stockConditionNameView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    // Stock in transit is timed from when it was last sent;
    // other stock from when its owner was last updated.
    val isStockInTransit = stockUnit.state == StockUnitStatus.State.IN_TRANSIT

    // If the chosen timestamp is missing, daysHeldTime is null and the chip is hidden.
    val daysHeldTime: Long? = if (isStockInTransit) {
      stockUnit.lastSentWhen?.value?.millis
    } else {
      stockUnit.ownerUpdatedWhen?.value?.millis
    }

    if (daysHeldTime != null) {
      chip.chipBackgroundColor = getColorStateList(R.color.primary_lightest)
      chip.setTextColor(getColor(R.color.primary_dark).toInt())
      chip.text = timeToTimeAgo(daysHeldTime, chip.context, isStockInTransit)
      chip.visibility = View.VISIBLE
    } else {
      chip.visibility = View.GONE
    }

    // For incoming stock the chip is hidden whatever the timestamp, and the button shows only when
    // showAction is true. For the user's own outgoing stock, the row is drawn grey and italic
    // instead.
    if (isStockInTransit) {
      if (stockUnit.ownerQid != userQid) {
        // Stock originates from someone else.
        chip.visibility = View.GONE
        actionButton.visibility = if (showAction) View.VISIBLE else View.GONE

        if (stockUnit.isAllowedByLimit(map)) {
          // Being enabled only when the limit check passes mirrors the overlay set above.
          actionButton.setOnClickListener { onAction?.invoke(stockUnit) }
          actionButton.isEnabled = true
        } else {
          actionButton.isEnabled = false
        }
      } else {
        // From myself.
        chip.chipBackgroundColor = getColorStateList(R.color.gray_lighter)
        chip.setTextColor(getColor(R.color.gray_dark).toInt())
        chip.setTypeface(null, Typeface.ITALIC)

        productNameView.setTypeface(null, Typeface.ITALIC)
        stockConditionNameView.setTypeface(null, Typeface.ITALIC)
        identifierView.setTypeface(null, Typeface.BOLD_ITALIC)
      }
    }

    // INVISIBLE rather than GONE keeps the icon's space, so text does not shift between synced and
    // unsynced rows.
    unsyncedIcon.visibility = if (isUnsynced) View.VISIBLE else View.INVISIBLE
  }

  fun loadForConfirmation(
    imageLoader: PhotoImageLoader,
    isRightToLeft: Boolean,
    onRemove: ((Int) -> Unit)?,
    entry: StockTransferEntry)
  {
    resetStyle()
    val context = itemView.context

    identifierView.text = entry.defaultAccountNumber
    imageLoader.loadInto(
      fileType = FileType.UNIT_PHOTO,
      imageView = imageView,
      photoFile = null,
      serverUrl = entry.productImageUrl)

    setSerialNumber(entry.serialNumber, isRightToLeft)
    productNameView.text = entry.productName
    if (isRightToLeft) {
      productNameView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }
    stockConditionNameView.text = UnitConditionOption.getDisplayNameFromValue(
      context,
      entry.conditionValue,
      entry.conditionDisplayName)
    if (isRightToLeft) {
      stockConditionNameView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    chip.visibility = View.GONE
    actionButton.visibility = View.VISIBLE
    actionButton.setText(R.string.remove)
    actionButton.setOnClickListener {
      // The position is read when the click happens, not at bind time, so earlier removals are
      // accounted for. It is negative (NO_POSITION) once the holder is unbound, and that case is
      // skipped.
      val pos = bindingAdapterPosition
      if (pos >= 0) onRemove?.invoke(pos)
    }
  }

  fun loadForMultiSelect(
    imageLoader: PhotoImageLoader,
    isRightToLeft: Boolean,
    list: List<*>,
    selectionArray: BooleanArray,
    onSelectionChange: (Boolean) -> Unit,
    i: Int,
    getColor: (Int) -> Number)
  {
    resetStyle()
    // list[i] must be a StockTransferEntry, or the cast throws. selectionArray must be at least as
    // long as list, since the same i indexes it.
    val entry = list[i] as StockTransferEntry

    val context = itemView.context

    imageLoader.loadInto(
      fileType = FileType.UNIT_PHOTO,
      imageView = imageView,
      photoFile = null,
      serverUrl = entry.productImageUrl)

    identifierView.text = entry.defaultAccountNumber
    setSerialNumber(entry.serialNumber, isRightToLeft)
    productNameView.text = entry.productName
    if (isRightToLeft) {
      productNameView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }
    stockConditionNameView.text = UnitConditionOption.getDisplayNameFromValue(
      context,
      entry.conditionValue,
      entry.conditionDisplayName)
    if (isRightToLeft) {
      stockConditionNameView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    renderColor(selectionArray[i], getColor)
    // The toggle is stored in the shared array, so a recycled row shows the right colour on
    // rebind. It then repaints and reports the new value.
    rootView.setOnClickListener {
      selectionArray[i] = !selectionArray[i]
      renderColor(selectionArray[i], getColor)
      onSelectionChange(selectionArray[i])
    }

    chip.visibility = View.GONE
    // The chip stays hidden unless a timestamp exists, and it always uses the days-held wording.
    entry.ownerUpdatedWhen.value?.let {
      val owningNumberOfDays: Long = it.millis
      chip.text = timeToTimeAgo(owningNumberOfDays, context, false)
      chip.visibility = View.VISIBLE
    }
  }

  /**
   * Restores the defaults every bind relies on: a white background, normal fonts with a bold
   * identifier, a hidden action button, a visible chip and an invisible long chip. Together these
   * also collapse any expanded chip.
   */
  private fun resetStyle() {
    rootView.setBackgroundColor(Color.WHITE)

    chip.setTypeface(null, Typeface.NORMAL)
    productNameView.setTypeface(null, Typeface.NORMAL)
    stockConditionNameView.setTypeface(null, Typeface.NORMAL)
    identifierView.setTypeface(null, Typeface.BOLD)

    actionButton.visibility = View.GONE
    chip.visibility = View.VISIBLE
    longChipText.visibility = View.INVISIBLE
  }

  /**
   * The TimeUnit conversions truncate. In transit, the text uses the largest nonzero unit: 90
   * minutes ago is 5,400,000 ms, giving 0 days and 1 hour, so sent_hours_ago with 1. Anything
   * under a minute, including a future timestamp, gives sent_just_now. Otherwise it is always
   * whole days, so 30 hours gives 1 day.
   */
  private fun timeToTimeAgo(
    timeMillis: Long,
    context: Context,
    isStockInTransit: Boolean): String
  {
    val milliseconds = System.currentTimeMillis() - timeMillis  // This will be long.
    val numberOfDays: Long = TimeUnit.MILLISECONDS.toDays(milliseconds)
    val numberOfHours: Long = TimeUnit.MILLISECONDS.toHours(milliseconds)
    val numberOfMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(milliseconds)

    return if (isStockInTransit) {
      if (numberOfDays > 0) {
        context.resources.getQuantityString(
          R.plurals.sent_days_ago, numberOfDays.toInt(), numberOfDays.toInt())
      } else if (numberOfHours > 0) {
        context.resources.getQuantityString(
          R.plurals.sent_hours_ago, numberOfHours.toInt(), numberOfHours.toInt())
      } else if (numberOfMinutes > 0) {
        context.resources.getQuantityString(
          R.plurals.sent_minutes_ago, numberOfMinutes.toInt(), numberOfMinutes.toInt())
      } else {
        context.getString(R.string.sent_just_now)
      }
    } else {
      // numberOfDays is passed as a Long format argument, not through plurals.
      context.getString(R.string.stock_days_held, numberOfDays)
    }
  }

  /**
   * The row is tinted primary_light when selected and white otherwise, matching the white that
   * resetStyle sets.
   */
  private fun renderColor(selected: Boolean, getColor: (Int) -> Number) {
    val color = if (selected) {
      getColor(R.color.primary_light).toInt()
    } else {
      Color.WHITE
    }
    rootView.setBackgroundColor(color)
  }

  /**
   * A null serial hides the view. Any other value is shown through the prefixed format string.
   */
  private fun setSerialNumber(serialNumber: String?, isRightToLeft: Boolean) {
    if (serialNumber != null) {
      serialNumberView.visibility = View.VISIBLE
      serialNumberView.text = serialNumberView.context.getString(
        R.string.serial_number_with_prefix, serialNumber)
      if (isRightToLeft) {
        serialNumberView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
      }
    } else {
      serialNumberView.visibility = View.GONE
    }
  }

  /**
   * beginDelayedTransition must come before the visibility changes, so the transition records the
   * before and after states and morphs the chip into longChip with no scrim. The long chip copies
   * the chip's current text.
   */
  private fun expandChip() {
    val transform = MaterialContainerTransform()
    transform.startView = chip
    transform.endView = longChipText
    transform.scrimColor = Color.TRANSPARENT
    transform.addTarget(longChipText)
    TransitionManager.beginDelayedTransition(rootView as ViewGroup, transform)

    longChipText.visibility = View.VISIBLE
    longChipText.text = chip.text
    longChipText.chipBackgroundColor = getColorStateList(R.color.primary_lightest)
    chip.visibility = View.INVISIBLE
  }

  /**
   * This reverses expandChip, morphing longChip back into the chip. The chip keeps the text and
   * colours it had before the expansion.
   */
  private fun collapseChip() {
    val transform = MaterialContainerTransform()
    transform.startView = longChipText
    transform.endView = chip
    transform.scrimColor = Color.TRANSPARENT
    transform.addTarget(chip)
    TransitionManager.beginDelayedTransition(rootView as ViewGroup, transform)

    longChipText.visibility = View.INVISIBLE
    chip.visibility = View.VISIBLE
  }
}
