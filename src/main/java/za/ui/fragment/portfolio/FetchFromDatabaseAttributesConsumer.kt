/*
 * Stores the attribute list emitted by a database fetch in the shared AccountDetails, replacing
 * any list set earlier.
 */
package za.ui.fragment.portfolio

import za.cyvevan.attribute.Attribute
import io.reactivex.rxjava3.functions.Consumer

internal class FetchFromDatabaseAttributesConsumer(
    private val details: AccountDetails
) : Consumer<List<Attribute>> {
    override fun accept(clientAttributeList: List<Attribute>) {
        details.clientAttributeList = clientAttributeList
    }

}
