/*
 * Adapts one SqlCursor row into whatever object the wrapped vararg mapper builds. It reads 23
 * columns by position and passes them to the mapper in column order.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.FunctionN

internal class GroupByQidCursorMapper(
  private val mapper: FunctionN<Any>
) : Function1<SqlCursor, Any> {
  /**
   * Columns 0–8, 12, 14 and 18–21 are unwrapped with !!, so a SQL NULL in any of them throws
   * NullPointerException. Columns 9–11, 13, 15–17 and 22 pass through as null.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = 
    mapper(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getDouble(2)!!,
        cursor.getLong(3)!!, cursor.getLong(4)!!, cursor.getLong(5)!!,
        cursor.getLong(6)!!, cursor.getLong(7)!!, cursor.getString(8)!!,
        cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11), cursor.getDouble(12)!!,
        cursor.getDouble(13), cursor.getString(14)!!, cursor.getString(15),
        cursor.getLong(16), cursor.getLong(17), cursor.getString(18)!!,
        cursor.getString(19)!!, cursor.getDouble(20)!!, cursor.getDouble(21)!!,
        cursor.getString(22))
}
