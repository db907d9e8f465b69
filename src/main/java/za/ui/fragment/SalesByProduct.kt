/*
 * Builds one product sales card per sales element inside a given LinearLayout. Each card shows the
 * product name, its image, and counts for this week, this month and in total. setupUi configures
 * the toolbar, then wraps each element in ProductSales, which supplies the counts, period bounds
 * and image URL that createProductSalesCard binds. Each of the three count areas on a card opens
 * an account list for that product over the matching period.
 */
package za.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.privorix.agent.R

import java.util.Locale

import za.PhotoImageLoader
import za.miratra.toTitleCase
import za.cyvevan.ProductSales
import za.cyvevan.SalesElement
import za.zalneren.FileType
import za.zalneren.Persistence
import za.ui.FragmentMaker
import za.ui.Navigator
import za.ui.ToolbarBuilder

class SalesByProduct(
    private val container: LinearLayout,
    private val context: Context,
    private val fragmentMaker: FragmentMaker,
    private val imageLoader: PhotoImageLoader,
    private val layoutInflaterProvider: () -> Any,
    private val navigator: Navigator?,
    private val persistence: Persistence,
    private val salesElements: List<SalesElement>,
    private val toolbarBuilder: ToolbarBuilder?
) {
    fun setupUi() {
        // The toolbar and navigator are optional; when either is null, the toolbar setup or the
        // tap navigation is skipped.
        toolbarBuilder
            ?.clearMenu()
            ?.withBackButton()
            ?.title(R.string.product_sales)
            ?.syncedWhenSubtitle(persistence.clientListCacheTime)

        // Cards are appended in list order, so the order on screen follows salesElements.
        salesElements.forEach {
            ProductSales(
                sales = it,
                context = context
            ).apply { createProductSalesCard(this) }
        }
    }

    /**
     * The inflater comes from a provider typed Any and must be a LayoutInflater. Inflating with
     * attachToRoot false lets the card take the container's layout params while it is filled, and
     * it is added only at the end.
     */
    private fun createProductSalesCard(sales: ProductSales) {
        (layoutInflaterProvider.invoke() as LayoutInflater)
            .inflate(R.layout.card_product_sales, container, false)
            .apply {


                findViewById<TextView>(R.id.product_name_text_view).text = sales.productName
                findViewById<TextView>(R.id.this_week_text_view).text =
                    this@SalesByProduct.context.getString(R.string.dev_number_format, sales.thisWeekCount)
                findViewById<TextView>(R.id.this_month_text_view).text =
                    this@SalesByProduct.context.getString(R.string.dev_number_format, sales.thisMonthCount)
                findViewById<TextView>(R.id.total_text_view).text =
                    this@SalesByProduct.context.getString(R.string.dev_number_format, sales.totalCount)

                imageLoader.loadInto(
                    fileType = FileType.UNIT_PHOTO,
                    imageView = findViewById(R.id.product_image_view),
                    serverUrl = sales.productImageURL
                )

                findViewById<ViewGroup>(R.id.container_sales_this_week).setOnClickListener {
                    // Week bounds are passed as epoch milliseconds from weekStart and weekEnd; in
                    // the title only the period label is uppercased before the whole string goes
                    // through toTitleCase.
                    navigator?.showScreen(
                        fragmentMaker.accountListByProduct(
                            productName = sales.productName,
                            end = sales.weekEnd.toDate().time,
                            start = sales.weekStart.toDate().time,
                            title = (sales.productName + " - " + this@SalesByProduct.context.getString(R.string.sales_period_this_week)
                                .uppercase(Locale.getDefault())).toTitleCase()
                        )
                    )
                }

                findViewById<ViewGroup>(R.id.container_sales_this_month).setOnClickListener {
                    // The month area follows the same pattern, using monthStart and monthEnd as
                    // the bounds.
                    navigator?.showScreen(
                        fragmentMaker.accountListByProduct(
                            productName = sales.productName,
                            end = sales.monthEnd.toDate().time,
                            start = sales.monthStart.toDate().time,
                            title = (sales.productName + " - " + this@SalesByProduct.context.getString(R.string.this_month)
                                .uppercase(Locale.getDefault())).toTitleCase()
                        )
                    )
                }

                // The total area passes -1 for both start and end instead of a period.
                findViewById<ViewGroup>(R.id.container_sales_total).setOnClickListener {
                    navigator?.showScreen(
                        fragmentMaker.accountListByProduct(
                            productName = sales.productName,
                            end = -1,
                            start = -1,
                            title = (sales.productName + " - " + this@SalesByProduct.context.getString(R.string.sales_period_total)
                                .uppercase(Locale.getDefault())).toTitleCase()
                        )
                    )
                }

                // Adding the card last means it appears only once all its fields and listeners are
                // set.
                container.addView(this)
            }
    }
}
