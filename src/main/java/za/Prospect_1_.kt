/*
 * Holds one prospect record as an immutable value object, in which every field is nullable and the
 * Long fields are ones whose names end in "When" or "Resubmit".
 */
package za

/**
 * The private properties cannot be read outside the class, which has no body, but they still count
 * in the generated equals, hashCode, toString and copy.
 */
data class Prospect_1_(
    val clientQid: String?,
    private val confirmationCreatedWhen: Long?,
    val embedded: String?,
    val formCompletedWhen: Long?,
    val formStartedWhen: Long?,
    private val isResubmitChild: Long?,
    private val isResubmitParent: Long?,
    private val lastChangedWhen: Long?,
    val lastUpdated: Long?,
    val links: String?,
    val prospectName: String?,
    private val prospectPhone: String?,
    private val productNameList: String?,
    val qid: String?,
    private val qualifyingAction: String?,
    val status: String?,
    val submittedWhen: Long?,
    val tradeInAccountNumber: String?,
    val tradeInAccountPercentPaid: Double?,
    val tradeInAccountQid: String?,
    val tradeInProperties: String?,
    val userStubList: String?,
    val uuid: String?
)
