/*
 * Immutable row pairing a product with one variant; qid, variantQid and the three Long columns are
 * never null.
 */
package za

data class ProductByGroup (
    val qid: String,
    val imageUrl: String?,
    val productName: String?,
    val isUpgrade: Long,
    val quantity: Long,
    val syncProtocolList: String?,
    val isMeteredSmartPhone: Long,
    val variantName: String?,
    val variantQid: String,
    val variantType: String?
)
