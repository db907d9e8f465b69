/*
 * Singleton eight-argument builder that forwards its values unchanged, in order, to the
 * ProductForAccount constructor. It has the exact type ProductForAccountCursorMapper takes as its
 * mapper.
 */
package za.seldeRen

import kotlin.jvm.functions.Function8
import za.ProductForAccount

internal object ProductForAccountRowBuilder : Function8<String?, String?, Long, String, String, String?,
    String?, String, ProductForAccount>  {
  override operator fun invoke(
    name: String?,
    code: String?,
    quantity: Long,
    productQid: String,
    source: String,
    unit: String?,
    price: String?,
    qid: String
  ) = ProductForAccount(name, code, quantity, productQid, source, unit, price, qid)
}
