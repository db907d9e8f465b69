package za.ui.card

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.R.styleable
import za.StaticWrapper
import za.cyvevan.ClientsAggregate
import za.cyvevan.Money
import za.cyvevan.Product
import za.cyvevan.TransferredReference
import za.cyvevan.Unit
import za.cyvevan.presentation.Keycode
import za.zalneren.Persistence

/**
 * Attrs has no default, so only (context, attrs) and (context, attrs, defStyleAttr) constructors
 * exist. Code callers must pass attrs explicitly, even as null.
 */
class AccordionCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var delegate: Accordion

    init {
        // Inflation has to come first because every findViewById below looks up a child added
        // here. With attachToRoot true, the layout's views become children of this view.
        LayoutInflater.from(context).inflate(R.layout.card_accordion, this, true)

        val styledAttributes: TypedArray = context.obtainStyledAttributes(
            attrs, styleable.AccordionCardView, defStyleAttr, 0
        )

        val informationContainer = findViewById<ViewGroup>(R.id.information_container)
        val icon = findViewById<ImageView>(R.id.icon)
        val staticWrapper = StaticWrapper()
        val titleRow = findViewById<ViewGroup>(R.id.title_row)

        val title = findViewById<TextView>(R.id.card_title)
        // Styled attribute index 1 is read as the title color. The literal is the fallback when
        // the attribute is absent, and configureTitle uses the same value as its default.
        val titleColor = styledAttributes.getColor(1, -16777216)

        delegate = Accordion(informationContainer, icon, staticWrapper, title, titleColor, titleRow)
        // Index 2 supplies the initial title text, which is null when the attribute is unset.
        delegate.configureTitle(styledAttributes.getString(2))

        // Every attribute read must happen before recycle; the TypedArray cannot be used
        // afterwards.
        styledAttributes.recycle()

        orientation = VERTICAL
    }

    fun configureTitle(text: String?, color: Int = -16777216) {
        delegate.configureTitle(text, color)
    }

    fun setCaretIconVisibility(visibility: Int) {
        delegate.setCaretIconVisibility(visibility)
    }

    fun setInfo(
        loader: PhotoImageLoader? = null,
        flexibleBundle: Boolean = false,
        units: List<Unit>?,
        amountFormatter: ((amount: Float) -> String)? = null,
        title: CharSequence? = null,
        flexibleBundleMaxProducts: Int? = null,
        interval: String? = null
    ) {
        delegate.setInfo(loader, flexibleBundle, units = units, amountFormatter = amountFormatter, title = title, flexibleBundleMaxProducts = flexibleBundleMaxProducts, interval = interval)
    }

    fun setSelectedFlexibleBundleProducts(selected: List<String>?) {
        delegate.setSelectedFlexibleBundleProducts(selected = selected)
    }

    /**
     * The delegate's unit list is replaced by just this single unit before the selection is
     * applied through setInfo.
     */
    fun setStock(imageLoader: PhotoImageLoader?, flexibleStock: Boolean, selected: List<Unit>?, unit: Unit) {
        delegate.setUnits(context, imageLoader, true, listOf(unit), amountFormatter = null)
        delegate.setInfo(imageLoader, flexibleStock, false, selected)
    }

    fun setMobileMoneyDown(
        text: String?,
        imageLoader: PhotoImageLoader?,
        code: String?,
        flexibleStock: Boolean,
        units: List<Unit>?,
        icon: Int?
    ) {
        delegate.setMobileMoneyDownPayment(text, context, imageLoader, icon, code)
        delegate.setInfo(imageLoader, flexibleStock, false, units)
    }

    fun setRecentKeycode(title: List<String>, number: String?, conditionallyVisible: Boolean = false, isUssd: Boolean = false, keycodeGenericText: (() -> String)? = null) {
        // The Intent is built lazily, each time the lambda runs. A null number makes the lambda
        // return null instead of an "sms:" intent.
        delegate.setRecentKeycode(title, { number?.let { Intent(Intent.ACTION_VIEW, Uri.parse("sms:$number")) } }, conditionallyVisible, isUssd, keycodeGenericText)
    }

    fun setKeycodeDetails(keycode: Keycode, showStatusName: Boolean) {
        delegate.setKeycodeDetails(keycode, showStatusName)
    }

    fun setUnits(
        imageLoader: PhotoImageLoader?,
        units: List<Unit>?,
        transferredList: List<TransferredReference>,
        amountFormatter: ((money: Money) -> String)?
    ) {
        delegate.setUnits(context, imageLoader, false, units, transferredList, amountFormatter)
    }

    fun setForwardProducts(imageLoader: PhotoImageLoader?, forwardedProducts: List<TransferredReference>?) {
        delegate.setForwardProducts(context, imageLoader, forwardedProducts)
    }

    fun setProducts(
        imageLoader: PhotoImageLoader?,
        products: List<Product>?,
        listener: (() -> kotlin.Unit)? = null,
        productPicture: Persistence,
        title: String? = null
    ) {
        delegate.setProducts(context, imageLoader, products, listener, productPicture, title)
    }

    fun setProspectFlexibleProducts(
        productPicture: Persistence,
        imageLoader: PhotoImageLoader?,
        products: List<Product>?,
        unitBundleActivated: Boolean?
    ) {
        delegate.setProspectFlexibleProducts(context, productPicture, imageLoader, products, unitBundleActivated)
    }

    /**
     * This context parameter shadows the view's own context, and the caller's context is the one
     * forwarded.
     */
    fun setAccountsByStatus(clientsAggregate: ClientsAggregate, context: Context, layoutHandler: (Int) -> kotlin.Unit) {
        delegate.setAccountsByStatus(clientsAggregate, context, layoutHandler)
    }

    fun setAccountRegistrations(
        context: Context,
        accountRegistrations: () -> kotlin.Unit,
        eligible: Int,
        missingIdentity: Int,
        missingTotalAmount: Int
    ) {
        delegate.setAccountRegistrations(context, accountRegistrations, eligible, missingIdentity, missingTotalAmount)
    }
}
