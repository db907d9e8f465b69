/*
 * Turns one SqlCursor row into a GroupChoice by reading ten columns by position and handing them
 * to the supplied ten-argument builder.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function10
import za.GroupChoice

internal class GroupChoiceCursorMapper(
  private val mapper: Function10<String, Long, Long, String, Double?, String, String?, String,
      String?, Long, GroupChoice>
) : Function1<SqlCursor, GroupChoice> {
  /**
   * Columns 4, 6 and 8 may be null. Every other column is forced with !!, so a NULL there throws
   * NullPointerException.
   */
  public override operator fun invoke(cursor: SqlCursor): GroupChoice = 
    mapper(cursor.getString(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!,
        cursor.getString(3)!!, cursor.getDouble(4), cursor.getString(5)!!,
        cursor.getString(6), cursor.getString(7)!!, cursor.getString(8),
        cursor.getLong(9)!!)
}
