/*
 * Reads one SqlCursor row into a PortfolioClient by passing eleven positional columns to the
 * supplied builder.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function11
import za.PortfolioClient

internal class PortfolioClientCursorMapper(
  private val mapper: Function11<Long, String?, Long?, Long?, String?, String?, String, String?,
      String?, String?, String?, PortfolioClient>
) : Function1<SqlCursor, PortfolioClient> {
  /**
   * Only columns 0 and 6 are forced with !! and throw on NULL. The other nine, including the Long
   * columns 2 and 3, pass through as null.
   */
  public override operator fun invoke(cursor: SqlCursor): PortfolioClient = 
    mapper(cursor.getLong(0)!!, cursor.getString(1), cursor.getLong(2),
        cursor.getLong(3), cursor.getString(4), cursor.getString(5),
        cursor.getString(6)!!, cursor.getString(7), cursor.getString(8),
        cursor.getString(9), cursor.getString(10))
}
