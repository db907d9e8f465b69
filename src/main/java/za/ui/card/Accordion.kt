/*
 * Accordion drives a collapsible card section, where a title row shows or hides a content
 * container and turns a caret icon to match. Each setter fills that container by inflating layouts
 * and adding child views, built only from the arguments of that call. Every setter except
 * setSelectedFlexibleBundleProducts and setInfo first calls removeAllViews, so each call replaces
 * what was shown before. Those two clear only when clear is true, so several calls can stack cards
 * in one container. configureTitle wires the toggle, and setCaretIconVisibility lets callers hide
 * the caret that the toggle rotates.
 */
package za.ui.card

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.privorix.agent.R
import za.PhotoImageLoader
import za.StaticWrapper
import za.miratra.configureText
import za.miratra.IntUtils
import za.miratra.orZero
import za.cyvevan.ClientsAggregate
import za.cyvevan.Product
import za.cyvevan.presentation.Keycode
import za.cyvevan.registration.FlexibleProduct
import za.zalneren.FileType
import za.zalneren.Persistence
import za.ui.ColoredStatusChip
import za.ui.ImageSpanCenterVertical
import za.ui.fragment.portfolio.AccountListByStatus

/**
 * The constructor takes the views the accordion controls. titleColor is only the default text
 * colour for configureTitle, and staticWrapper is only used to resolve the gray colour in
 * setForwardProducts.
 */
class Accordion(
    private val container: ViewGroup,
    private val icon: ImageView,
    private val staticWrapper: StaticWrapper,
    private val titleTextView: TextView,
    private val titleColor: Int,
    private val titleRow: ViewGroup) {

    /**
     * A null title hides the whole title row and installs no toggle. A non-null title shows the
     * row and replaces any earlier click listener. The container's visibility and the caret angle
     * are not changed until the first click.
     */
    fun configureTitle(title: String?, @ColorInt color: Int = titleColor) {
        if (title != null) {
            titleTextView.configureText(title)
            titleTextView.setTextColor(color)
            titleRow.visibility = View.VISIBLE
            titleRow.setOnClickListener {
                // Rotates the caret icon around its center
                fun rotate(degrees: Int) {
                    // The pivot is set on each click, when the icon has its laid-out size, so the
                    // rotation turns around the icon's centre rather than its top-left corner.
                    icon.pivotX = icon.width / 2f
                    icon.pivotY = icon.height / 2f
                    icon.rotation = degrees.toFloat()
                }

                // Only VISIBLE counts as expanded, so an INVISIBLE container is treated as
                // collapsed and is made visible on the next click. Collapsed shows the caret at
                // -90 degrees and expanded at 0.
                if (container.visibility == View.VISIBLE) {
                    container.visibility = View.GONE
                    rotate(-90)
                } else {
                    container.visibility = View.VISIBLE
                    rotate(0)
                }
            }
        } else {
            titleRow.visibility = View.GONE
        }
    }

    /**
     * Shows at most three keycode cards. For example, with 5 keycodes the method shows 3 cards
     * plus the more button. With exactly 3 it still adds the button, because the test is >=. With
     * 2 there is no button, and with a null onMoreClick there is never a button.
     */
    fun setRecentKeycode(keycodes: List<Keycode>, intentFactory: () -> Intent, compact: Boolean, hideResend: Boolean, onMoreClick: (() -> Unit)?) {
        val maxItems = 3
        container.removeAllViews()
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Taking the minimum avoids an out-of-range subList when fewer than three keycodes exist,
        // and an empty list gives no cards.
        val items = keycodes.subList(0, Math.min(maxItems, keycodes.size))
        items.forEach {
            val keycodeCard = it.makeKeycodeCard(inflater, container, compact)
            if (!hideResend) {
                // intentFactory is called once per card, so each resend button gets its own
                // Intent. The card layout must contain R.id.resend for this lookup to find a view.
                it.configureResend(keycodeCard.findViewById(R.id.resend), intentFactory(), compact)
            }
            container.addView(keycodeCard)
        }
        if (keycodes.count() >= maxItems && onMoreClick != null) {
            val moreButton = inflater.inflate(R.layout.button_more, container, false)
            moreButton.setOnClickListener {
                onMoreClick()
            }
            container.addView(moreButton)
        }
    }

    /**
     * Replaces the container's content with exactly one keycode card.
     */
    fun setKeycodeDetails(keycode: Keycode, compact: Boolean) {
        container.removeAllViews()
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        container.addView(keycode.makeKeycodeCard(inflater, container, compact))
    }

    /**
     * A null product list leaves the container empty. Every forward product card is marked not
     * metered and drawn in the gray_dark colour.
     */
    fun setForwardProducts(context: Context, photoLoader: PhotoImageLoader?, products: List<Product>?) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        products?.forEach { product ->
            val unitCard = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
            // As in every card setter of this class, init runs on the freshly inflated card before
            // setInfo.
            unitCard.init()
            unitCard.setInfo(
                productName = product.name,
                imageLoader = photoLoader,
                unitImageFileName = product.imageUrl,
                metered = false,
                color = staticWrapper.compatColor(context, R.color.gray_dark)
            )

            container.addView(unitCard)
        }
    }

    /**
     * When showMinimalData is true, the condition, account number and serial number are passed as
     * null, so only the name and image identify the unit.
     */
    fun setUnits(context: Context,
                 photoLoader: PhotoImageLoader?,
                 showMinimalData: Boolean,
                 units: List<za.cyvevan.Unit>?,
                 transferredList: List<Product> = listOf(),
                 onClick: ((za.cyvevan.Unit) -> Unit)?,
    ) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        units?.forEach { unit ->
            val unitCard = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
            unitCard.init()

            val productName = unit.getProductName(context)

            val accountNumber = if (showMinimalData) null else unit.defaultAccountNumber
            val serialNumber = if (showMinimalData) null else unit.serialNumber

            // A unit counts as metered unless its product variant explicitly says isNonMetered ==
            // true. A null embedded, variant or flag therefore gives a metered card.
            val isMetered = (unit.embedded?.productVariant?.isNonMetered == true).not()
            // The transfer mark is set when any product in transferredList has a qid equal to the
            // unit's productQid. With the default empty list, no card is ever marked.
            val willTransfer = transferredList.any { it.qid == unit.productQid }
            unitCard.setInfo(
                conditionDisplayName = if (showMinimalData) null else unit.getConditionDisplayName(context),
                imageLoader = photoLoader,
                unitImageFileName = unit.imageUrl,
                metered = isMetered,
                transfer = willTransfer,
                productName = productName,
                unitNumber = accountNumber,
                unitSerial = serialNumber,
            )

            // The listener is installed even when onClick is null, so the card is still clickable
            // but the tap does nothing.
            unitCard.setOnClickListener {
                onClick?.invoke(unit)
            }
            container.addView(unitCard)
        }
    }

    /**
     * Shows a single product card for a down payment. color is a nullable resource id passed
     * straight to setInfo, and the card is always marked not metered.
     */
    fun setMobileMoneyDownPayment(
        productName: String?,
        context: Context,
        photoLoader: PhotoImageLoader?,
        @ColorRes color: Int?,
        productUrl: String?,
    ) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val unitCard = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
        unitCard.init()
        unitCard.setInfo(
            productName = productName,
            imageLoader = photoLoader,
            unitImageFileName = productUrl,
            metered = false,
            color = color)

        container.addView(unitCard)
    }

    /**
     * When infoText is non-empty, an info card is added first, so it sits above the product cards.
     * A null or empty infoText adds nothing.
     */
    fun setProducts(
            context: Context,
            photoLoader: PhotoImageLoader?,
            productItems: List<ProductListItem>?,
            onClick: (() -> Unit)?,
            persistence: Persistence,
            infoText: String?
    ) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        infoText?.let {
            if (it.isNotEmpty()) {
                addInfoTopCard(container, it)
            }
        }
        productItems?.forEach { item ->
            val unitCard = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
            unitCard.init()

            val product = item.product
            val isMetered = product.getIsMetered(persistence)
            // When the product's own image URL or name is null and it is a FlexibleProduct, the
            // value is taken from its embedded productReference. Any other product type falls back
            // to null.
            unitCard.setInfo(
                conditionDisplayName = item.unitCondition,
                imageLoader = photoLoader,
                unitImageFileName = product.imageUrl ?: ((product as? FlexibleProduct)?.embedded?.productReference?.imageUrl),
                metered = isMetered,
                productName = product.name ?: ((product as? FlexibleProduct)?.embedded?.productReference?.name),
                unitNumber = item.accountNumber,
            )

            // All cards share one onClick, and it receives no information about which item was
            // tapped.
            unitCard.setOnClickListener {
                onClick?.invoke()
            }
            container.addView(unitCard)
        }
    }

    /**
     * Inflates the info card with the container's own context and appends it after whatever the
     * given container already holds.
     */
    private fun addInfoTopCard(container: ViewGroup, it: String) {
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val infoCard = inflater.inflate(R.layout.card_info_top, container, false) as ConstraintLayout
        (infoCard.findViewById<TextView>(R.id.card_info_textview)).text = it
        container.addView(infoCard)
    }

    /**
     * The count is shown only when showCount is exactly true and the count is above 1, with a null
     * count read as 0 through orZero. For example, count 2 with showCount true gives
     * nameWithCountInParenthesis, while count 1, or a null showCount, gives productName.
     */
    fun setProspectFlexibleProducts(context: Context, persistence: Persistence, photoLoader: PhotoImageLoader?, products: List<FlexibleProduct>?, showCount: Boolean?) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        products?.forEach { product ->
            val unitCard = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
            val isMetered = product.getIsMetered(persistence)
            unitCard.init()
            val productName = if (showCount == true && product.count.orZero() > 1) {
                product.nameWithCountInParenthesis
            } else {
                product.productName
            }
            unitCard.setInfo(
                productName = productName,
                imageLoader = photoLoader,
                unitImageFileName = product.imageUrl,
                metered = isMetered,
            )
            container.addView(unitCard)
        }
    }

    /**
     * Fills one aggregate card with the late, on-time and finished client counts formatted by
     * dev_number_format. Tapping a count opens its tab, and the separate view-late button opens
     * the LATE tab as well.
     */
    fun setAccountsByStatus(clientsAggregate: ClientsAggregate, context: Context, listener: (tab: AccountListByStatus.Tab) -> Unit) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.card_aggregate_clients, container, false)
        view.findViewById<TextView>(R.id.late_text_view).text = context.getString(R.string.dev_number_format, clientsAggregate.numLateClients())
        view.findViewById<View>(R.id.late_container).setOnClickListener { listener(AccountListByStatus.Tab.LATE) }
        view.findViewById<TextView>(R.id.on_time_text_view).text = context.getString(R.string.dev_number_format, clientsAggregate.numOnTimeClients())
        view.findViewById<View>(R.id.on_time_container).setOnClickListener { listener(AccountListByStatus.Tab.ON_TIME) }
        view.findViewById<TextView>(R.id.finished_text_view).text = context.getString(R.string.dev_number_format, clientsAggregate.numDoneClients())
        view.findViewById<View>(R.id.finished_container).setOnClickListener { listener(AccountListByStatus.Tab.PAID_IN_FULL) }
        view.findViewById<Button>(R.id.view_late_button).setOnClickListener { listener(AccountListByStatus.Tab.LATE) }
        container.addView(view)
    }

    /**
     * The numbers are shown with plain toString and no formatting. Note that the signature orders
     * the month count before the week count, so positional callers must match that order.
     */
    fun setAccountRegistrations(context: Context, listener: () -> Unit, numThisMonth: Int, numThisWeek: Int, totalAccounts: Int) {
        container.removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.card_account_registrations, container, false)
        view.findViewById<TextView>(R.id.this_week_number_text_view).text = numThisWeek.toString()
        view.findViewById<TextView>(R.id.this_month_number_text_view).text = numThisMonth.toString()
        view.findViewById<TextView>(R.id.total_number_text_view).text = totalAccounts.toString()
        view.findViewById<Button>(R.id.view_by_product_button).setOnClickListener { listener() }
        container.addView(view)
    }

    /**
     * With clear set to false, a further bundle card is appended below the existing ones instead
     * of replacing them.
     */
    fun setSelectedFlexibleBundleProducts(justifyStart: (Boolean) = false, productNames: List<String>?, clear: (Boolean) = true) {
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (clear) {
            container.removeAllViews()
        }
        val view = inflater.inflate(R.layout.card_selected_products_flexible_product_bundle, container, false)
        val cardSelectedProducts = view.findViewById<LinearLayout>(R.id.flexible_bundle_product_inner_information_card)
        // Rows are inflated with the container as parent, which gives them its layout params, but
        // they are added to the inner card. Inserting at index 0, 1, 2 and so on keeps the
        // products in list order and ahead of any views the inflated layout already holds.
        productNames?.forEachIndexed { index, productName ->
            val row = inflater.inflate(R.layout.row_key_single_line_value, container, false)
            val nameTextView = row.findViewById<TextView>(R.id.key_text_view)
            nameTextView.text = productName
            if (justifyStart) {
                nameTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
            }
            cardSelectedProducts.addView(row, index)
        }
        container.addView(view)
    }

    /**
     * Builds one key/value card from the pairs list, choosing a row layout by the pair's subtype.
     * Each row is inserted at its list index, which keeps the rows in order and ahead of the views
     * the inflated card already holds.
     */
    fun setInfo(photoLoader: PhotoImageLoader?, justifyStart: (Boolean) = false, clear: (Boolean) = true, pairs: List<PairedInfo>?, decorate: ((String) -> CharSequence)? = null, decorateFooter: CharSequence? = null, footerColor: Int? = null, infoText: String? = null) {
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (clear) {
            container.removeAllViews()
        }
        val view = inflater.inflate(R.layout.card_information_inner, container, false)
        val infoLinearLayout = view.findViewById<LinearLayout>(R.id.inner_information_card)
        // The info top card is added to the container before the main card view, so it appears
        // directly above it. With clear false it comes after any earlier cards.
        infoText?.let {
            if (it.isNotEmpty()) {
                addInfoTopCard(container, it)
            }
        }
        // Any PairedInfo that none of the listed types matches reaches the else branch and throws
        // NoWhenBranchMatchedException, and the card is never added.
        pairs?.forEachIndexed { index, info ->
            when (info) {
                is PairedChip -> {
                    val row = inflater.inflate(R.layout.row_key_value_chip, container, false)
                    val nameTextView = row.findViewById<TextView>(R.id.key_text_view)
                    nameTextView.text = info.name
                    val chip = row.findViewById<ColoredStatusChip>(R.id.chip)
                    chip.text = info.value
                    // When both accountState and taskPriority are set, both initFor calls run and
                    // the priority one runs last. Only the priority case adds the 3 dp start
                    // padding.
                    info.accountState?.let { chip.initFor(it, true) }
                    info.taskPriority?.let {
                        chip.initFor(it)
                        chip.setTextStartPadding(IntUtils.getDpToPx(3).toFloat())
                    }
                    infoLinearLayout.addView(row, index)
                }
                is PairedMultiLineText -> {
                    val row = inflater.inflate(R.layout.row_key_multi_value, container, false)
                    val nameTextView = row.findViewById<TextView>(R.id.key_text_view)
                    nameTextView.text = info.name
                    if (justifyStart) nameTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    val valuesViewGroup = row.findViewById<LinearLayout>(R.id.value_container)
                    // Only as many values as there are direction flags are shown. For example, 3
                    // values with 2 flags show only the first 2. Empty values are skipped without
                    // shifting the flag index.
                    for (i in 0 until info.valueList.size.coerceAtMost(info.forceLeftToRightList.size)) {
                        val value = info.valueList[i]
                        if (value.isNotEmpty()) {
                            val valueTextView = TextView(row.context)
                            valueTextView.text = value
                            if (info.forceLeftToRightList[i] == true) {
                                valueTextView.textDirection = View.TEXT_DIRECTION_LTR
                            }
                            valueTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                            valuesViewGroup.addView(valueTextView)
                        }
                    }
                    // Of all the row kinds, only multi-line rows take a click listener.
                    info.clickListener?.let { row.setOnClickListener(it) }
                    infoLinearLayout.addView(row, index)
                }
                is PairedSpanned -> {
                    val row = inflater.inflate(R.layout.row_key_value, container, false)
                    val nameTextView = row.findViewById<TextView>(R.id.key_text_view)
                    nameTextView.text = info.name
                    if (justifyStart) nameTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    val valueTextView = row.findViewById<TextView>(R.id.value_text_view)
                    valueTextView.text = info.value
                    // forceLeftToRight and start alignment take effect only when justifyStart is
                    // true, and otherwise the layout's own direction and alignment stay.
                    if (justifyStart) {
                        if (info.forceLeftToRight) valueTextView.textDirection = View.TEXT_DIRECTION_LTR
                        valueTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    }
                    info.color?.let { valueTextView.setTextColor(it) }
                    valueTextView.setTextIsSelectable(info.textIsSelectable)
                    infoLinearLayout.addView(row, index)
                }
                is PairedText -> {
                    val row = inflater.inflate(R.layout.row_key_value, container, false)
                    val nameTextView = row.findViewById<TextView>(R.id.key_text_view)
                    // The row's ids are replaced by nameId and valueId, or by NO_ID when these are
                    // null. The layout ids are gone afterwards, so later lookups must use the
                    // custom ids, which is why both views are fetched before this change.
                    nameTextView.id = info.nameId ?: View.NO_ID
                    nameTextView.text = info.name
                    if (justifyStart) nameTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    info.nameColor?.let { nameTextView.setTextColor(it) }
                    val valueTextView = row.findViewById<TextView>(R.id.value_text_view)
                    valueTextView.id = info.valueId ?: View.NO_ID
                    // Icon
                    val valueText: CharSequence = info.value
                    // A leading icon wins over a trailing one, and both are ignored when decorate
                    // is null. decorate must return a SpannableStringBuilder or the cast throws.
                    // The two padding spaces give the icon a character to cover plus a gap; for
                    // example, "12" becomes "  12", with the icon over index 0.
                    if (info.leadingIcon != null && decorate != null) {
                        // The line height is the icon's square size, so the icon fits within one
                        // text line.
                        val valueHeight = valueTextView.lineHeight
                        val decoratedValue = decorate("  $valueText") as SpannableStringBuilder
                        decoratedValue.insertIcon(0, valueHeight, info.leadingIcon!!)
                        valueTextView.text = decoratedValue
                    } else if (info.trailingIcon != null && decorate != null) {
                        val valueHeight = valueTextView.lineHeight
                        val decoratedValue = decorate("$valueText  ") as SpannableStringBuilder
                        // The index is taken from the decorated text, so it stays right even if
                        // decorate changes the length. For example, "12" becomes "12  " of length
                        // 4, and the icon covers index 3, leaving one space as the gap.
                        decoratedValue.insertIcon(decoratedValue.count() - 1, valueHeight, info.trailingIcon!!)
                        valueTextView.text = decoratedValue
                    } else {
                        valueTextView.text = valueText
                    }

                    if (justifyStart) {
                        if (info.forceLeftToRight) valueTextView.textDirection = View.TEXT_DIRECTION_LTR
                        valueTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    }
                    info.valueColor?.let { valueTextView.setTextColor(it) }
                    valueTextView.setTextIsSelectable(info.textIsSelectable)
                    infoLinearLayout.addView(row, index)
                    // Extra padding
                    if (info.customTopBottomPadding != null) {
                        val paddingPx = info.customTopBottomPadding!!.toInt()
                        with(nameTextView) {
                            setPadding(paddingLeft, paddingPx, paddingRight, paddingPx)
                        }
                        with(valueTextView) {
                            setPadding(paddingLeft, paddingPx, paddingRight, paddingPx)
                        }
                    }
                }
                is PairedPhoto -> {
                    val row = inflater.inflate(R.layout.row_key_image, container, false)
                    val nameTextView = row.findViewById<TextView>(R.id.key_text_view)
                    nameTextView.id = info.nameId ?: View.NO_ID
                    nameTextView.text = info.name
                    if (justifyStart) nameTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    val valueImageView = row.findViewById<ImageView>(R.id.value_image_view)
                    // Without a photo loader, the image view keeps whatever the layout gives it.
                    if (photoLoader != null) {
                        photoLoader.loadInto(photoFile = info.file, fileType = FileType.CLIENT_PHOTO, imageView = valueImageView, serverUrl = info.url)
                    }
                    infoLinearLayout.addView(row, index)
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // The footer is searched within the inner card. It is shown only when decorateFooter is
        // non-null. footerColor is a colour resource id resolved against the theme, unlike the
        // colour ints used for pair rows.
        val footerTextView = infoLinearLayout.findViewById<TextView>(R.id.footer)
        if (decorateFooter != null) {
            footerTextView.text = decorateFooter
            footerColor?.let {
                val colorInt = ResourcesCompat.getColor(footerTextView.context.resources, footerColor, footerTextView.context.theme)
                footerTextView.setTextColor(colorInt)
            }
            footerTextView.visibility = View.VISIBLE
        } else {
            footerTextView.visibility = View.GONE
        }
        container.addView(view)
    }

    /**
     * Only the caret icon is affected; the title row and the container keep their visibility.
     */
    internal fun setCaretIconVisibility(visibility: Int) {
        icon.setVisibility(visibility)
    }

    /**
     * The bounds are set on the caller's drawable itself, so a drawable shared between rows takes
     * the last height used. The span covers the single character at index, and
     * SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at its start join the span.
     */
    private fun SpannableStringBuilder.insertIcon(index: Int, height: Int, icon: Drawable) {
        icon.setBounds(0, 0, height, height)
        val span = ImageSpanCenterVertical(icon)
        this.setSpan(span, index, index +1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
