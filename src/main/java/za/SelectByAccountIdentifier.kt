/*
 * User row for an account; isPrimary is nullable, so it has three possible states.
 */
package za

data class SelectByAccountIdentifier(
  val firstName: String?,
  val lastName: String?,
  val userQid: String,
  val username: String?,
  val isPrimary: Boolean?,
)
