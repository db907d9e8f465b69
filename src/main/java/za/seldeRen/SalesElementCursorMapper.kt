/*
 * Reads one SqlCursor row into a SalesElement by passing eight positional columns to the supplied
 * builder.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function8
import za.SalesElement

internal class SalesElementCursorMapper(
  private val mapper: Function8<Long?, String?, Long?, String?, String, String?, String?, String,
      SalesElement>
) : Function1<SqlCursor, SalesElement> {
  /**
   * Only columns 4 and 7 are forced with !! and throw on NULL. The rest may be null, including the
   * Long columns 0 and 2.
   */
  public override operator fun invoke(cursor: SqlCursor): SalesElement = 
    mapper(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
        cursor.getString(3), cursor.getString(4)!!, cursor.getString(5),
        cursor.getString(6), cursor.getString(7)!!)
}
