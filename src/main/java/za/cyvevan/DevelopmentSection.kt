/*
 * Groups titled switch and click rows; callbacks name kotlin.Unit because this package defines its
 * own Unit.
 */
package za.cyvevan

class DevelopmentSection(
    val titleId: Int,
    val rows: List<DevelopmentItem>
) {
    class DevelopmentSwitch(
        val titleId: Int,
        val setChecked: Boolean,
        val listener: (Boolean) -> kotlin.Unit
    ) : DevelopmentItem()

    class DevelopmentRow(
        val titleId: Int,
        val onClick: () -> kotlin.Unit
    ) : DevelopmentItem()
}
