/*
 * Binds one FlexibleProduct to a selectable card row in a RecyclerView. The holder inflates its
 * layout through the passed view maker, looks up each child view once at construction, and
 * resolves two theme colors up front. Each load call sets visibility, tint, background and click
 * listeners for the plus button, count circle, quantity picker and card body from the product's
 * scenario flags. Clicks go to the caller's callbacks with the product's productQid, so the holder
 * never changes counts itself. The image, name and prices are filled only when productNameOnly is
 * false.
 */
package za.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.privorix.agent.R

import za.Currency
import za.PhotoImageLoader
import za.cyvevan.registration.FlexibleProduct
import za.zalneren.FileType
import za.zalneren.Persistence
import za.calnovan.ProductUtils

/**
 * viewMaker receives the layout id and must return the inflated row; it runs once, before any of
 * the field lookups below, because they all read itemView.
 */
class FlexibleProductBundleViewHolder(viewMaker: (Int) -> View)
    : RecyclerView.ViewHolder(viewMaker(R.layout.row_flexible_product_bundle_single_card)) {

    private val parentCardLayout = itemView.findViewById<ConstraintLayout>(R.id.flexible_product_parent_root)
    private val productInfo = itemView.findViewById<ConstraintLayout>(R.id.flexible_product_info)
    private val imageView = itemView.findViewById<ImageView>(R.id.product_image)
    private val productNameTextView = itemView.findViewById<TextView>(R.id.flexible_bundle_product_name)
    private val unselectedCountCircleConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.unselected_count_circle_constraint_layout)
    private val unSelectedCountTextView = itemView.findViewById<TextView>(R.id.unselected_quantity_number_text)
    private val downPaymentTitleTextView = itemView.findViewById<TextView>(R.id.down_payment_title)
    private val downPaymentPriceTextView = itemView.findViewById<TextView>(R.id.down_payment_price)
    private val unitPriceTextView = itemView.findViewById<TextView>(R.id.unit_price)
    private val genericPlusImage = itemView.findViewById<ImageView>(R.id.add_product_plus_button)
    private val increaseQuantityButton = itemView.findViewById<ImageView>(R.id.add_quantity_button)
    private val decreaseQuantityButton = itemView.findViewById<ImageView>(R.id.decrease_quantity_button)
    private val addIncreaseDecreaseConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.quantity_picker_plus_minus_constraint_layout)
    private val currentAdjustedQuantityTextView = itemView.findViewById<TextView>(R.id.current_adjusted_quantity)
    private val removeTrashImage = itemView.findViewById<ImageView>(R.id.remove_trash_image)
    private val minusSignImage = itemView.findViewById<ImageView>(R.id.minus_sign)

    /**
     * Resolved once per holder against the item's theme: light gray marks disabled or fixed-count
     * states and the primary color marks active ones.
     */
    private val primaryDefaultColor =
        ResourcesCompat.getColor(itemView.context.resources, R.color.primary_default, itemView.context.theme)
    private val lightGrayColor =
        ResourcesCompat.getColor(itemView.context.resources, R.color.gray_light, itemView.context.theme)

    //region Methods
    fun load(persistence: Persistence, currency: Currency?, imageLoader: PhotoImageLoader, product: FlexibleProduct, imageUrl: String?, onIncreaseClick: (String?) -> Unit, onDecreaseClick: (String?) -> Unit, onGenericPlusClick: (String?) -> Unit, onCardClick: (String?) -> Unit, productNameOnly: Boolean, isDownPaymentFeesCard: Boolean) {

        // The listener is cleared explicitly because a recycled view may still hold the previous
        // product's listener; at the maximum count the plus button stops responding.
        genericPlusImage.also {
            if (product.countIsMax) {
                it.setOnClickListener(null) // Make it unclickable
            } else {
                it.setOnClickListener { onGenericPlusClick(product.productQid) }
            }
            // The plus button is shown only in the deselected basic-generic scenario, whatever its
            // clickability.
            it.visibility = if (product.deselectedBasicGenericPlusScenario) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        addIncreaseDecreaseConstraintLayout.visibility = if (product.countPickerScenario) View.VISIBLE else View.GONE
        // The count circle shows for unselected products that have a count, and for fixed-count products
        val showUnselectedCard = (!product.isSelected && !product.countIsNullOrZero) || product.unEditableCountSituation
        unSelectedCountTextView.also {
            // Fixed-count products show their minimum; otherwise the count is shown, or a blank
            // when it is null or zero.
            it.text = if (product.unEditableCountSituation) {
                product.minimum.toString()
            } else {
                if (product.countIsNullOrZero) "" else product.count.toString()
            }

            // The circle is fetched on every bind and tinted gray for fixed counts and primary
            // otherwise; if it can't be resolved, the previous background stays.
            val unwrappedDrawable = ResourcesCompat.getDrawable(
                it.resources,
                R.drawable.circle,
                it.context.theme)
            if (unwrappedDrawable != null) {
                DrawableCompat.setTint(unwrappedDrawable, if (product.unEditableCountSituation) {
                    lightGrayColor
                } else {
                    primaryDefaultColor
                })
                it.background = unwrappedDrawable
            }
            it.visibility = if (showUnselectedCard) View.VISIBLE else View.GONE
        }
        unselectedCountCircleConstraintLayout.also {
            it.visibility = if (showUnselectedCard) View.VISIBLE else View.GONE

            // Fixed counts can't be edited, so the circle loses its listener; otherwise a tap
            // forwards to onCardClick only when productQid is non-null.
            if (product.unEditableCountSituation) {
                it.setOnClickListener(null)
            } else {
                it.setOnClickListener {
                    product.productQid?.let { productQid -> onCardClick(productQid) }
                }
            }
        }

        // A null count falls back to the minimum, e.g. count null and minimum 1 shows "1".
        val count = if (product.count == null) { product.minimum.toString() } else product.count.toString()
        currentAdjustedQuantityTextView.also {
            it.text = count
            // This follows the picker's visibility set above, so the picker must be updated before
            // this line.
            it.visibility = if (addIncreaseDecreaseConstraintLayout.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }
        parentCardLayout.also {
            it.background = ResourcesCompat.getDrawable(it.context.resources,
                if (!product.unEditableCountSituation && (product.isSelected || !product.isRequired) && !product.isSelected) {
                    R.drawable.flexible_product_card_unselected_background
                } else {
                    R.drawable.flexible_product_card_selected_background
                },
                parentCardLayout.context.theme)
        }

        productInfo.also {
            // Same rule as the count circle: fixed-count cards ignore taps, and other cards
            // forward only a non-null productQid.
            if (product.unEditableCountSituation) {
                it.setOnClickListener(null)
            } else {
                it.setOnClickListener {
                    product.productQid?.let { productQid -> onCardClick(productQid) }
                }
            }
        }

        //region Normal row state
        // increaseQuantityButton
        increaseQuantityButton.also {
            // Tint and clickability are both keyed on countIsMax, so a grayed plus never fires
            // onIncreaseClick.
            it.setColorFilter(if (product.countIsMax) lightGrayColor else primaryDefaultColor)
            if (product.countIsMax) {
                it.setOnClickListener(null)
            } else {
                it.setOnClickListener { onIncreaseClick(product.productQid) }
            }
        }

        // decreaseQuantityButton
        decreaseQuantityButton.also {
            // In the minus-to-trash scenario the minus glyph is swapped for a trash icon on the
            // same button.
            minusSignImage.visibility = if (product.minusToTrashScenario) View.GONE else View.VISIBLE
            removeTrashImage.visibility = if (product.minusToTrashScenario) View.VISIBLE else View.GONE
            // Gray means minimum, zero or no count; the listener is removed only at minimum or
            // zero.
            it.setColorFilter(if (product.countIsMin || product.countIsZero || product.count == null) {
                lightGrayColor
            } else {
                primaryDefaultColor
            })
            if (product.countIsMin || product.countIsZero) {
                it.setOnClickListener(null)
            } else {
                it.setOnClickListener { onDecreaseClick(product.productQid) }
            }
        }

        //endregion

        if (!productNameOnly) {
            // Loads the unit photo from imageUrl into the image view; the other loader arguments
            // are passed as null.
            imageLoader.loadInto(null, FileType.UNIT_PHOTO, imageView, null, null, imageUrl)

            // product name
            productNameTextView.text = if (product.getIsMetered(persistence)) {
                // Metered products get their display name from ProductUtils, which needs the
                // item's context.
                ProductUtils.getMeteredProductName(itemView.context, product.productName)
            } else {
                product.productName
            }

            // product unit price
            unitPriceTextView.text = currency?.format(product.price)?.toString() ?: ""

            // product down payment price
            downPaymentPriceTextView.text = currency?.format(product.downPaymentAmount)?.toString() ?: ""

            // handles hidding the down payment
            if (isDownPaymentFeesCard) {
                // Fees cards hide the down-payment title and amount even though the amount text
                // was just set.
                downPaymentTitleTextView.visibility = View.GONE
                downPaymentPriceTextView.visibility = View.GONE
            }
        }
    }
    //endregion
}
