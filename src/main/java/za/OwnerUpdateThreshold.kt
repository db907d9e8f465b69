/*
 * Pairs a product display name with an optional Long MAX value.
 */
package za

public data class OwnerUpdateThreshold(
  public val productDisplayName: String,
  public val MAX: Long?,
)
