/*
 * ProductSales turns one sales element into counts for a screen: units registered in the current
 * week, in the current month, and in total, plus the product's display name and image URL. All
 * values are fixed when the object is built, relative to the date at that moment.
 */
package za.cyvevan

import android.content.Context
import org.joda.time.LocalDate

class ProductSales(sales: SalesElement, context: Context) {
    val weekStart: LocalDate
    val weekEnd: LocalDate
    val monthStart: LocalDate
    val monthEnd: LocalDate
    val thisWeekCount: Int
    val thisMonthCount: Int
    val totalCount: Int
    val productName: String
    val productImageURL: String?
    private val today = LocalDate()

    init {
        // In Joda's ISO calendar the minimum day of week is Monday. If today is a Wednesday,
        // weekStart is the Monday two days earlier and weekEnd is the next Monday.
        weekStart = today.dayOfWeek().withMinimumValue()
        weekEnd = weekStart.plusWeeks(1)
        monthStart = today.dayOfMonth().withMinimumValue()
        monthEnd = monthStart.plusMonths(1)
        // The window includes the start and excludes the end. A unit registered exactly on weekEnd
        // is not counted, and a unit with no registration date is never counted.
        thisWeekCount = sales.unitList.count {
            val registrationDate = it.registrationDate?.value?.toLocalDate()
            registrationDate != null &&
                    (registrationDate.isEqual(weekStart) ||
                            (registrationDate.isAfter(weekStart) &&
                                    registrationDate.isBefore(weekEnd)))
        }
        thisMonthCount = sales.unitList.count {
            val registrationDate = it.registrationDate?.value?.toLocalDate()
            registrationDate != null &&
                    (registrationDate.isEqual(monthStart) ||
                            (registrationDate.isAfter(monthStart) &&
                                    registrationDate.isBefore(monthEnd)))
        }

        totalCount = sales.unitList.count()
        productName = sales.getDisplayProductName(context)
        productImageURL = sales.imageUrl
    }
}
