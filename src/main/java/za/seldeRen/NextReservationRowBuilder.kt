/*
 * Singleton five-argument builder that passes its values straight to the Keycode_reservation_1_
 * constructor in the same order. Its type fits the mapper NextReservationCursorMapper accepts.
 */
package za.seldeRen

import kotlin.jvm.functions.Function5
import za.Keycode_reservation_1_

internal object NextReservationRowBuilder : Function5<Boolean, Long, String, String, String?,
    Keycode_reservation_1_>  {
  override operator fun invoke(
    closed: Boolean,
    reservationOrder: Long,
    qid: String,
    unitQid_: String,
    fromCalendarDb: String?
  ) = Keycode_reservation_1_(closed, reservationOrder, qid, unitQid_, fromCalendarDb)
}
