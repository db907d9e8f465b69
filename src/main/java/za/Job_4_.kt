/*
 * Holds one row of fields such as json, type, priority and error counters as an immutable value.
 */
package za

public data class Job_4_(
  public val errorCount: Long,
  public val errorElapsedTime: Long,
  public val groupRequest: String?,
  public val id: Long,
  public val isMutation: Boolean,
  public val json: String,
  public val type: String,
  public val userStub: String?,
  public val requestAuthor: String?,
  public val priority: Long,
  public val running: Boolean,
  public val deduplicationKey: String?,
)
