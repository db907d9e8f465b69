/*
 * Singleton eight-argument builder that forwards its values unchanged, in order, to the
 * SalesElement constructor. Its type matches the mapper SalesElementCursorMapper takes, with id
 * and count nullable.
 */
package za.seldeRen

import kotlin.jvm.functions.Function8
import za.SalesElement

internal object SalesElementRowBuilder : Function8<Long?, String?, Long?, String?, String, String?,
    String?, String, SalesElement>  {
  override operator fun invoke(
    id: Long?,
    name: String?,
    count: Long?,
    code: String?,
    accountState: String,
    price: String?,
    note: String?,
    unitNumber: String
  ) = SalesElement(id, name, count, code, accountState, price, note, unitNumber)
}
