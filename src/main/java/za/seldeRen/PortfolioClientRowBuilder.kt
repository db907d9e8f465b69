/*
 * Singleton eleven-argument builder that forwards each value unchanged, in order, to the
 * PortfolioClient constructor. Its type matches the mapper PortfolioClientCursorMapper takes, so
 * this parameter order must follow the column order read there.
 */
package za.seldeRen

import kotlin.jvm.functions.Function11
import za.PortfolioClient

internal object PortfolioClientRowBuilder : Function11<Long, String?, Long?, Long?, String?, String?, String,
    String?, String?, String?, String?, PortfolioClient>  {
  override operator fun invoke(
    id: Long,
    name: String?,
    startDate: Long?,
    endDate: Long?,
    region: String?,
    code: String?,
    accountState: String,
    contact: String?,
    phone: String?,
    email: String?,
    reference: String?
  ) = PortfolioClient(id, name, startDate, endDate, region, code, accountState, contact, phone, email, reference)
}
