/*
 * Data class holding seventeen nullable values. taskQid and uuid are private, so outside code
 * cannot read them directly, yet they still count in equals, hashCode, toString and copy.
 */
package za

public data class Task_update_1_(
  public val assignee: String?,
  public val channel: String?,
  public val createdWhen: Long?,
  public val dueWhen: Long?,
  public val instruction: String?,
  public val isDueWhenRemoved: Long?,
  public val isInstructionRemoved: Long?,
  public val note: String?,
  public val priority: String?,
  public val qid: String?,
  public val recorderStub: String?,
  public val resolution: String?,
  public val status: String?,
  private val taskQid: String?,
  public val type: String?,
  private val uuid: String?,
  public val version: Long?,
)
