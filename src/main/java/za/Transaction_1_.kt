/*
 * Holds one transaction as an immutable value with forty nullable properties and no logic of its
 * own; being a Kotlin data class, it gets equals, hashCode, toString, copy and componentN
 * functions from these properties. Names fall into three groups: unprefixed, original-prefixed and
 * reversal-prefixed.
 */
package za

/**
 * No property has a default, so a constructor call must supply all forty arguments, passing null
 * where a value is absent. Equality compares every property, and the Double amounts compare by
 * floating-point value.
 */
data class Transaction_1_(
    val createdWhen: Long?,
    val currency: String?,
    val effectiveWhen: Long?,
    val entityQid: String?,
    val isAsync: Boolean?,
    val isReversed: Boolean?,
    val note: String?,
    val paymentPutUuid: String?,
    val qid: String?,
    val recorderStub: String?,
    val registrationPutUuid: String?,
    val remittanceCreditCommission: Double?,
    val remittanceFiatAmount: Double?,
    val runningBalanceCurrency: String?,
    val runningBalanceAmount: Double?,
    val source: String?,
    val sourceDisplayName: String?,
    val type: String?,
    val userBalanceDelta: Double?,
    val userStub: String?,
    val accountStub: String?,
    val accountStubRegistrationUuid: String?,
    val originalCreatedWhen: Long?,
    val originalEffectiveWhen: Long?,
    val originalEntityQid: String?,
    val originalIsAsync: Boolean?,
    val originalNote: String?,
    val originalProviderDisplayName: String?,
    val originalProviderTransactionId: String?,
    val originalRecorderStub: String?,
    val originalRemittanceCreditCommission: Double?,
    val originalRemittanceFiatAmount: Double?,
    val originalSource: String?,
    val originalSourceDisplayName: String?,
    val providerDisplayName: String?,
    val providerTransactionId: String?,
    val reversalCreatedWhen: Long?,
    val reversalEntityQid: String?,
    val reversalNote: String?,
    val reversalRecorderStub: String?
)
