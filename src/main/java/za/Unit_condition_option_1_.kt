/*
 * Immutable condition option value, with isDefault held as a Long.
 */
package za

data class Unit_condition_option_1_(
  val displayName: String?,
  val isDefault: Long,
  val organizationQid: String?,
  val qid: String,
  val value_: String?,
)
