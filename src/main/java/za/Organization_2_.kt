/*
 * Holds one organization_2_ row as selectByQid returns it; only name and qid are non-null.
 */
package za

public data class Organization_2_(
  public val links: String?,
  public val name: String,
  public val paymentCategories: String?,
  public val qid: String,
  public val meteredMobileConfig: String?,
  public val paybillNumbers: String?,
  public val type: String?,
)
