/*
 * Holds one result row: an account qid and its nullable client body.
 */
package za

data class GetAllClientToFix(
  val accountQid: String,
  val clientBody: String?
)
