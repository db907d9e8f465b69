/*
 * A MaterialCardView for a unit or account summary that inflates nothing itself: its child views
 * must already be inside it, and init() must run before either setInfo. Otherwise the lateinit
 * delegate is read unset and throws UninitializedPropertyAccessException. The first setInfo fills
 * a product unit's name, number, serial, condition and image. The second reuses the same views for
 * an account label with a percentage chip.
 */
package za.ui.card

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.privorix.agent.R
import com.google.android.material.card.MaterialCardView
import za.PhotoImageLoader
import za.zalneren.FileType
import za.ui.ColoredStatusChip

class UnitDisplayCardView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : MaterialCardView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private lateinit var delegate: UnitDisplay

    /**
     * This is an ordinary method, not a Kotlin init block. It finds the container by
     * product_details_container, so it must run before changeContainerId renames that container
     * for a transfer.
     */
    fun init() {
        val productCardContainer = findViewById<ViewGroup>(R.id.product_details_container)
        val productNameTextView = findViewById<TextView>(R.id.product_name_text_view)
        val unitNumberTextView = findViewById<TextView>(R.id.unit_number_text_view)
        val unitSerial = findViewById<TextView>(R.id.unit_serial)
        val conditionDisplayNameTextView = findViewById<TextView>(R.id.condition_display_name_text_view)
        val percentageView = findViewById<ColoredStatusChip>(R.id.chip)
        delegate =  UnitDisplay(
            productCardContainer,
            productNameTextView,
            unitNumberTextView,
            unitSerial,
            percentageView,
            conditionDisplayNameTextView
        )
    }

    fun setInfo(
        conditionDisplayName: String? = null,
        imageLoader: PhotoImageLoader?,
        unitImageFileName: String?,
        emphasized: Boolean = false,
        metered: Boolean,
        transfer: Boolean = false,
        productName: String?,
        @ColorInt color: Int? = null,
        unitNumber: String? = null,
        unitSerial: String? = null,
        productNameIdInt: Int? = null,
        unitNumberIdInt: Int? = null
    ) {
        // The card's own id changes only when metered is true; a later non-metered call does not
        // restore it.
        if (metered) id = R.id.metered_product_card_view
        delegate.changeContainerId(transfer)
        delegate.configureTextColor(color)
        delegate.configureProductName(context, productName, metered, emphasized)
        delegate.configureUnitNumber(unitNumber, emphasized)
        delegate.configureUnitSerial(unitSerial)
        // Only the server name is given, since photoFile is always null here.
        imageLoader?.loadInto(fileType = FileType.UNIT_PHOTO, imageView = findViewById<ImageView>(R.id.product_image_view), photoFile = null, serverUrl = unitImageFileName)
        delegate.configureConditionDisplayName(conditionDisplayName)
        delegate.configureProductNameId(productNameIdInt)
        delegate.configureUnitNumberId(unitNumberIdInt)
        // This overload always hides the chip, regardless of earlier state.
        delegate.configureChip(null)
    }

    fun setInfo(
        accountNumber: String?,
        imageLoader: PhotoImageLoader?,
        profileImageFileName: String?,
        percentage: Int?
    ) {
        imageLoader?.loadInto(fileType = FileType.UNIT_PHOTO, imageView = findViewById<ImageView>(R.id.product_image_view), photoFile = null, serverUrl = profileImageFileName)
        // The account label from account_with_number is passed as the product name, so it is never
        // empty and the name view always shows it in plain bold.
        delegate.configureProductName(context, context.getString(R.string.account_with_number, accountNumber), metered = false, emphasized = false)
        delegate.configureChip(percentage)
        // Null keeps whatever text colours an earlier product setInfo applied.
        delegate.configureTextColor(null)
        // A null unit number hides that view, and the serial and condition are passed null to
        // configureText.
        delegate.configureUnitNumber(null, emphasized = false)
        delegate.configureUnitSerial(null)
        delegate.configureConditionDisplayName(null)
    }
}
