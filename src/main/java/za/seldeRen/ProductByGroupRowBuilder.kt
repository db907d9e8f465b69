/*
 * Singleton nine-argument builder that hands its values unchanged, in order, to the ProductByGroup
 * constructor. Its type fits the mapper ProductByGroupCursorMapper expects, so price arrives as a
 * Long read with getLong.
 */
package za.seldeRen

import kotlin.jvm.functions.Function9
import za.ProductByGroup

internal object ProductByGroupRowBuilder : Function9<String, String?, String?, Long, String?, Long, String?,
    String, String?, ProductByGroup>  {
  override operator fun invoke(
    qid: String,
    name: String?,
    description: String?,
    quantity: Long,
    unit: String?,
    price: Long,
    code: String?,
    variantQid: String,
    note: String?
  ) = ProductByGroup(qid, name, description, quantity, unit, price, code, variantQid, note)
}
