/*
 * Holds a product's display name, optional image URL and a count.
 */
package za.cyvevan

class StockSummaryRow(
    val count: Int, val productDisplayName: String, val productImageUrl: String?
) {
}
