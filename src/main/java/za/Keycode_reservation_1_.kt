/*
 * Holds one keycode_reservation_1_ row; userQid is the only nullable column.
 */
package za

public data class Keycode_reservation_1_(
  public val isUsed: Boolean,
  public val messageId: Long,
  public val qid: String,
  public val unitQid: String,
  public val userQid: String?,
)
