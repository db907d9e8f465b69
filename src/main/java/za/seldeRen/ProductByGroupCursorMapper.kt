/*
 * Converts one SqlCursor row into a ProductByGroup by reading nine columns by position and calling
 * the supplied builder.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function9
import za.ProductByGroup

internal class ProductByGroupCursorMapper(
  private val mapper: Function9<String, String?, String?, Long, String?, Long, String?, String,
      String?, ProductByGroup>
) : Function1<SqlCursor, ProductByGroup> {
  /**
   * Columns 0, 3, 5 and 7 are required and throw NullPointerException at !! when NULL. Columns 1,
   * 2, 4, 6 and 8 may be null.
   */
  public override operator fun invoke(cursor: SqlCursor): ProductByGroup = 
    mapper(cursor.getString(0)!!, cursor.getString(1), cursor.getString(2),
        cursor.getLong(3)!!, cursor.getString(4), cursor.getLong(5)!!,
        cursor.getString(6), cursor.getString(7)!!, cursor.getString(8))
}
