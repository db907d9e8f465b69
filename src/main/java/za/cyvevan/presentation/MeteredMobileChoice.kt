/*
 * Holds one metered mobile product option: image URL, name, identifier and brand.
 */
package za.cyvevan.presentation

class MeteredMobileChoice(
    val productImageUrl: String?,
    val productName: String?,
    val productQid: String?,
    val brand: String?
)
