/*
 * Immutable value holding one unit product record. Columns that may be absent are nullable, and
 * numeric values such as isUnlocked and disabledWhen are typed as Long.
 */
package za

data class UnitProduct(
  val accountQid: String?,
  val accountRegistrationUuid: String?,
  val conditionDisplayName: String?,
  val conditionOptionQid: String?,
  val conditionValue: String?,
  val defaultAccountNumber: String,
  val disabledWhen: Long?,
  val isUnlocked: Long,
  val lastMessageId: Long?,
  val latestKeycode: String?,
  val maxMessageId: Long?,
  val protocol: String?,
  val qid: String,
  val secretKey: String?,
  val serialNumber: String?,
  val signature: String,
  val imageUrl: String?,
  val name: String?,
  val productQid: String,
  val isMeteredSmartPhone: Long,
  val productVariantName: String?,
  val productVariantQid: String,
  val syncProtocolList: String?,
  val type: String?,
)
