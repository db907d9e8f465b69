/*
 * Maps one SqlCursor row into a Keycode_reservation_1_ through a supplied builder. It reads the
 * same five columns, with the same types, as NextReservationCursorMapper.
 */
package za.seldeRen

import com.squareup.sqldelight.db.SqlCursor
import kotlin.jvm.functions.Function5
import za.Keycode_reservation_1_

/**
 * Column 4 alone may be null, and a NULL in columns 0–3 throws at !!. Column 0 yields true only
 * for exactly 1, so 0 or 2 both give false.
 */
internal class ReservationByUnitCursorMapper(
  private val mapper: Function5<Boolean, Long, String, String, String?,
      Keycode_reservation_1_>
) : Function1<SqlCursor, Keycode_reservation_1_> {
  // The boolean column is stored as an integer (1 = true)
  public override operator fun invoke(cursor: SqlCursor): Keycode_reservation_1_ = 
    mapper(cursor.getLong(0)!! == 1L, cursor.getLong(1)!!, cursor.getString(2)!!,
        cursor.getString(3)!!, cursor.getString(4))
}
