/*
 * Agent result row; qid is required, while effectiveWhen is private and nullable.
 */
package za

data class SelectAllRecentAgent(
      private val effectiveWhen: Long?,
  val firstName: String?,
  val lastName: String?,
  val qid: String,
  val username: String?,
)
