/*
 * Fills a card container with one card per unit and sets the toolbar and title to match how the
 * screen was opened. The hosting fragment builds one instance from its arguments, then calls
 * onResume each time the screen resumes. Each onResume resets the toolbar and title, trims the
 * container back to its first child and adds fresh cards, so repeated resumes never stack
 * duplicate cards. Cards get a click that opens that unit's replacement instructions only in the
 * replacement context.
 */
package za.ui.fragment.replacement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.privorix.agent.R
import za.PhotoImageLoader
import za.cyvevan.Unit
import za.cyvevan.registration.Upgrade
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder
import za.ui.card.UnitDisplayCardView

/**
 * All state is fixed at construction. The container must be non-null by the time onResume runs,
 * because it is dereferenced with !!. A null unit list yields no cards.
 */
class ProductList(private val accountPresentableNumber: String?,
                  private val accountQid: String?,
                  private val accountUuid: String?,
                  private val container: LinearLayout?,
                  private val context: Context,
                  private val creationContext: FragmentCreationContext?,
                  private val fragmentMaker: FragmentMaker,
                  private val imageLoader: PhotoImageLoader?,
                  private val navigator: Navigator,
                  private val titleView: TextView,
                  private val toolbarBuilder: ToolbarBuilder,
                  private val unitList: List<Unit>?,
                  private val upgrade: Upgrade?) {

    fun onResume() {
        // In the replacement context the title view is shown with a fixed replace title. Otherwise
        // the title view is hidden and the toolbar shows the account number, or empty text when
        // the number is null.
        if (creationContext == FragmentCreationContext.REPLACEMENT) {
            titleView.visibility = View.VISIBLE
            toolbarBuilder.clearMenu()
                    .withBackButton()
                    .title(R.string.fragment_replace_title)
        } else {
            titleView.visibility = View.GONE
            toolbarBuilder.clearMenu()
                    .withBackButton()
                    .title(accountPresentableNumber ?: "")
        }

        // Keep only the first child; the unit cards are rebuilt below
        if (container!!.childCount > 1) {
            // For example, with 4 children this removes indexes 1 to 3, leaving index 0.
            container.removeViews(1, container.childCount - 1)
        }

        // Cards must be added after the trim, or the trim would remove them.
        updateUiForUnitList()
    }

    private fun updateUiForUnitList() {
        unitList?.let { unitList ->
            for (unit in unitList) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // attachToRoot is false, so the card takes the container's layout params and is
                // added explicitly below. The cast throws if the layout root is not a
                // UnitDisplayCardView.
                val productCard = inflater.inflate(R.layout.card_product_inner, container, false) as UnitDisplayCardView
                productCard.init()
                // The metered flag is true unless the product variant is explicitly non-metered,
                // so a null embedded, variant or flag counts as metered.
                productCard.setInfo(
                        unit.getConditionDisplayName(context),
                        imageLoader,
                        unit.imageUrl,
                        false,
                        unit.embedded?.productVariant?.isNonMetered != true,
                        false,
                        unit.getProductName(context),
                        null,
                        unit.defaultAccountNumber,
                        unit.serialNumber,
                        null,
                        null)

                // Outside the replacement context the cards are display-only, with no click
                // listener.
                if (creationContext == FragmentCreationContext.REPLACEMENT) {
                    productCard.setOnClickListener {
                        // Each listener captures its own unit, so each card opens that unit's
                        // instructions. A null sync protocol list is passed on as an empty list.
                        navigator.showScreen(fragmentMaker.replacementInstructions(
                                unit.defaultAccountNumber,
                                accountQid,
                                accountUuid,
                                unit.embedded?.product?.imageUrl,
                                unit.getProductName(context),
                                unit.productQid,
                                unit.activationSyncProtocols ?: emptyList(),
                                unit.qid))
                    }
                }

                // Cards are appended in list order after the first child.
                container!!.addView(productCard)
            }
        }
    }
}
