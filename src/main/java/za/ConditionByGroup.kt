/*
 * Immutable eight-field data holder; its two private fields still count in equals, hashCode and
 * toString.
 */
package za

public data class ConditionByGroup(
  public val displayName: String?,
  public val isDefault: Long,
  public val organizationQid: String?,
  public val qid: String,
  public val value_: String?,
  private val groupQid: String,
  public val type: String,
  private val unitConditionQid: String,
)
