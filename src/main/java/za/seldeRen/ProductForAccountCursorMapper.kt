/*
 * Reads one SqlCursor row into a ProductForAccount through an eight-argument builder, taking
 * columns 0 to 7 by position.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function8
import za.ProductForAccount

internal class ProductForAccountCursorMapper(
  private val mapper: Function8<String?, String?, Long, String, String, String?, String?, String,
      ProductForAccount>
) : Function1<SqlCursor, ProductForAccount> {
  /**
   * Columns 2, 3, 4 and 7 throw on NULL because of !!. Columns 0, 1, 5 and 6 pass through as null.
   */
  public override operator fun invoke(cursor: SqlCursor): ProductForAccount = 
    mapper(cursor.getString(0), cursor.getString(1), cursor.getLong(2)!!,
        cursor.getString(3)!!, cursor.getString(4)!!, cursor.getString(5),
        cursor.getString(6), cursor.getString(7)!!)
}
