/*
 * Maps an attribute list to a new empty Any, so later steps only see that an emission happened.
 */
package za.ui.fragment.portfolio

import za.cyvevan.attribute.Attribute
import io.reactivex.rxjava3.functions.Function

internal object FetchNotesOnlineMapper : Function<List<Attribute>, Any> {
    override fun apply(it: List<Attribute>): Any {
        return Any()
    }
}
