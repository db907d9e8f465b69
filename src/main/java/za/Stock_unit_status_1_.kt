/*
 * Holds one stock unit status record as an immutable value, with owner and receiver fields
 * nullable while product, qid, rank, state and ownerUpdatedWhen must be present.
 */
package za

data class Stock_unit_status_1_(
    public val accountNumber: String?,
    public val lastSentWhen: Long?,
    public val ownerFirstName: String?,
    public val ownerLastName: String?,
    public val ownerQid: String?,
    public val ownerUpdatedWhen: Long,
    public val productDisplayName: String,
    public val productImageUrl: String,
    public val qid: String,
    public val rank: Long,
    public val receiverFirstName: String?,
    public val receiverLastName: String?,
    public val receiverUsername: String?,
    public val receiverQid: String?,
    public val state: String,
    public val lastUpdated: Long?
)
