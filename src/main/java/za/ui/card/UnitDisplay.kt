/*
 * Fills a unit card's text views, status chip and container id from nullable values, hiding views
 * whose value is absent. Colour, typeface, text and id calls can all act on the product name view,
 * so whichever runs last wins for each property. Null arguments to the colour and id setters leave
 * earlier values in place rather than resetting them.
 */
package za.ui.card

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.privorix.agent.R
import za.miratra.configureText
import za.ui.ColoredStatusChip
import za.calnovan.ProductUtils

class UnitDisplay(
    private val productCardContainer: ViewGroup,
    private val productNameTextView: TextView,
    private val unitNumberTextView: TextView,
    private val unitSerial: TextView,
    private val percentageView: ColoredStatusChip,
    private val conditionDisplayNameTextView: TextView
) {

    /**
     * Null skips all four text views, keeping whatever colour they had; the chip is never
     * recoloured here.
     */
    fun configureTextColor(@ColorInt color: Int?) {
        color?.let {
            productNameTextView.setTextColor(it)
            unitNumberTextView.setTextColor(it)
            unitSerial.setTextColor(it)
            conditionDisplayNameTextView.setTextColor(it)
        }
    }

    fun configureProductName(context: Context, productName: String?, metered: Boolean, emphasized: Boolean, meterReading: Int? = null) {
        // The typeface is set before the empty check, so it changes even when the view is then
        // hidden.
        productNameTextView.setTypeface(null, if (emphasized) Typeface.BOLD_ITALIC else Typeface.BOLD)
        when (!productName.isNullOrEmpty()) {
            true -> {
                // For example, metered and not emphasized passes the name and meterReading to
                // ProductUtils; emphasized shows the raw name. meterReading defaults to null, and
                // neither caller in UnitDisplayCardView passes it.
                when (metered) {
                    true -> {
                        productNameTextView.text = when (emphasized) {
                            true -> productName
                            false -> ProductUtils.getMeteredProductName(context, productName, meterReading)
                        }
                    }
                    false -> {
                        productNameTextView.text = productName
                    }
                }
                // Set explicitly, so a view made gone by an earlier empty name shows again when
                // the card is filled again.
                productNameTextView.isVisible = true
            }
            false -> {
                productNameTextView.isGone = true
            }
        }
    }

    fun configureUnitNumber(unitNumber: String?, emphasized: Boolean) {

        when (!unitNumber.isNullOrEmpty() && unitNumber.count() > 0) {
            true -> unitNumberTextView.apply {
                setTypeface(null, if (emphasized) Typeface.ITALIC else Typeface.NORMAL)
                configureText(unitNumber)
            }
            false -> unitNumberTextView.isGone = true
        }
    }

    fun configureUnitSerial(unitSerial: String?) {
        // A non-null serial is formatted through serial_number_with_prefix with the serial as its
        // argument; null is passed straight to configureText.
        this.unitSerial.configureText(unitSerial?.let { this.unitSerial.context.getString(R.string.serial_number_with_prefix, it) })
    }

    /**
     * The container's id swaps between two resources, so any later lookup of
     * R.id.product_details_container finds it only while transfer is false.
     */
    fun changeContainerId(transfer: Boolean) {
        productCardContainer.id = when (transfer) {
            true -> R.id.product_transfer_details_container
            false -> R.id.product_details_container
        }
    }

    fun configureConditionDisplayName(conditionDisplayName: String?) {
        conditionDisplayNameTextView.configureText(conditionDisplayName)
    }

    /**
     * Null keeps the view's existing id; the same holds for the unit number id below.
     */
    fun configureProductNameId(productNameIdInt: Int?) {
        productNameIdInt?.let { productNameTextView.id = it }
    }

    fun configureUnitNumberId(unitNumberIdInt: Int?) {
        unitNumberIdInt?.let { unitNumberTextView.id = it }
    }

    /**
     * The chip is initialised with the percentage before it is shown; null hides it entirely.
     */
    fun configureChip(percentage: Int?) {
        when {
            percentage != null -> {
                percentageView.initFor(percentage)
                percentageView.isVisible = true
            }
            else -> percentageView.isGone = true
        }
    }
}
