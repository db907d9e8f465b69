/*
 * A Material card that shows a colored status summary for one of several kinds of input: an
 * account state, a prospect status, a stock unit state, a task status with priority and
 * resolution, or a deposit amount. Each initFor overload applies the input's stroke, background
 * and text colors, its label, and optional extras such as a day count, an icon, a priority chip or
 * review details to the views inflated in init. The status overloads change only the parts whose
 * resource ids are positive. A view that a call does not touch keeps whatever an earlier call set,
 * so reusing a card for different input can leave stale output.
 */
package za.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView
import java.math.BigDecimal
import za.Currency
import za.StaticWrapper
import za.miratra.IntUtils
import za.miratra.show
import za.cyvevan.AccountState
import za.cyvevan.DecimalValue
import za.cyvevan.StockUnitStatus
import za.cyvevan.presentation.Task
import za.cyvevan.registration.Prospect
import za.cyvevan.registration.ProspectUpdate

class ColoredStatusCard
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
): MaterialCardView(context, attrs, defStyleAttr) {

  // One helper instance shared by all overloads for resolving colors and drawables and for tinting
  // drawables.
  private val staticWrapper = StaticWrapper()

  private val statusLabel: TextView
  private val statusText: TextView
  private val daysText: TextView

  private val icon: ImageView
  private val chip: ColoredStatusChip

  private val divider: View
  private val lastConfirmationUpdateNote: TextView
  private val lastConfirmationUpdateDate: TextView

  // Inflating with attachToRoot true makes the layout's views children of this card, so the
  // findViewById calls below find them; this must run before any initFor.
  init {
    LayoutInflater.from(context).inflate(R.layout.card_status, this, true)
    statusLabel = findViewById(R.id.status_label)
    statusText = findViewById(R.id.status_text_view)
    daysText = findViewById(R.id.days_text)
    icon = findViewById(R.id.icon)
    chip = findViewById(R.id.chip)
    divider = findViewById(R.id.divider)
    lastConfirmationUpdateNote = findViewById(R.id.last_confirmation_update_note)
    lastConfirmationUpdateDate = findViewById(R.id.last_confirmation_update_date)
  }

  fun initFor(state: AccountState?, days: Int, showFlask: Boolean) {
    // A null or zero strokeColorId leaves the stroke as it was; the 1dp width is set only together
    // with a color.
    if (state?.strokeColorId != null && state.strokeColorId > 0) {
      setStrokeColor(staticWrapper.compatColor(context, state.strokeColorId))
      setStrokeWidth(IntUtils.getDpToPx(1))
    }
    if (state?.backgroundColorId != null && state.backgroundColorId > 0) {
      setBackgroundColor(staticWrapper.compatColor(context, state.backgroundColorId))
    }
    if (state?.stringId != null && state.stringId > 0) {
      // Two spaces are appended and the image span covers only the last character (length - 1 to
      // length), so the flask replaces the final space and the first space stays as a gap after
      // the text; the !! throws if the drawable cannot be loaded.
      if (showFlask) {
        statusText.setText(
          SpannableStringBuilder(context.getString(state.stringId) + "  ").apply {
            setSpan(
              ImageSpanCenterVertical(
                staticWrapper.compatDrawable(context, R.drawable.ic_flask)?.apply {
                  // Sizing the drawable to the text's line height keeps the flask the same height
                  // as the status text.
                  setBounds(0, 0, statusText.lineHeight, statusText.lineHeight)
                }!!
              ),
              length - 1,
              length,
              Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
          }
        )
      } else {
        statusText.setText(state.stringId)
      }
      if (state.textColorId > 0)
        statusText.setTextColor(staticWrapper.compatColor(context, state.textColorId))
      // ENABLED shows days left, OVERDUE and DISABLED show days late, and any other state hides
      // the count; this runs only when stringId is positive, otherwise daysText is not touched.
      when (state) {
        AccountState.ENABLED -> {
          daysText.text = context.getString(R.string.days_left, days)
          daysText.visibility = View.VISIBLE
        }
        AccountState.OVERDUE, AccountState.DISABLED -> {
          daysText.text = context.getString(R.string.days_late, days)
          daysText.visibility = View.VISIBLE
        }
        else -> daysText.visibility = View.GONE
      }
    }
  }

  // A non-null rejectedBy switches to a compact rejection layout: a message naming it in 14sp
  // bold, a 16dp centered icon, and a hidden label and divider.
  fun initFor(status: Prospect.Status?, update: ProspectUpdate?, rejectedBy: String? = null) {
    if (status?.strokeColorId != null && status.strokeColorId > 0) {
      setStrokeColor(staticWrapper.compatColor(context, status.strokeColorId))
      setStrokeWidth(IntUtils.getDpToPx(1))
    }
    if (status?.backgroundColorId != null && status.backgroundColorId > 0) {
      setBackgroundColor(staticWrapper.compatColor(context, status.backgroundColorId))
    }
    val stringId = status?.stringId
    if (stringId != null && stringId > 0) {
      if (rejectedBy != null) {
        statusText.text = context.getString(R.string.prospect_was_rejected, rejectedBy)
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        statusText.setTypeface(null, Typeface.BOLD)
      } else {
        statusText.setText(stringId)
      }
      if (status.textColorId > 0) {
        statusText.setTextColor(staticWrapper.compatColor(context, status.textColorId))
      }
    }
    // The icon is shown only when both the icon id and the text color id are positive, because the
    // icon is tinted with the text color.
    if (status?.chipIconId != null && status.chipIconId > 0 && status.textColorId > 0) {
      icon.setImageDrawable(staticWrapper.compatDrawable(context, status.chipIconId)?.apply {
        staticWrapper.drawableTint(
          this, staticWrapper.compatColor(context, status.textColorId)
        )
      })
      if (rejectedBy != null) {
        icon.layoutParams = LinearLayout.LayoutParams(
          IntUtils.getDpToPx(16), IntUtils.getDpToPx(16)
        ).apply { gravity = Gravity.CENTER }
      }
      icon.visibility = View.VISIBLE
    } else {
      icon.visibility = View.GONE
    }
    // Review details appear only for REJECTED and APPROVED; the divider takes the status stroke
    // color.
    if (status == Prospect.Status.REJECTED || status == Prospect.Status.APPROVED) {
      statusLabel.visibility = if (rejectedBy == null) View.VISIBLE else View.GONE
      divider.setBackgroundColor(staticWrapper.compatColor(context, status.strokeColorId))
      divider.visibility = if (rejectedBy == null) View.VISIBLE else View.GONE
      if (update != null) {
        // The note is made visible only when non-empty and is never hidden here, so an earlier
        // note stays visible if a later update has none.
        if (update.note?.isNotEmpty() == true) {
          lastConfirmationUpdateNote.text = update.note
          lastConfirmationUpdateNote.visibility = View.VISIBLE
        }
        // The timestamp is formatted as "yyyy-MM-dd HH:mm" and followed by the recorder's
        // username; either argument is null when createdWhen or recorderStub is missing.
        lastConfirmationUpdateDate.text = context.getString(
          R.string.time_by_user,
          update.createdWhen?.getLocalizedDateTime("yyyy-MM-dd HH:mm"),
          update.recorderStub?.username
        )
        lastConfirmationUpdateDate.visibility = View.VISIBLE
      }
    }
  }

  // Unlike the other overloads, this one calls show() on the card before styling it.
  fun initFor(state: StockUnitStatus.State?) {
    this.show()
    if (state?.strokeColorId != null && state.strokeColorId > 0) {
      setStrokeColor(staticWrapper.compatColor(context, state.strokeColorId))
      setStrokeWidth(IntUtils.getDpToPx(1))
    }
    if (state?.backgroundColorId != null && state.backgroundColorId > 0) {
      setBackgroundColor(staticWrapper.compatColor(context, state.backgroundColorId))
    }
    if (state?.stringId != null && state.stringId > 0) {
      statusText.setText(state.stringId)
      if (state.textColorId > 0)
        statusText.setTextColor(staticWrapper.compatColor(context, state.textColorId))
    }
    if (state?.iconId != null && state.iconId > 0 && state.textColorId > 0) {
      icon.setImageDrawable(staticWrapper.compatDrawable(context, state.iconId)?.apply {
        staticWrapper.drawableTint(
          this, staticWrapper.compatColor(context, state.textColorId)
        )
      })
      icon.visibility = View.VISIBLE
    } else {
      icon.visibility = View.GONE
    }
  }

  // Status text and colors come from status; OPEN adds a priority chip, CLOSED adds a resolution
  // icon, and any other status or null leaves the chip and icon as they were.
  fun initFor(
    status: Task.Status?,
    priority: Task.Priority?,
    resolution: Task.Resolution?,
  ) {
    if (status?.strokeColorId != null && status.strokeColorId > 0) {
      setStrokeColor(staticWrapper.compatColor(context, status.strokeColorId))
      setStrokeWidth(IntUtils.getDpToPx(1))
    }
    if (status?.backgroundColorId != null && status.backgroundColorId > 0) {
      setBackgroundColor(staticWrapper.compatColor(context, status.backgroundColorId))
    }
    if (status?.textId != null && status.textId > 0) {
      statusText.setText(status.textId)
      if (status.textColorId > 0)
        statusText.setTextColor(staticWrapper.compatColor(context, status.textColorId))
    }
    when (status) {
      Task.Status.OPEN -> {
        // The chip is shown only if the priority has both a label and a text color, matching what
        // ColoredStatusChip.initFor(priority) can fill in.
        if (priority?.stringId != null && priority.stringId > 0 && priority.textColorId > 0) {
          chip.initFor(priority)
          chip.visibility = View.VISIBLE
        } else {
          chip.visibility = View.GONE
        }
      }
      Task.Status.CLOSED -> {
        // The resolution icon is tinted with the status text color, not a resolution color, so
        // both ids must be positive.
        if (resolution?.iconId != null && resolution.iconId > 0 && status.textColorId > 0) {
          icon.setImageDrawable(staticWrapper.compatDrawable(context, resolution.iconId)?.apply {
            staticWrapper.drawableTint(
              this, staticWrapper.compatColor(context, status.textColorId)
            )
          })
          icon.visibility = View.VISIBLE
        } else {
          icon.visibility = View.GONE
        }
      }
      else -> {}
    }
  }

  // The deposit overload uses fixed colors regardless of its arguments, and a null value is
  // formatted as zero.
  fun initFor(currency: Currency?, value: DecimalValue?, isPayToday: Boolean) {
    statusLabel.setText(R.string.deposit)
    // isPayToday true shows pay_today, otherwise due_today.
    daysText.setText(if (isPayToday) R.string.pay_today else R.string.due_today)
    daysText.visibility = View.VISIBLE
    setStrokeColor(staticWrapper.compatColor(context, R.color.primary_lighter))
    setStrokeWidth(IntUtils.getDpToPx(1))
    setBackgroundColor(staticWrapper.compatColor(context, R.color.tertiary_lighter))
    // With a null currency the text becomes null, which a TextView shows as empty.
    statusText.text = currency?.format(value?.asBigDecimal ?: BigDecimal(0))
    statusText.setTextColor(staticWrapper.compatColor(context, R.color.tertiary_default))
  }
}
