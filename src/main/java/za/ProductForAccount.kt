/*
 * Immutable row linking a product to an account, with position, source and display fields.
 */
package za

data class ProductForAccount (
    val accountQid: String?,
    val accountRegistrationUuid: String?,
    val position: Long,
    val productQid: String,
    val source: String,
    val imageUrl: String?,
    val name: String?,
    val qid: String
)
