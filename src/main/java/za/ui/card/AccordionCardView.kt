/*
 * Custom vertical LinearLayout that inflates the accordion card layout and reads its title text
 * and title colour from XML attributes. It then hands all further work to an Accordion delegate
 * built from the inflated child views. Each public setter forwards its arguments to the matching
 * Accordion method, adding this view's own context where that method takes one. The delegate is
 * created in init, so any setter can be called once construction finishes.
 */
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
import za.cyvevan.Product
import za.cyvevan.Unit
import za.cyvevan.presentation.Keycode
import za.cyvevan.registration.FlexibleProduct
import za.ui.fragment.portfolio.AccountListByStatus
import za.zalneren.Persistence

class AccordionCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var delegate: Accordion

    init {
        // Inflation must come first: attachToRoot true adds the layout's children to this view,
        // and the findViewById calls below only find them after that.
        LayoutInflater.from(context).inflate(R.layout.card_accordion, this, true)

        val styledAttributes: TypedArray = context.obtainStyledAttributes(
            attrs, styleable.AccordionCardView, defStyleAttr, 0
        )

        val informationContainer = findViewById<ViewGroup>(R.id.information_container)
        val icon = findViewById<ImageView>(R.id.icon)
        val staticWrapper = StaticWrapper()
        val titleRow = findViewById<ViewGroup>(R.id.title_row)

        val title = findViewById<TextView>(R.id.card_title)
        // Indices 1 and 2 below are positions in the AccordionCardView styleable array; when the
        // title colour attribute is absent, the fallback is the same value configureTitle uses as
        // its default colour.
        val titleColor = styledAttributes.getColor(1, -16777216)

        delegate = Accordion(informationContainer, icon, staticWrapper, title, titleColor, titleRow)
        delegate.configureTitle(styledAttributes.getString(2))

        // recycle returns the TypedArray to a shared pool; every read happens above this line,
        // because the array must not be used after it is recycled.
        styledAttributes.recycle()

        orientation = VERTICAL
    }

    fun configureTitle(text: String?, color: Int = -16777216) {
        delegate.configureTitle(text, color)
    }

    fun setCaretIconVisibility(visibility: Int) {
        delegate.setCaretIconVisibility(visibility)
    }

    /**
     * Because pairs has no default yet follows defaulted parameters, callers that skip
     * justifyStart or clear must pass pairs by name.
     */
    fun setInfo(
        photoLoader: PhotoImageLoader?,
        justifyStart: Boolean = false,
        clear: Boolean = true,
        pairs: List<PairedInfo>?,
        decorate: ((String) -> CharSequence)? = null,
        decorateFooter: CharSequence? = null,
        footerColor: Int? = null,
        infoText: String? = null
    ) {
        delegate.setInfo(photoLoader, justifyStart, clear, pairs, decorate, decorateFooter, footerColor, infoText)
    }

    fun setSelectedFlexibleBundleProducts(justifyStart: Boolean = false, productNames: List<String>?, clear: Boolean = true) {
        delegate.setSelectedFlexibleBundleProducts(justifyStart, productNames, clear)
    }

    fun setMobileMoneyDownPayment(productName: String?, photoLoader: PhotoImageLoader?, color: Int?, productUrl: String?) {
        delegate.setMobileMoneyDownPayment(productName, context, photoLoader, color, productUrl)
    }

    /**
     * A null number makes the resend intent a plain "sms:" one with no recipient.
     */
    fun setRecentKeycode(keycodes: List<Keycode>, number: String?, compact: Boolean, hideResend: Boolean = false, onMoreClick: (() -> kotlin.Unit)? = null) {
        // The Intent is built each time the factory runs, once per keycode card.
        delegate.setRecentKeycode(keycodes, { Intent(Intent.ACTION_VIEW, Uri.parse("sms:${number.orEmpty()}")) }, compact, hideResend, onMoreClick)
    }

    fun setKeycodeDetails(keycode: Keycode, compact: Boolean) {
        delegate.setKeycodeDetails(keycode, compact)
    }

    /**
     * transferredList defaults to a new empty list, so omitting it passes no transferred products
     * to the delegate.
     */
    fun setUnits(
        photoLoader: PhotoImageLoader?,
        showMinimalData: Boolean,
        units: List<Unit>?,
        transferredList: List<Product> = listOf(),
        onClick: ((Unit) -> kotlin.Unit)? = null
    ) {
        delegate.setUnits(context, photoLoader, showMinimalData, units, transferredList, onClick)
    }

    fun setForwardProducts(photoLoader: PhotoImageLoader?, products: List<Product>?) {
        delegate.setForwardProducts(context, photoLoader, products)
    }

    fun setProducts(
        photoLoader: PhotoImageLoader?,
        productItems: List<ProductListItem>?,
        onClick: (() -> kotlin.Unit)? = null,
        persistence: Persistence,
        infoText: String? = null
    ) {
        delegate.setProducts(context, photoLoader, productItems, onClick, persistence, infoText)
    }

    fun setProspectFlexibleProducts(persistence: Persistence, photoLoader: PhotoImageLoader?, products: List<FlexibleProduct>?, showCount: Boolean?) {
        delegate.setProspectFlexibleProducts(context, persistence, photoLoader, products, showCount)
    }

    /**
     * The context parameter shadows the view's own context property, so the delegate receives the
     * caller's context rather than this view's.
     */
    fun setAccountsByStatus(clientsAggregate: ClientsAggregate, context: Context, listener: (tab: AccountListByStatus.Tab) -> kotlin.Unit) {
        delegate.setAccountsByStatus(clientsAggregate, context, listener)
    }

    /**
     * As in setAccountsByStatus, the caller's context, not the view's, reaches the delegate.
     */
    fun setAccountRegistrations(
        context: Context,
        listener: () -> kotlin.Unit,
        numThisMonth: Int,
        numThisWeek: Int,
        totalAccounts: Int
    ) {
        delegate.setAccountRegistrations(context, listener, numThisMonth, numThisWeek, totalAccounts)
    }
}
