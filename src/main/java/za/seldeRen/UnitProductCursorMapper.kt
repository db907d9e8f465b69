/*
 * Turns a cursor row into a value by reading each column by index and handing all of them to a
 * generic function, such as UnitProductRowFactory.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.FunctionN

// Reads the 24 columns of a unitProduct row and passes them to the mapper.
internal class UnitProductCursorMapper<out T>(
  private val mapper: FunctionN<T>
) : Function1<SqlCursor, T> {
  /**
   * Column types must match what the mapper casts. The !! reads at indexes 5, 7, 12, 15, 18, 19
   * and 21 throw NullPointerException when that column is NULL.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0),
    cursor.getString(1),
    cursor.getString(2),
    cursor.getString(3),
    cursor.getString(4),
    cursor.getString(5)!!,
    cursor.getLong(6),
    cursor.getLong(7)!!,
    cursor.getLong(8),
    cursor.getString(9),
    cursor.getLong(10),
    cursor.getString(11),
    cursor.getString(12)!!,
    cursor.getString(13),
    cursor.getString(14),
    cursor.getString(15)!!,
    cursor.getString(16),
    cursor.getString(17),
    cursor.getString(18)!!,
    cursor.getLong(19)!!,
    cursor.getString(20),
    cursor.getString(21)!!,
    cursor.getString(22),
    cursor.getString(23)
  )
}
